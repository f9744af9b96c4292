/*
 * A source-only marker with no members; the compiler drops it, so it never reaches bytecode.
 */
package com.lorrevan.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface FalsePositiveFindBugsWarning {
	//nothing - just a marker
}
