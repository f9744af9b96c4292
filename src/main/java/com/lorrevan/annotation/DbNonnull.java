/*
 * A marker kept at runtime, so reflection can detect it on annotated elements.
 */
package com.lorrevan.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface DbNonnull {
}
