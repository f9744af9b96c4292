package com.lorrevan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates classes, which should be in src/test directory, but are currently in src/main directory.
 * After refactoring, you can remove them from here.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface ShouldBeInSrcTest {
	//nothing - just a marker
}
