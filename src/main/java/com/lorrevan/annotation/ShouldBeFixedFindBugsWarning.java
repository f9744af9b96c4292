/*
 * A memberless marker retained only in source, so compiled classes never carry it.
 */
package com.lorrevan.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface ShouldBeFixedFindBugsWarning {
}
