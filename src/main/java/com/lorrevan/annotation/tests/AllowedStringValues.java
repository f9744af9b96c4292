/*
 * A runtime field annotation listing the string values a field is allowed to take, readable
 * through reflection.
 */
package com.lorrevan.annotation.tests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedStringValues {
	String[] value();
}
