package com.lorrevan.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Places annotated by this type declaring a condition, likely accompanied with if/else statement where only one branch
 * must be followed based on the outcome of executing the predicate assigned to this annotation.
 * These are mainly simple method isXXX(), getXXXOption(), etc. which return Boolean or always evaluate to a true/false
 * constant.
 */

@Documented
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface FeatureSwitch {
	// Neither element has a default, so every use must give both values; class retention keeps
	// them out of reflection.
	String reviewByDate();
	String jiraIssue();
}
