/*
 * A runtime field annotation bounding an array's element count; maxElements is required and
 * minElements defaults to 0.
 */
package com.lorrevan.annotation.tests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BoundedArray {
	int minElements() default 0;

	int maxElements();
}
