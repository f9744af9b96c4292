/*
 * Runtime-retained annotation that attaches a string value to a method parameter, readable by
 * reflection.
 */
package com.utils.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PName {

    String value();

}
