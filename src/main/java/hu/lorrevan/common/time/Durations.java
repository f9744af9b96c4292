/*
 * Turns durations and microsecond timestamps into display text. Durations are reduced to signed
 * microseconds and printed either as compact unit strings or, after truncation to milliseconds, as
 * words through commons-lang. Timestamps given as seconds, milliseconds, microseconds or an
 * Instant are converted to microseconds and passed to one private formatter, which picks a
 * sentinel label, a signed offset, a duration or a zoned calendar date. The public variants differ
 * mainly in which raw value they echo in parentheses afterwards.
 */
package hu.lorrevan.common.time;

import hu.lorrevan.common.base.Preconditions2;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DurationFormatUtils;

public final class Durations {
    /**
     * The pattern carries no zone, so output depends on the JVM default zone applied in the
     * private formatter; DateTimeFormatter is immutable, so one static instance serves every
     * caller.
     */
    private static final DateTimeFormatter DEFAULT_TIME_FORMATTER = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");

    private Durations() {
    }

    public static long toMicros(@Nonnull Duration duration) {
        Preconditions2.checkNotNullWithDefaultMessage(duration, "duration");

        // Duration keeps its nanosecond part in 0..999999999 even when negative, so this floors:
        // Duration.ofNanos(-1500) is -1 s plus 999998500 ns, giving -1000000 + 999998 = -2 μs.
        // Sub-microsecond nanos are dropped, and the exact math throws ArithmeticException when
        // the total exceeds a long.
        long micros = duration.getNano() / 1000L;
        return Math.addExact(Math.multiplyExact(duration.getSeconds(), 1000000L), micros);
    }

    public static String wordFormatMicros(long micros) {
        // Truncates toward zero, so 1999 μs becomes 1 ms and -1999 μs becomes -1 ms.
        long durationMillis = micros / 1000L;
        return wordFormatMillis(durationMillis);
    }

    public static String wordFormatMillis(long durationMillis) {
        boolean suppressLeadingZeroElements = true;
        boolean suppressTrailingZeroElements = true;
        // Both flags true drop zero-valued units at the start and end of the wording.
        return DurationFormatUtils.formatDurationWords(durationMillis, suppressLeadingZeroElements, suppressTrailingZeroElements);
    }

    @Nonnull
    public static String timeUnitToString(TimeUnit unit) {
        String s;
        switch (unit) {
            case NANOSECONDS:
                s = "ns";
                break;
            case MICROSECONDS:
                s = "μs";
                break;
            case MILLISECONDS:
                s = "ms";
                break;
            case SECONDS:
                s = "s";
                break;
            case MINUTES:
                s = "min";
                break;
            case HOURS:
                s = "h";
                break;
            case DAYS:
                s = "days";
                break;
            default:
                throw new MatchException(null, null);
        }

        return s;
    }

    @Nonnull
    public static String shortFormat(@Nonnull Duration duration) {
        // Goes through toMicros, so sub-microsecond precision is lost and overflowing durations
        // throw before any text is built.
        return shortFormatMicros(toMicros(duration));
    }

    @Nonnull
    public static String shortFormatMicros(long micros) {
        StringBuilder builder = new StringBuilder();
        shortFormatMicrosImpl(micros, builder, false);
        return builder.toString();
    }

    /**
     * Zero prints as 0 with no sign. Otherwise the magnitude is split by successive division into
     * days, hours, minutes, seconds and leftover microseconds, and only non-zero parts are
     * written, with suffixes d, h, m, s and μ: 90061000001 gives 1d1h1m1s1μ and 3600000000 gives
     * 1h. alwaysIncludeSign adds + to positive values so offsets read as signed.
     */
    private static void shortFormatMicrosImpl(long micros, StringBuilder ret, boolean alwaysIncludeSign) {
        if (micros == 0L) {
            ret.append('0');
            return;
        }

        if (micros < 0L) {
            ret.append('-');
        }

        if (alwaysIncludeSign && micros > 0L) {
            ret.append('+');
        }

        long absMicros = Math.abs(micros);

        long remainingMicros = absMicros % 1000000L;
        long durationSeconds = absMicros / 1000000L;
        long remainingSeconds = durationSeconds % 60L;
        long durationMinutes = durationSeconds / 60L;
        long remainingMinutes = durationMinutes % 60L;
        long durationHours = durationMinutes / 60L;
        long remainingHours = durationHours % 24L;
        long durationDays = durationHours / 24L;
        if (durationDays > 0L) {
            ret.append(durationDays);
            ret.append('d');
        }

        if (remainingHours > 0L) {
            ret.append(remainingHours);
            ret.append('h');
        }

        if (remainingMinutes > 0L) {
            ret.append(remainingMinutes);
            ret.append('m');
        }

        if (remainingSeconds > 0L) {
            ret.append(remainingSeconds);
            ret.append('s');
        }

        if (remainingMicros > 0L) {
            ret.append(remainingMicros);
            ret.append('μ');
        }
    }

