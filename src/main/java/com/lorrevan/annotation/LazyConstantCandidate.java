package com.lorrevan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to be put on static fields, which can be replaced with {@code LazyConstant} in
 * case if upgrading to Java 25.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
public @interface LazyConstantCandidate {
	//nothing - just a marker
}
