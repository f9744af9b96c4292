package com.lorrevan.annotation.tests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
	todo this later should go to model
	todo it would be better if we would create DataValidator
	It will be used in test generators
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedClasses {
	/**
	 * Required element; runtime retention lets test generators read the permitted classes
	 * reflectively.
	 */
	Class<?>[] classes();
}
