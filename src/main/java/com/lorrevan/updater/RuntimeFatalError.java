/*
 * Unchecked exception that carries a FatalError code, an optional cause and optional detail text,
 * with the code's log text as the exception message.
 */
package com.lorrevan.updater;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RuntimeFatalError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    @Nonnull private final FatalError error;
    @Nullable private final String details;

    public RuntimeFatalError(@Nonnull FatalError error) {
        this(error, null, null);
    }

    public RuntimeFatalError(@Nonnull FatalError error, @Nullable Throwable cause) {
        this(error, cause, null);
    }

    public RuntimeFatalError(@Nonnull FatalError error, @Nullable String details) {
        this(error, null, details);
    }

    /**
     * All other constructors delegate here, passing null for whichever of cause and details they
     * lack.
     */
    public RuntimeFatalError(@Nonnull FatalError error, @Nullable Throwable cause, @Nullable String details) {
        super(error.getLog(), cause);
        this.error = error;
        this.details = details;
    }

    @Nonnull
    public FatalError getError() {
        return error;
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}
