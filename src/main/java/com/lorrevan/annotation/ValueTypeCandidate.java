package com.lorrevan.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to be put on classes which can be eligible for Value Types which are providing
 *
 *  - Significant performance improvements
 *  - Better GC behaviour
 *
 * This way in future they cannot be Identity objects, and thus have lower overhead.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface ValueTypeCandidate {
	/**
	 * The note is optional and empty by default; with source retention the marker exists only for
	 * readers searching the source.
	 */
	String value() default "";
}
