/*
 * A source-only method marker; the compiler discards it, so nothing reads it at runtime.
 */
package com.lorrevan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface FinalBecauseCalledFromConstructor {
}
