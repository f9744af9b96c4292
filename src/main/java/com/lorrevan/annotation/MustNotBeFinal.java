package com.lorrevan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Can be placed on methods or fields whose access should not be final or private
 */
@Retention(RetentionPolicy.SOURCE)
@Target({
		ElementType.FIELD,
		ElementType.METHOD
})
public @interface MustNotBeFinal {
	// The reason is optional and empty by default; the compiler drops the annotation.
	String value() default "";
}
