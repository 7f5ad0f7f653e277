// Stand-in for the QsBase library (not served by any registry): marks the path (after the base URL of QsApplication.getHttpBaseUrl()) that a method of an HTTP interface posts to.
package com.qsmaxmin.qsbase.common.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    String value();
}
