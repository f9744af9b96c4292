/*
 * A runtime field annotation giving an int range; max is required and min defaults to 0.
 */
package com.lorrevan.annotation.tests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedIntRange {
	int min() default 0;

	int max();
}
