/*
 * Callback contract for reporting a throwable together with a caller-named source.
 */
package com.utils.xreport;

import javax.annotation.Nonnull;

public interface AdvancedUncaughtExceptionHandler {
    void handleUncaughtException(@Nonnull Throwable throwable, @Nonnull String source);
}
