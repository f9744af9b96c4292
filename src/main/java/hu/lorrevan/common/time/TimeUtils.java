package hu.lorrevan.common.time;

import com.google.common.base.Preconditions;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Conversions between epoch micros, epoch millis, calendar types and yyyymmdd integers. Most micro
 * and milli entry points reject negative input, and day boundaries are UTC unless a zone is
 * passed.
 */
public class TimeUtils {
    /**
     * Long.MAX_VALUE / 1,000,000, truncated. This is the widest whole-second range whose
     * microsecond count fits in a long.
     */
    private static final long MINIMUM_SECONDS = -9223372036854L;
    private static final long MAXIMUM_SECONDS = 9223372036854L;

    private TimeUtils() {
    }

    /**
     * Returns the first microsecond of the day which the timestamp belongs to.
     *
     * @param dateMicros UNIX time microseconds
     * @return UNIX time microseconds of the beginning of the day
     */
    public static long atStartOfDayMicros(long dateMicros) {
        // Day boundaries are taken in UTC. Zero is returned as is, since the epoch already starts
        // a UTC day.
        Preconditions2.checkNotNegative(dateMicros, "dateMicros");
        if (dateMicros == 0L) {
            return dateMicros;
        }

        ZonedDateTime dateTime = createZonedDateTimeFromMicros(dateMicros);
        ZonedDateTime startOfDay = atStartOfDay(dateTime);
        long startOfDayMillis = startOfDay.toInstant().toEpochMilli();
        return Math.multiplyExact(startOfDayMillis, 1000L);
    }

    public static long atStartOfDayMillis(long dateMillis) {
        Preconditions2.checkNotNegative(dateMillis, "dateMillis");
        if (dateMillis == 0L) {
            return dateMillis;
        }

        // For example, 90,000,000 ms (25 h) gives 86,400,000.
        long dateMicros = dateMillis * 1000L;
        long atStartOfDayMicros = atStartOfDayMicros(dateMicros);
        return atStartOfDayMicros / 1000L;
    }

