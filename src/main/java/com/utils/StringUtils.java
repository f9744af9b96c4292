package com.utils;

import com.google.common.primitives.Ints;

import hu.lorrevan.common.time.Durations;

import javax.annotation.Nullable;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return the int value of the text, or null when the text is null or not an integer
     */
    @Nullable
    public static Integer parseInt(@Nullable String text) {
        return text == null ? null : Ints.tryParse(text);
    }

    /**
     * Short duration text such as "1m5s". Without micros the duration is cut to whole seconds.
     */
    public static String formatDuration(long nanos, boolean withMicros) {
        long micros = nanos / 1000L;
        return Durations.shortFormatMicros(withMicros ? micros : micros / 1_000_000L * 1_000_000L);
    }
}
