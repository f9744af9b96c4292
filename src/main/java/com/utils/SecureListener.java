/*
 * Marker for fields, retained only in source, so it cannot be read through reflection at runtime.
 */
package com.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface SecureListener {
    
}
