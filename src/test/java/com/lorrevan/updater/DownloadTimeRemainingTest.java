/*
 * Drives DownloadTimeRemaining with a hand-set Ticker so that its estimates can be checked
 * exactly. The estimate is elapsed time times the remaining fraction over the done fraction. For
 * example, after 30 s at 25 % done: 30 × 0.75 / 0.25 = 90 s, shown as 01:30.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.base.Ticker;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DownloadTimeRemainingTest {

    private long nanos = TimeUnit.SECONDS.toNanos(1000);
    private final DownloadTimeRemaining remaining = new DownloadTimeRemaining(new Ticker() {
        @Override
        public long read() {
            return nanos;
        }
    });

    private void advanceMillis(long millis) {
        nanos += TimeUnit.MILLISECONDS.toNanos(millis);
    }

    @Test
    void remainingTimeIsEstimatedFromTheElapsedTime() {
        // Before start, and for a tiny fraction such as 0.005 or a fraction above 1, the text is
        // n/a.
        assertEquals("n/a", remaining.getRemainingTime(0.5f));
        remaining.start();
        advanceMillis(30_000);
        assertEquals("n/a", remaining.getRemainingTime(0.005f));
        assertEquals("01:30", remaining.getRemainingTime(0.25f));
        // At 30.5 s and half done the estimate is 30.5 s, still shown as 01:30, so partial seconds
        // are dropped. At 60 s it becomes 01:00.
        advanceMillis(500);
        assertEquals("01:30", remaining.getRemainingTime(0.5f));
        advanceMillis(29_500);
        assertEquals("01:00", remaining.getRemainingTime(0.5f));
        assertEquals("n/a", remaining.getRemainingTime(1.5f));
    }
}