    /**
     * Returns the first microsecond of the day which the timestamp belongs to.
     *
     * @param date the timestamp
     * @return the first microsecond of the day which the timestamp belongs to.
     */
    @Nonnull
    public static ZonedDateTime atStartOfDay(@Nonnull ZonedDateTime date) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");
        return date.truncatedTo(ChronoUnit.DAYS);
    }


    /**
     * Returns the end of the day timestamp
     *
     * @param dateMicros UNIX time microseconds
     * @return UNIX time microseconds of the end of the day
     */
    public static long atEndOfDayMicros(long dateMicros) {
        Preconditions2.checkNotNegative(dateMicros, "dateMicros");
        // The end of the day is 23:59:59.999999999 UTC, truncated to micros. For 0 this gives
        // 86,399,999,999.
        ZonedDateTime dateTime = createZonedDateTimeFromMicros(dateMicros);
        ZonedDateTime endOfDay = atEndOfDay(dateTime);
        return createMicrosFromZonedDateTime(endOfDay);
    }

    public static long atEndOfDayMillis(long dateMillis) {
        Preconditions2.checkNotNegative(dateMillis, "dateMillis");
        // The millis variant divides again, giving 86,399,999 for 0.
        long dateMicros = dateMillis * 1000L;
        long atEndOfDayMicros = atEndOfDayMicros(dateMicros);
        return atEndOfDayMicros / 1000L;
    }

    /**
     * Returns the end of the day timestamp
     *
     * @param date Zoned date time
     * @return Zoned date time of the end of the day
     */
    @Nonnull
    public static ZonedDateTime atEndOfDay(@Nonnull ZonedDateTime date) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");

        LocalDate localDate = date.toLocalDate();
        ZoneId zoneId = date.getZone();
        return atEndOfDay(localDate, zoneId);
    }

    @Nonnull
    public static ZonedDateTime atEndOfDay(@Nonnull LocalDate date, @Nonnull ZoneId zoneId) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");
        Preconditions2.checkNotNullWithDefaultMessage(zoneId, "zoneId");

        return date.atTime(LocalTime.MAX).atZone(zoneId);
    }

    @Nonnull
    public static Instant createInstantFromMicros(long timeMicros) {
        // Floor division keeps the nano part within 0..999,999,000 for negative input. For
        // example, -1 micro becomes second -1 plus 999,999,000 ns. The product always fits in an
        // int.
        long timeSeconds = Math.floorDiv(timeMicros, 1000000L);
        int timeRemainingMicros = (int)Math.floorMod(timeMicros, 1000000L);
        return Instant.ofEpochSecond(timeSeconds, timeRemainingMicros * 1000);
    }

    @Nonnull
    public static ZonedDateTime createZonedDateTimeFromMicros(long timeMicros) {
        Preconditions2.checkNotNegative(timeMicros, "timeMicros");

        return createInstantFromMicros(timeMicros).atZone(ZoneOffset.UTC);
    }

    @Nonnull
    public static ZonedDateTime createZonedDateTimeFromMicros(long timeMicros, @Nonnull ZoneId zoneId) {
        Preconditions2.checkNotNegative(timeMicros, "timeMicros");

        return createInstantFromMicros(timeMicros).atZone(zoneId);
    }

    @Nonnull
    public static ZonedDateTime createZonedDateTimeFromMillis(long timeMillis) {
        Preconditions2.checkNotNegative(timeMillis, "timeMillis");

        return Instant.ofEpochMilli(timeMillis).atZone(ZoneOffset.UTC);
    }

    @Nonnull
    public static ZonedDateTime createZonedDateTimeFromMillis(long timeMillis, @Nonnull ZoneId zoneId) {
        Preconditions2.checkNotNegative(timeMillis, "timeMillis");
        Preconditions2.checkNotNullWithDefaultMessage(zoneId, "zoneId");

        return Instant.ofEpochMilli(timeMillis).atZone(zoneId);
    }

    public static long createMicrosFromZonedDateTime(@Nonnull ZonedDateTime date) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");

        return createMicrosFromInstant(date.toInstant());
    }

    /**
     * Gets the value in microseconds based on epoch-second in the specified instant.
     * <p>
     * Throws an {@link ArithmeticException} if the value exceeds a 64-bit {@code long} value.
     *
     * @param instant the instant, not null
     * @return the value representing the instant as microseconds, not null
     */
    public static long createMicrosFromInstant(@Nonnull Instant instant) {
        Preconditions2.checkNotNullWithDefaultMessage(instant, "instant");

        long epochSecond = instant.getEpochSecond();
        long nanos = instant.getNano();
        // Multiplying this second would overflow, but the nano part pulls the value back toward
        // zero. So the next second is scaled and the remaining micros are subtracted. For second
        // -9,223,372,036,855 with 224,192,000 ns this gives exactly Long.MIN_VALUE. With zero
        // nanos, subtractExact throws.
        if (epochSecond < MINIMUM_SECONDS) {
            long increasedEpochSecond = epochSecond + 1L;
            if (increasedEpochSecond < MINIMUM_SECONDS) {
                throw new ArithmeticException("overflow converting from " + instant);
            } else {
                long microsToSubtract = (1000000000L - nanos) / 1000L;
                return Math.subtractExact(increasedEpochSecond * 1000000L, microsToSubtract);
            }
        } else if (epochSecond > MAXIMUM_SECONDS) {
            throw new ArithmeticException("overflow converting from " + instant);
        } else {
            // Within the bounds the product cannot overflow. addExact still catches the top second
            // plus more than 775,807 micros.
            return Math.addExact(epochSecond * 1000000L, nanos / 1000L);
        }
    }

    /**
     * Gets the value in microseconds based on epoch-second in the specified instant.
     * <p>
     * Returns the {@code Long.MAX_VALUE} or {@code Long.MIN_VALUE} upon an over- or underflow. No exception is thrown.
     *
     * @param instant the instant, not null
     * @return the value representing the instant as microseconds, not null
     */
    public static long createBoundedMicrosFromInstant(@Nonnull Instant instant) {
        Preconditions2.checkNotNullWithDefaultMessage(instant, "instant");

        long epochSecond = instant.getEpochSecond();
        if (epochSecond > MAXIMUM_SECONDS) {
            return Long.MAX_VALUE;
        } else {
            // Unlike the exact variant, any second below the lower bound maps straight to
            // Long.MIN_VALUE, even where the nano part would bring it back into range.
            return epochSecond < MINIMUM_SECONDS ? Long.MIN_VALUE : Math2.boundedAdd(epochSecond * 1000000L, instant.getNano() / 1000);
        }
    }

    public static long addDaysToTimeMicros(long timeMicros, int dayCount) {
        Preconditions2.checkNotNegative(timeMicros, "timeMicros");
        // Only the start time is checked. A negative dayCount moves backwards and may give a
        // negative result.
        long daysMicros = TimeUnit.DAYS.toMicros(dayCount);
        return Math.addExact(timeMicros, daysMicros);
    }

    public static long subtractDaysFromTimeMicros(long timeMicros, int dayCount) {
        Preconditions2.checkNotNegative(timeMicros, "timeMicros");
        long daysMicros = TimeUnit.DAYS.toMicros(dayCount);
        return Math.subtractExact(timeMicros, daysMicros);
    }

    public static long addDaysToTimeMillis(long timeMillis, int dayCount) {
        Preconditions2.checkNotNegative(timeMillis, "timeMillis");
        long daysMillis = TimeUnit.DAYS.toMillis(dayCount);
        return Math.addExact(timeMillis, daysMillis);
    }

    public static void sleep(@Nonnull Duration duration) throws InterruptedException {
        // A null duration fails with NullPointerException here, before the argument check runs.
        Preconditions.checkArgument(!duration.isNegative(), "duration cannot be negative: %s", duration);

        Thread.sleep(duration);
    }

    /**
     * Converts date eight digit (yyyyMMdd) to local date
     *
     * @param yyyymmdd number
     * @return local date object
     */
    @Nonnull
    public static LocalDate toLocalDate(int yyyymmdd) {
        // The last two digits are the day, the two before them the month, and the rest the year.
        // LocalDate.of throws DateTimeException for an out-of-range month or day, so 0 is
        // rejected.
        int
            year = yyyymmdd / 10000,
            month = (yyyymmdd / 100) % 100,
            day = yyyymmdd % 100;

        return LocalDate.of(year, month, day);
    }


    /**
     * @param date UTC time
     * @return year month as YYYYMM int
     */
    public static int toYYYYMM(@Nonnull Instant date) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");
        // The result is the UTC calendar month of the instant.
        return toYYYYMM(LocalDate.ofInstant(date, ZoneOffset.UTC));
    }

    /**
     * @param date date
     * @return date as YYYYMM
     */
    public static int toYYYYMM(@Nonnull LocalDate date) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");
        int
            year = date.getYear(),
            month = date.getMonthValue();

        return year * 100 + month;
    }


    /**
     * @param date date
     * @return date as YYYYMMDD
     */
    public static int toYYYYMMDD(@Nonnull LocalDate date) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");
        int
            year = date.getYear(),
            month = date.getMonthValue(),
            day = date.getDayOfMonth();

        return year * 10000 + month * 100 + day;
    }

    /**
     * Converts date eight digit (yyyyMMdd) to instant in UTC
     *
     * @param yyyymmdd number
     * @return instant object
     */
    public static Instant toInstant(int yyyymmdd) {
        LocalDate localDate = toLocalDate(yyyymmdd);
        return localDate
            .atStartOfDay(ZoneOffset.UTC)  // instant is UTC by definition but atStartOfDay() requires a time zone - we use UTC
            .toInstant();
    }

    /**
     * Convert epoch in millis to YYYYMMDD int.
     *
     * @param timeInMillis epoch in millis.
     * @return YYYYMMDD dates that in UTC contains the instant
     */
    public static int toYYYYMMDDUtc(long timeInMillis) {
        // Negative millis are accepted here and fall on the UTC day that contains them.
        LocalDate localDate = Instant.ofEpochMilli(timeInMillis)
            .atZone(ZoneOffset.UTC)
            .toLocalDate();

        return toYYYYMMDD(localDate);
    }

    /**
     * Converts date eight digit (yyyyMMdd) to millis in UTC
     *
     * @param yyyymmdd number
     * @return millis seconds from {@code 1970-01-01T00:00:00Z} in UTC
     */
    public static long toMillisUtc(int yyyymmdd) {
        LocalDate localDate = toLocalDate(yyyymmdd);

        return localDate
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli();
    }

    /**
     * Converts local date to millis in UTC
     *
     * @param date LocalDate
     * @return millis seconds from {@code 1970-01-01T00:00:00Z} in UTC
     */
    public static long toMillisUtc(LocalDate date) {

        return date
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli();
    }

    /**
     * Converts local date time to millis in UTC
     *
     * @param dateTime LocalDateTime
     * @return millis seconds from {@code 1970-01-01T00:00:00Z} in UTC
     */
    public static long toMillisUtc(LocalDateTime dateTime) {

        // The wall-clock fields are read as UTC, not in the system zone.
        return dateTime
                .atZone(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli();
    }

    public static boolean isFirstGreaterOrEquals(@Nonnull Duration first, @Nonnull Duration second) {
        Preconditions2.checkNotNullWithDefaultMessage(first, "first");
        Preconditions2.checkNotNullWithDefaultMessage(second, "second");
        // Equal durations count as greater-or-equal.
        return first.compareTo(second) >= 0;
    }

    /**
     * Returns the first millisecond of the day which the timestamp belongs to.
     *
     * @param timeMillis epoch millis
     * @param zone       time zone
     * @return UNIX time milliseconds of the beginning of the day
     */
    public static long atStartOfDayMillis(long timeMillis, ZoneId zone) {
        Preconditions2.checkNotNegative(timeMillis, "timeMillis");
        if (timeMillis == 0L) {
            return timeMillis;
        }

        long timeMicros = timeMillis * 1000L;
        // The day boundary is taken in the given zone, not in UTC.
        ZonedDateTime dateTime = createInstantFromMicros(timeMicros).atZone(zone);
        ZonedDateTime startOfDay = atStartOfDay(dateTime);
        return startOfDay.toInstant().toEpochMilli();
    }


    /**
     * Checks month and day of month is current date
     *
     * @param month      month
     * @param dayOfMonth day of the month
     * @return true when the given month day of month is current date
     */
    public static boolean isCurrentDate(int month, int dayOfMonth) {
        // Calendar.MONTH is zero-based, so month must be 0-11 while dayOfMonth starts at 1. Both
        // are read in the default zone at call time.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
    }


    /**
     * Get duration in microseconds of whole months
     *
     * @param monthCount month count
     * @return duration in microseconds
     */
    public static long getMonthDurationInMicros(int monthCount) {
        int monthDurationInDays = getMonthDurationInDays(monthCount);
        return TimeUnit.DAYS.toMicros(monthDurationInDays);
    }

    /**
     * Get duration in days of whole months
     *
     * @param monthCount month count
     * @return duration in days
     */
    public static int getMonthDurationInDays(int monthCount) {
        // Zero or negative counts are rejected.
        Preconditions2.checkPositive(monthCount, "monthCount");

        // Twelve-entry cycle whose index 7 holds 28 days. Every fourth cycle, starting with the
        // first, gets one extra day there. So 8 months give 243 + 1 = 244 days, 12 give 366, and
        // 24 give 731.
        byte[] monthDurationInDay = {31, 31, 30, 31, 30, 31, 31, 28, 31, 30, 31, 30};
        int durationInDay = 0;
        for (int index = 0; index < monthCount; ++index) {
            int monthIndex = index % 12;
            durationInDay += monthDurationInDay[monthIndex];
            if (monthIndex == 7) { //February + 1 day
                if ((index / 12) % 4 == 0) {
                    ++durationInDay;
                }
            }
        }

        return durationInDay;
    }
}
