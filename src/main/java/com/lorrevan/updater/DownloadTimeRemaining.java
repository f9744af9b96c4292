package com.lorrevan.updater;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Ticker;

import hu.lorrevan.common.base.Preconditions2;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calaculates remaining time for the download.
 * <p>
 * Uses the "lastUpdateMillis" variable to update the "remaingingTime" in every 500ms to improve stability.
 * <p>
 */
public class DownloadTimeRemaining {
    private static final Logger logger = LoggerFactory.getLogger(DownloadTimeRemaining.class);

    /**
    Limit to update the updated elapsed time remaining field.
     */
    static final int MAX_UPDATE_DIFF_MILLIS = 500;

    /**
     * Ticker is used to be able to easily mock current time in test.
     */
    @Nonnull
    private final Ticker ticker;

    /**
     * Kept between calls and reused while fewer than 500 ms have passed since the last
     * recalculation.
     */
    private long remainingTime;
    /**
     * Zero means start was not called, and getRemainingTime then returns "n/a".
     */
    private long downloadStartTimeMillis;
    private long lastUpdateMillis = 0L;

    public DownloadTimeRemaining() { this(Ticker.systemTicker()); }

    @VisibleForTesting
    protected DownloadTimeRemaining(@Nonnull final Ticker ticker) {
        this.ticker = Preconditions2.checkNotNullWithDefaultMessage(ticker, "ticker");
    }

    /**
     * Sets the start millis of the process.
     */
    public void start() {
        // Ticker nanoseconds converted to milliseconds.
        downloadStartTimeMillis = ticker.read()/ 1000000L;
    }

    /**
     * Returns the remaining time for the progress to be completed.
     *
     * In test to ensure the same results to repeat the test in case of time change, the 'now' from the Ticker is used.
     *
     * @param  frac the progress in between 0-1.0f
     * @return the formatted estimated time remaining
     */
    public String getRemainingTime(final float frac) {
        try {
            final long nowMillis = ticker.read() / 1000000L;

            // A fraction outside 0 to 1, or a missing start, gives "n/a".
            if (frac < 0.0f || frac > 1 || downloadStartTimeMillis == 0L) {
                return "n/a";
            }

            final long lastUpdateElapsedTimeMillis = nowMillis - lastUpdateMillis;
            // Recalculates only after strictly more than 500 ms.
            final boolean timeToUpdateElapsedTimeRemaining = lastUpdateElapsedTimeMillis > MAX_UPDATE_DIFF_MILLIS;

            if (timeToUpdateElapsedTimeRemaining) {
                final long elapsedTimeMillis = nowMillis - downloadStartTimeMillis; // time elapsed since download start
                // Truncated to a whole percent. Below 1% it returns "n/a" without updating
                // lastUpdateMillis, so the next call tries again.
                final int percent = (int) (frac * 100.f);
                if (percent == 0) {
                    return "n/a";
                }
                // For example, 30,000 ms elapsed at 25% gives 120,000 ms in total, so
                // remainingTime is 90,000 ms and the result is "01:30".
                final long calculatedFinishMillis = elapsedTimeMillis * 100L / percent;
                remainingTime = calculatedFinishMillis - elapsedTimeMillis;
                lastUpdateMillis = nowMillis;
            }

            if (remainingTime < 0L) {
                return "n/a";
            }
            final boolean padWithZeros = true;
            // The pattern has no hours field, so minutes go past 59: 90 minutes shows as "90:00".
            return DurationFormatUtils.formatDuration(remainingTime, "mm:ss", padWithZeros);
        }
        catch (RuntimeException e) {
            logger.warn("Exception in download time remaining: {}", e.getMessage());
            return "n/a";
        }
    }

}
