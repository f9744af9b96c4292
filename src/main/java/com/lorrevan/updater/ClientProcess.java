package com.lorrevan.updater;

import hu.lorrevan.common.base.Preconditions2;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * The iTrack client process, used for waiting for the client to die.
 */
public class ClientProcess {

    /**
     * The backing process.
     */
    @Nonnull
    private final Process delegate;

    /**
     *
     * @param delegate the backing process
     */
    protected ClientProcess(@Nonnull final Process delegate) {
        // Rejected here so that waitFor never runs on a null process.
        this.delegate = Preconditions2.checkNotNullWithDefaultMessage(delegate, "delegate");
    }

    /**
     * Waits for this process to exit or the given timeout expires
     *
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout argument, not null
     * @return true if the process exited, otherwise false
     * @throws InterruptedException if the current thread is interrupted while waiting
     */
    public boolean waitFor(final long timeout, @Nonnull final TimeUnit unit) throws InterruptedException {
        Preconditions2.checkNotNullWithDefaultMessage(unit, "unit");
        // Returns false when the timeout passes first; the process keeps running. A timeout of
        // zero or less checks once without waiting.
        return delegate.waitFor(timeout, unit);
    }

}
