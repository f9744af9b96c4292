/*
 * Covers duration formatting in Durations and time conversions in TimeUtils, with microsecond
 * epoch values as the main unit. The formatting cases produce compact, word and timestamp text,
 * and values near the long range print as MIN or MAX offsets. The conversion cases cover Instant
 * and ZonedDateTime, including overflow and clamping, as well as UTC day boundaries, yyyymmdd
 * integers and month-span lengths. The timestamp-text cases fix the default zone to UTC and
 * restore it afterwards.
 */
package hu.lorrevan.common.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DurationsAndTimeUtilsTest {

    /**
     * 86_400_000_000 microseconds.
     */
    private static final long DAY_MICROS = TimeUnit.DAYS.toMicros(1);

    @Test
    void durationTexts() {
        // 90_061 s is 1 day (86_400) + 1 h (3_600) + 1 min (60) + 1 s, followed by the extra
        // microsecond.
        assertEquals("1d1h1m1s1μ", Durations.shortFormatMicros(90_061_000_001L));
        // The sign appears once, in front of the whole text.
        assertEquals("-1m30s", Durations.shortFormat(Duration.ofSeconds(-90)));
        assertEquals("0", Durations.shortFormatMicros(0));
        assertEquals(-1_500_000L, Durations.toMicros(Duration.ofMillis(-1500)));
        // A zero unit between two non-zero ones is still written, and singular forms are used for
        // 1.
        assertEquals("1 hour 0 minutes 1 second", Durations.wordFormatMillis(3_601_000L));
        // 60_000_999 µs is 60 s plus 999 µs, and the remainder does not appear in the word form.
        assertEquals("1 minute", Durations.wordFormatMicros(60_000_999L));
        assertEquals("μs", Durations.timeUnitToString(TimeUnit.MICROSECONDS));
        assertEquals("days", Durations.timeUnitToString(TimeUnit.DAYS));
        assertEquals("MIN", Durations.formatReadableTime(Long.MIN_VALUE));
        // Values this close to the long limits are printed as offsets from MIN or MAX.
        assertEquals("MAX-1d", Durations.formatReadableTime(Long.MAX_VALUE - DAY_MICROS));
        assertEquals("MIN+2s", Durations.formatReadableTime(Long.MIN_VALUE + 2_000_000L));
        // This value prints as a duration, with the raw number in parentheses.
        assertEquals("1h (3600000000)", Durations.formatReadableTimeWithMicros(3_600_000_000L));
        assertEquals(Optional.empty(), Durations.formatReadableTime(OptionalLong.empty()));
        // Null gives an empty string.
        assertEquals("", Durations.formatReadableTimeWithMillis((Long) null));
        TimeZone timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2024-01-15 12:00:00.000250 (1705320000000250)", Durations.formatReadableTimeWithMicros(1_705_320_000_000_250L));
            // -315_619_200 s is 1960-01-01 00:00Z (3653 days before the epoch), and 0.25 s earlier
            // is the last quarter second of 1959.
            assertEquals("1959-12-31 23:59:59.750000", Durations.formatReadableTime(-315_619_200_250_000L));
            assertEquals("2024-01-15 12:00:00 (1705320000)", Durations.formatReadableTimeWithSeconds(1_705_320_000L));
            assertEquals("2024-01-15 12:00:00 (1705320000000)", Durations.formatReadableTimeWithMillis(1_705_320_000_000L));
            assertEquals("2024-01-15 12:00:00 (1705320000000000)", Durations.formatReadableTimeWithInstant(Instant.parse("2024-01-15T12:00:00Z")));
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }

    @Test
    void conversionsAndDayBoundaries() {
        long noon = 1_705_320_000_000_000L;
        // noon is 2024-01-15 12:00Z in micros; the UTC day starts 12 h earlier and ends on its
        // last microsecond, 12 h later minus 1.
        assertEquals(noon - 12 * 3_600_000_000L, TimeUtils.atStartOfDayMicros(noon));
        assertEquals(noon + 12 * 3_600_000_000L - 1, TimeUtils.atEndOfDayMicros(noon));
        // 90_000_000 ms is 25 hours, so that day starts at 86_400_000.
        assertEquals(86_400_000L, TimeUtils.atStartOfDayMillis(90_000_000L));
        assertEquals(86_399_999L, TimeUtils.atEndOfDayMillis(0));
        // Budapest midnight in January is 23:00Z on the previous day.
        assertEquals(Instant.parse("2024-01-14T23:00:00Z").toEpochMilli(), TimeUtils.atStartOfDayMillis(noon / 1000, ZoneId.of("Europe/Budapest")));
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.atStartOfDayMicros(-1));
        // -1 µs is second -1 plus 999_999_000 nanoseconds.
        assertEquals(Instant.ofEpochSecond(-1, 999_999_000), TimeUtils.createInstantFromMicros(-1));
        // Long.MIN_VALUE micros is exactly representable, while an instant past the long range
        // overflows; the bounded variant clamps instead.
        assertEquals(Long.MIN_VALUE, TimeUtils.createMicrosFromInstant(Instant.ofEpochSecond(-9_223_372_036_855L, 224_192_000)));
        assertThrows(ArithmeticException.class, () -> TimeUtils.createMicrosFromInstant(Instant.ofEpochSecond(9_223_372_036_855L)));
        assertEquals(Long.MAX_VALUE, TimeUtils.createBoundedMicrosFromInstant(Instant.MAX));
        assertEquals(Long.MIN_VALUE, TimeUtils.createBoundedMicrosFromInstant(Instant.MIN));
        ZonedDateTime zoned = TimeUtils.createZonedDateTimeFromMicros(noon, ZoneId.of("Europe/Budapest"));
        // 12:00Z is 13:00 in Budapest in winter, and converting back gives the same micros.
        assertEquals(13, zoned.getHour());
        assertEquals(noon, TimeUtils.createMicrosFromZonedDateTime(zoned));
        assertEquals(12, TimeUtils.createZonedDateTimeFromMillis(noon / 1000).getHour());
        assertEquals(noon + 2 * DAY_MICROS, TimeUtils.addDaysToTimeMicros(noon, 2));
        assertEquals(noon - DAY_MICROS, TimeUtils.subtractDaysFromTimeMicros(noon, 1));
        assertEquals(86_400_000L, TimeUtils.addDaysToTimeMillis(0, 1));
        assertTrue(TimeUtils.isFirstGreaterOrEquals(Duration.ofSeconds(1), Duration.ofMillis(1000)));
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.sleep(Duration.ofMillis(-1)));
        assertEquals(LocalDate.of(2024, 1, 15), TimeUtils.createZonedDateTimeFromMillis(noon / 1000, ZoneId.of("UTC")).toLocalDate());
        // The end of the day is its last nanosecond, in the same zone.
        assertEquals(LocalDate.of(2024, 1, 15).atTime(23, 59, 59, 999_999_999), TimeUtils.atEndOfDay(zoned).toLocalDateTime());
    }

    @Test
    void yyyymmddNumbersAndMonthLengths() {
        assertEquals(LocalDate.of(2024, 2, 29), TimeUtils.toLocalDate(20240229));
        // 2023 is not a leap year, so 29 February does not exist.
        assertThrows(java.time.DateTimeException.class, () -> TimeUtils.toLocalDate(20230229));
        assertEquals(20240229, TimeUtils.toYYYYMMDD(LocalDate.of(2024, 2, 29)));
        assertEquals(202402, TimeUtils.toYYYYMM(Instant.parse("2024-02-29T23:30:00Z")));
        assertEquals(Instant.parse("2024-02-29T00:00:00Z"), TimeUtils.toInstant(20240229));
        // -1 ms is the last millisecond of 1969-12-31 UTC.
        assertEquals(19691231, TimeUtils.toYYYYMMDDUtc(-1));
        assertEquals(Instant.parse("2024-02-29T00:00:00Z").toEpochMilli(), TimeUtils.toMillisUtc(20240229));
        assertEquals(3_600_000L, TimeUtils.toMillisUtc(LocalDateTime.of(1970, 1, 1, 1, 0)));
        assertEquals(0L, TimeUtils.toMillisUtc(LocalDate.of(1970, 1, 1)));
        // The expected values equal the length of the first n months starting with a leap-year
        // January: 31+29+31+30+31+30+31+31 = 244, 12 months = 366, and 24 months = 366 + 365 =
        // 731.
        assertEquals(244, TimeUtils.getMonthDurationInDays(8));
        assertEquals(366, TimeUtils.getMonthDurationInDays(12));
        assertEquals(731, TimeUtils.getMonthDurationInDays(24));
        assertEquals(TimeUnit.DAYS.toMicros(31), TimeUtils.getMonthDurationInMicros(1));
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.getMonthDurationInDays(0));
        LocalDate today = LocalDate.now();
        // The month is passed zero-based; the second operand tolerates the date changing between
        // the two now() calls.
        assertTrue(TimeUtils.isCurrentDate(today.getMonthValue() - 1, today.getDayOfMonth())
            || !LocalDate.now().equals(today));
        // Day 0 never matches.
        assertFalse(TimeUtils.isCurrentDate(today.getMonthValue(), 0));
    }
}
