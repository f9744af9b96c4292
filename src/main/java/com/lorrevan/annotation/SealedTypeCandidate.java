package com.lorrevan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation to be placed on classes for which "sealed" version is planned in Java 25.
 * Sealed classes/interfaces restrict which other classes/interfaces may extend/implement them.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface SealedTypeCandidate {
	//nothing - just marker
}
