package com.lorrevan.annotation;

/**
 * The annotation to be placed on methods which are somehow associated with Java 25
 * The purpose is being able to search for that annotation later on when we upgrade to Java 25
 * and add the required changes.
 */
public @interface Java25Todo {
	/**
	 * No retention is declared, so the default class retention applies.
	 */
	String value() default "";
}
