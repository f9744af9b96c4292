package com.lorrevan.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation should be used in test stubs to denote test methods that should check,
 * that a given arguments of a method are never null to increase developers' awareness,
 * that <em>code with both null and valid input tested </em> is easier to review.
 * Multiple cases should be tested in different test methods for the same production method.
 * <p>
 * Can be used in test stubs only.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ShouldNotBeNull {
}
