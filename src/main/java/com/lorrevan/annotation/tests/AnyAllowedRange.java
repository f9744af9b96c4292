/*
 * A memberless runtime marker for fields, which reflection can read because of its RUNTIME
 * retention.
 */
package com.lorrevan.annotation.tests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AnyAllowedRange {
}
