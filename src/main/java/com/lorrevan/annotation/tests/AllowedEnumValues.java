/*
 * A runtime field annotation naming an enum type whose constants are the field's allowed values.
 */
package com.lorrevan.annotation.tests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedEnumValues {
	Class<? extends Enum<?>> value();
}
