/*
 * Marks methods that LoginAspect runs only for a logged-in user; noLoginStyle picks the fallback,
 * which by default opens the login screen.
 */
package me.myfont.note.common.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Login {

    NotLoginStyle noLoginStyle() default NotLoginStyle.GO_LOGIN_VIEW;
}
