package com.lorrevan.annotation;

import java.lang.annotation.Documented;

/** Can used only on the event dispatch thread. */
@Documented
@SuppressWarnings("unused")
public @interface UsedOnlyOnEventDispatchThread {
}