    @Nonnull
    public static Optional<String> formatReadableTime(OptionalLong timeMicros) {
        // An empty input maps to an empty Optional rather than a placeholder string.
        if (timeMicros.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(formatReadableTime(timeMicros.getAsLong()));
    }

    @Nonnull
    public static String formatReadableTime(long timeMicros) {
        StringBuilder builder = new StringBuilder();
        formatAndAppendReadableTime(timeMicros, DEFAULT_TIME_FORMATTER, builder);
        return builder.toString();
    }

    @Nonnull
    public static Optional<String> formatReadableTimeWithMicros(@Nonnull OptionalLong timeMicros) {
        Preconditions2.checkNotNullWithDefaultMessage(timeMicros, "timeMicros");

        if (timeMicros.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(formatReadableTimeWithMicros(timeMicros.getAsLong()));
    }

    @Nonnull
    public static String formatReadableTimeWithMicros(long timeMicros) {
        StringBuilder builder = new StringBuilder();
        formatAndAppendReadableTime(timeMicros, DEFAULT_TIME_FORMATTER, builder);
        builder.append(" (");
        // The raw input follows in parentheses, keeping the exact value beside the zone-dependent
        // rendering.
        builder.append(timeMicros);
        builder.append(')');
        return builder.toString();
    }

    @Nonnull
    public static String formatReadableTimeWithInstant(@Nonnull Instant time) {
        Preconditions2.checkNotNullWithDefaultMessage(time, "time");

        // createMicrosFromInstant throws ArithmeticException for instants too far from the epoch
        // to fit a long of microseconds, so these fail here instead of printing MIN or MAX.
        long timeMicros = TimeUtils.createMicrosFromInstant(time);
        StringBuilder builder = new StringBuilder();
        formatAndAppendReadableTime(timeMicros, DEFAULT_TIME_FORMATTER, builder);
        builder.append(" (");
        builder.append(timeMicros);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Formats a date with time in seconds.
     *
     * @param timeSeconds the UNIX time seconds
     * @return the formatted date
     */
    @Nonnull
    public static String formatReadableTimeWithSeconds(long timeSeconds) {
        // TimeUnit conversion saturates at Long.MIN_VALUE or Long.MAX_VALUE instead of
        // overflowing, so extreme second counts print as MIN or MAX; the parentheses echo the
        // original seconds.
        long timeMicros = TimeUnit.SECONDS.toMicros(timeSeconds);
        StringBuilder builder = new StringBuilder();
        formatAndAppendReadableTime(timeMicros, DEFAULT_TIME_FORMATTER, builder);
        builder.append(" (");
        builder.append(timeSeconds);
        builder.append(')');

        return builder.toString();
    }


    @Nonnull
    public static String formatReadableTimeWithMillis(long timeMillis) {
        long timeMicros = TimeUnit.MILLISECONDS.toMicros(timeMillis);
        StringBuilder builder = new StringBuilder();
        formatAndAppendReadableTime(timeMicros, DEFAULT_TIME_FORMATTER, builder);
        builder.append(" (");
        builder.append(timeMillis);
        builder.append(')');
        return builder.toString();
    }

    @Nonnull
    public static String formatReadableTimeWithMillis(@Nullable Long timeMillis) {
        if (timeMillis == null) {
            // A null value yields an empty string, not an exception.
            return "";
        }

        return formatReadableTimeWithMillis(timeMillis.longValue());
    }

    public static void formatAndAppendReadableTime(long timeMicros, StringBuilder builder) {
        formatAndAppendReadableTime(timeMicros, DEFAULT_TIME_FORMATTER, builder);
    }

    private static void formatAndAppendReadableTime(long timeMicros, DateTimeFormatter dateFormat, StringBuilder builder) {
        // Order matters: exact extremes are tested before the 365-day bands around them, and those
        // bands before the small-magnitude case. In the bands the negated difference is printed
        // with a forced sign, so Long.MIN_VALUE + 5 gives MIN+5μ and Long.MAX_VALUE - 5 gives
        // MAX-5μ.
        if (timeMicros == Long.MIN_VALUE) {
            builder.append("MIN");
        } else if (timeMicros == Long.MAX_VALUE) {
            builder.append("MAX");
        } else if (Long.MIN_VALUE + TimeUnit.DAYS.toMicros(365L) > timeMicros) {
            builder.append("MIN");
            long difference = Long.MIN_VALUE - timeMicros;
            shortFormatMicrosImpl(-difference, builder, true);
        } else if (Long.MAX_VALUE - TimeUnit.DAYS.toMicros(365L) < timeMicros) {
            builder.append("MAX");
            long difference = Long.MAX_VALUE - timeMicros;
            shortFormatMicrosImpl(-difference, builder, true);
        } else if (Math.abs(timeMicros) < TimeUnit.DAYS.toMicros(365L)) {
            shortFormatMicrosImpl(timeMicros, builder, false);
        } else {
            // The remainder keeps the sign of timeMicros while the instant conversion floors, so a
            // negative remainder is shifted up: -250 prints as .999750 after the earlier whole
            // second. A zero remainder adds no fraction.
            long micros = timeMicros % 1000000L;
            dateFormat.formatTo(TimeUtils.createInstantFromMicros(timeMicros).atZone(ZoneId.systemDefault()), builder);
            if (micros > 0L) {
                builder.append(".%06d".formatted(micros));
            } else if (micros < 0L) {
                builder.append(".%06d".formatted(1000000L + micros));
            }

        }
    }
}
