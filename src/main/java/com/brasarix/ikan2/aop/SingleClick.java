package com.brasarix.ikan2.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a click handler that ignores a repeated click on the same view within {@link #value()} ms
 * (applied by {@link SingleClickAspect}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {

    /** Interval in ms during which a repeated click is ignored. */
    long value() default 1000;
}
