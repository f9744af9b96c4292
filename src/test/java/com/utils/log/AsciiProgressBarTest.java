/*
 * Checks AsciiProgressBar, which prints frames to System.out made of a block-character bar, a
 * percentage, and elapsed and remaining times. printed swaps System.out for a buffer and restores
 * it in finally, so a failing action cannot leave the output redirected.
 */
package com.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lorrevan.common.base.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AsciiProgressBarTest {

    /** Runs the action with System.out captured and returns what it printed, backspaces removed. */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8).replace("\b", "");
    }

    @Test
    void frameShowsBarPercentAndDurations() {
        String frames = printed(() -> {
            // Half of a 10-wide bar gives 5 full blocks followed by thin marks. Elapsed and
            // remaining may be 0 or whole seconds, depending on timing.
            AsciiProgressBar bar = new AsciiProgressBar(10, 100);
            bar.setProgress(50);
        });
        String last = frames.substring(frames.indexOf('█'));
        assertTrue(last.matches("█████▏{6} \\| 50%   (0|\\d+s) elapsed   (0|\\d+s) remaining\\s*"), last);
    }

    @Test
    void listenerUpdatesDrawOnlyForwardGrowthAndTheEndClears() {
        String frames = printed(() -> {
            ProgressListener listener = new AsciiProgressBar(4, 8);
            listener.update(0.5);
            listener.update(0.25);
            listener.updateText("ignored");
            ((AsciiProgressBar) listener).step();
            listener.update(1.0);
        });
        // Splitting on % gives 4 parts, so exactly three frames were drawn; the drop to 0.25 and
        // updateText draw nothing.
        assertEquals(4, frames.split("%", -1).length, frames);
        assertTrue(frames.contains("██▏▏▏ | 50%") && frames.contains("██▌▏▏ | 63%"), frames);
        // The last frame ends with a run of spaces after remaining, which the test expects to
        // blank out the line.
        assertTrue(frames.matches("(?s).*remaining {30,}"), frames);
    }
}
