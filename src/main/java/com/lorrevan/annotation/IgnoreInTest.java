/*
 * A runtime annotation for types and fields that holds the classes to ignore, plus a justification
 * that is empty unless given.
 */
package com.lorrevan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreInTest {
    Class<?>[] value(); // list of classes to ignore in tests
    String justification() default "";
}
