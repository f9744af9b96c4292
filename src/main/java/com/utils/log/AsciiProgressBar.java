/*
 * Draws a text progress bar on standard output and redraws it in place by ending each frame with
 * one backspace per character. Progress is tracked in eighths of a block (micro blocks), and
 * setProgress redraws only when that count grows. Reaching size erases the bar. Each frame shows
 * full blocks, one partial block, filler, a spinner and a percentage, plus elapsed and estimated
 * remaining time once progress is positive. The shared StringBuilder is the frame buffer and is
 * emptied after every print.
 */
package com.utils.log;

import com.utils.StringUtils;

import hu.lorrevan.common.base.ProgressListener;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Displays a progress bar.
 */
@NotThreadSafe
public class AsciiProgressBar implements ProgressListener {

    /**
     * Index i from 1 to 7 picks a block i/8 wide; index 0 is never used because partialBlocks must
     * be positive.
     */
    private static final String PARTIAL_BLOCKS = " ▏▎▍▌▋▊▉";

    private static final String SPINNER_CHARS = "|/─\\";

    private final StringBuilder sb = new StringBuilder();

    private final long startNanos;

    private final int blocks;

    private final int microBlocks;

    private final long size;

    private long progress;

    /**
     * Longest frame printed so far; shorter frames are padded with spaces to this width so a
     * longer earlier frame leaves no stray characters.
     */
    private int maxLength;

    private int spinnerIndex;

    private long lastSpinnerNanos;

    public AsciiProgressBar(long size) {
        this(120, size);
    }

    public AsciiProgressBar(int blocks, long size) {
        this.blocks = blocks;
        // Eight micro blocks per block, so the default 120 blocks gives 960 steps.
        this.microBlocks = blocks * 8;
        this.size = size;
        this.startNanos = System.nanoTime();
        this.lastSpinnerNanos = startNanos;
        // The empty bar is drawn immediately.
        print();
    }

    public void setProgress(long progress) {
        // The bar is erased rather than drawn full; later calls at or past size print nothing,
        // because maxLength is then 0.
        if (progress >= size) {
            clear();
            return;
        }

        // Equal or smaller values are ignored, so the bar never moves backward.
        if (progress <= this.progress) {
            return;
        }

        long microBlocksOld = currentMicroBlocks();
        this.progress = Math.min(progress, size);
        long microBlocksNew = currentMicroBlocks();
        // Example: with size 1000 and 960 micro blocks, going from 1 to 2 changes the count from 0
        // to 1 and triggers a redraw.
        if (microBlocksNew > microBlocksOld) {
            print();
        }
    }

    public void step() {
        setProgress(progress + 1);
    }

    private static void append(StringBuilder sb, char c, int repeat) {
        for (int i = 0; i < repeat; ++i) {
            sb.append(c);
        }
    }

    private long currentMicroBlocks() {
        // Example: progress 250 of 1000 with 960 micro blocks gives 240, which is 30 full blocks.
        return progress * microBlocks / size;
    }

    private void print() {
        long currentNanos = System.nanoTime();

        long currentMicroBlocks = currentMicroBlocks();
        int currentMacroBlocks = Math.toIntExact(currentMicroBlocks / 8);
        int partialBlocks = (int) (currentMicroBlocks % 8);

        append(sb, '█', currentMacroBlocks);

        if (partialBlocks > 0) {
            sb.append(PARTIAL_BLOCKS.charAt(partialBlocks));
        }

        // The bar section is padded to blocks + 1 characters; 30 full blocks plus one partial
        // block with 120 blocks gets 90 filler characters.
        append(sb, '▏', blocks - sb.length() + 1);

        sb.append(' ').append(SPINNER_CHARS.charAt(spinnerIndex));

        sb.append(' ').append(Math.round(progress * 100.0 / size)).append('%');

        if (progress > 0) {
            long elapsedNanos = currentNanos - startNanos;
            // Linear extrapolation: 10 s spent on 250 of 1000 predicts 30 s remaining.
            long remainingNanos = Math.round((double)elapsedNanos / progress * (size - progress));
            sb.append("   ").append(StringUtils.formatDuration(elapsedNanos, false)).append(" elapsed");
            sb.append("   ").append(StringUtils.formatDuration(remainingNanos, false)).append(" remaining");
        }

        printSpacesAndBackspaces();

        // The spinner advances at most once per 100 ms and only when a frame is drawn; the new
        // character appears in the next frame.
        if (currentNanos - lastSpinnerNanos > 100_000_000) {
            spinnerIndex = (spinnerIndex + 1) % SPINNER_CHARS.length();
            lastSpinnerNanos = currentNanos;
        }
    }

    private void clear() {
        printSpacesAndBackspaces();
        // Reset so the next bar is not padded to the width of the erased one.
        maxLength = 0;
    }

    private void printSpacesAndBackspaces() {
        while (sb.length() < maxLength) {
            sb.append(' ');
        }

        maxLength = Math.max(maxLength, sb.length());
        // The backspaces return the cursor to the start, so the next frame overwrites this one.
        append(sb, '\b', sb.length());
        System.out.print(sb.toString());
        sb.setLength(0);
    }

    public void finish() {
        setProgress(size);
    }

    @Override
    public void update(double progress) {
        // Only this path locks the buffer; setProgress, step and finish take no lock.
        synchronized (sb) {
            // The fraction is scaled to size, e.g. 0.25 of 1000 gives 250.
            setProgress(Math.round(size * progress));
        }
    }

    @Override
    public void updateText(String s) {
        // ignore
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

}
