// Stand-in for the QsBase library (not served by any registry): marks the thread a method body runs on (acted on by the hand-woven ThreadAspect calls).
package com.qsmaxmin.qsbase.common.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ThreadPoint {
    ThreadType value();
}
