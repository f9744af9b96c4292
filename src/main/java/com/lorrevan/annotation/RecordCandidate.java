package com.lorrevan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to be placed on classes, which should be replaced to a Record in case if
 * upgrading to Java 25.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface RecordCandidate {
	/**
	 * The note is optional and empty by default; source retention keeps it out of compiled
	 * classes.
	 */
	String value() default "";
}
