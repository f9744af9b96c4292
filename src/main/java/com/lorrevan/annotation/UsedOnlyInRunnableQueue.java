package com.lorrevan.annotation;

import java.lang.annotation.Documented;

/** Must be used only in the run method of a runnable queue i.e. a method which assures this object is used only in
 * that runnable queue. */
@Documented
@SuppressWarnings("unused")
public @interface UsedOnlyInRunnableQueue {
}
