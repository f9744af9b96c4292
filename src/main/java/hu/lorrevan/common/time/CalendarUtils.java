package hu.lorrevan.common.time;

import com.google.common.base.Preconditions;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility functions for managing Calendar objects.
 *
 */
public class CalendarUtils {

	// todo: UTC-t lecserélni ZoneOffset.UTC.normalized()-re
	public static final TimeZone UTC = TimeZone.getTimeZone(ZoneOffset.UTC);
	/**
	 * A snapshot of the zone IDs taken at class load. createTimeZone uses it to reject unknown
	 * IDs.
	 */
	private static final Set<String> availableZoneIds = Set.of(TimeZone.getAvailableIDs());
	public static final long HOUR_MS = TimeUnit.HOURS.toMillis(1);
	public static final long DAY_MS = TimeUnit.DAYS.toMillis(1);
	public static final long WEEK_MS = 7 * DAY_MS;

	/**
	 * A null zone falls back to the JVM default zone.
	 */
	private static GregorianCalendar createGregorianCalendar(@Nullable TimeZone tz) {
		if (tz != null) {
			return new GregorianCalendar(tz);
		} else {
			return new GregorianCalendar();
		}
	}

	/**
	 * Returns the milliseconds elapsed since local midnight of date in tz. For example, 13:30
	 * local gives 48,600,000.
	 */
	public static long getTodayInMillisec(Date date, TimeZone tz) {
		GregorianCalendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return date.getTime() - c.getTimeInMillis();
	}

	/**
	 * Get last midnight relative to given date.
	 *
	 * @param date a {@link Date} value
	 * @param tz a {@link TimeZone} value
	 * @return the last midnight in milliseconds
	 * @throws java.lang.IllegalArgumentException if no previous midnight without overflow exists
	 * @throws java.lang.NullPointerException     if date is null
	 */
	public static long getLastMidnightInMillisec(@Nonnull Date date, @Nullable TimeZone tz) {
		Preconditions.checkNotNull(date, "date cannot be null");

		GregorianCalendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(date.getTime());
		setCalendarToLastMidnight(c);

		long result=c.getTimeInMillis();
		// A midnight later than the input can only come from the calendar arithmetic wrapping, so
		// this catches overflow.
		if (result > date.getTime()) {
			throw new IllegalArgumentException("No previous midnight without overflow");
		}
		return result;
	}

	public static long getLastMidnightInMicros(long micros, TimeZone tz) {
		GregorianCalendar c = createGregorianCalendar(tz);
		// Sub-millisecond precision is dropped here, so the result is always a whole number of
		// milliseconds times 1000.
		c.setTimeInMillis(micros / 1000L);
		setCalendarToLastMidnight(c);
		long result = c.getTimeInMillis() * 1000L;
		if (result > micros) {
			throw new IllegalArgumentException("No previous midnight without overflow");
		}
		return result;
	}

	/**
	 * Get next midnight relative to given date.
	 *
	 * @param date a {@link Date} value
	 * @return the next midnight in milliseconds
	 * @throws java.lang.IllegalArgumentException if no next midnight without overflow exists
	 */
        public static long getNextMidnightInMillisec(Date date, TimeZone timeZone) {
		GregorianCalendar calendar = createGregorianCalendar(timeZone);
		calendar.setTimeInMillis(date.getTime());
		setCalendarToNextMidnight(calendar);

		long result=calendar.getTimeInMillis();
		// A next midnight before the input means the day addition overflowed.
		if (result < date.getTime()) {
			throw new IllegalArgumentException("No next midnight without overflow");
		}

		return result;
	}

	public static long getNextMidnightInMicros(long micros, TimeZone tz) {
		GregorianCalendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(micros / 1000L);
		setCalendarToNextMidnight(c);
		long result = c.getTimeInMillis() * 1000L;
		if (result < micros) {
			throw new IllegalArgumentException("No next midnight without overflow");
		}
		return result;
	}

	/**
	 * Get the first midnight of the month containing the given time.
	 *
	 * @param micros a long
	 * @param tz a {@link TimeZone} object.
	 * @return A long
	 */
	public static long getFirstMidnightInMonthInMicros(long micros, TimeZone tz) {
		GregorianCalendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(micros / 1000L);
		setCalendarToLastMidnight(c);
		// Gives midnight on day 1 of the same month in tz. For example, the 15th at 10:00 gives
		// the 1st at 00:00.
		c.set(Calendar.DATE, 1);

		return c.getTimeInMillis() * 1000L;
	}


	/**
	 * Get the first midnight of the month following the given time.
	 *
	 * @param micros a long
	 * @param tz a {@link TimeZone} object.
	 * @return A long
	 */
	public static long getFirstMidnightInNextMonthInMicros(long micros, TimeZone tz) {
		GregorianCalendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(micros / 1000L);
		setCalendarToLastMidnight(c);
		c.set(Calendar.DATE, 1);
		// add rolls the year over, so a December input gives 1 January of the next year.
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis() * 1000L;
	}

	/**
	 * Get the first midnight of the quarter containing the given time.
	 *
	 * @param micros a long
	 * @param tz a {@link TimeZone} object.
	 * @return A long
	 */
	public static long getFirstMidnightInQuarterInMicros(long micros, TimeZone tz) {
		GregorianCalendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(micros / 1000L);
		setCalendarToLastMidnight(c);
		setCalendarToFristMidnightInQuarter(c);

		return c.getTimeInMillis() * 1000L;
	}

	/**
	 * Get the first midnight of the quarter following the given time.
	 *
	 * @param micros a long
	 * @param tz a {@link TimeZone} object.
	 * @return A long
	 */
	public static long getFirstMidnightInNextQuarterInMicros(long micros, TimeZone tz) {
		GregorianCalendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(micros / 1000L);
		setCalendarToLastMidnight(c);
		setCalendarToFristMidnightInQuarter(c);
		// A fourth-quarter input gives 1 January of the following year.
		c.add(Calendar.MONTH, 3);

		return c.getTimeInMillis() * 1000L;
	}

	public static void setCalendarToLastMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static void setCalendarToNextMidnight(Calendar calendar) {
		setCalendarToLastMidnight(calendar);
		// The time is cleared before a day is added, so the result is the next day's local
		// midnight rather than 24 hours later.
		setCalendarPlusOneDate(calendar);
	}

	public static void setCalendarToFristMidnightInQuarter(GregorianCalendar calendar) {
		// Day 1 is set first, so a day such as 31 cannot overflow into another month once the
		// month changes.
		calendar.set(Calendar.DATE, 1);
		int month = calendar.get(Calendar.MONTH);
		// Months are zero-based, so 0-2 map to 0, 3-5 to 3, 6-8 to 6 and 9-11 to 9. For example,
		// August (7) gives July (6).
		month = (month / 3) * 3;
		calendar.set(Calendar.MONTH, month);
	}

	/**
	 * Get date object plus one minute, relative to given date.
	 *
	 * @param date a {@link Date} value
	 * @param tz a {@link TimeZone} value
	 * return A {@link Date}
	 */
	public static Date getDatePlusOneMinute(Date date, TimeZone tz) {
		Calendar c = createGregorianCalendar(tz);
		c.setTimeInMillis(date.getTime());
		c.add(Calendar.MINUTE, 1);
		return c.getTime();
	}

	public static void setCalendarPlusOneDate(Calendar calendar) {
		// set to the next day
		calendar.add(Calendar.DATE, 1);
	}

	/** Return the next day of the week */
	public static int increaseDay(int day) {
		// Saturday wraps back to Sunday. Any value outside the seven Calendar day constants is
		// rejected.
		switch (day) {
			case Calendar.SUNDAY:
				return Calendar.MONDAY;
			case Calendar.MONDAY:
				return Calendar.TUESDAY;
			case Calendar.TUESDAY:
				return Calendar.WEDNESDAY;
			case Calendar.WEDNESDAY:
				return Calendar.THURSDAY;
			case Calendar.THURSDAY:
				return Calendar.FRIDAY;
			case Calendar.FRIDAY:
				return Calendar.SATURDAY;
			case Calendar.SATURDAY:
				return Calendar.SUNDAY;
			default:
				throw new IllegalArgumentException("illegal day");
		}
	}

	public static int[] getAllDaysOfWeek() {
		return new int[] {
			Calendar.SUNDAY,
			Calendar.MONDAY,
			Calendar.TUESDAY,
			Calendar.WEDNESDAY,
			Calendar.THURSDAY,
			Calendar.FRIDAY,
			Calendar.SATURDAY
		};
	}

	public static TimeZone createTimeZone(String timeZoneStr) {
		// Null means the JVM default zone. Unknown IDs throw instead of silently becoming GMT, as
		// TimeZone.getTimeZone would do.
		if (timeZoneStr == null) {
			return TimeZone.getDefault();
		}
		if (availableZoneIds.contains(timeZoneStr)) {
			return TimeZone.getTimeZone(timeZoneStr);
		}
		throw new RuntimeException("TimeZone id could not be parsed: "+timeZoneStr);
	}

	public static boolean isWorkday(Calendar cal) {
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
	}

	/**
	 * The duration is assumed to be nonnegative.
	 */
	private static long getFilteredDurationDays(Calendar start, long durationMs, Predicate<Calendar> dayPredicate, boolean count) {
		long ret = 0;
		// Walks day by day: each step covers the rest of the current local day or the remaining
		// duration, whichever is shorter. start is modified and ends at the midnight after the
		// interval's end. For example, starting Friday 18:00 for 30 hours with a workday predicate
		// gives 21,600,000 ms (Friday's 6 hours) in duration mode and 1 in count mode.
		while (durationMs > 0) {
			long current = start.getTimeInMillis();
			long nextMidnight = getNextMidnightInMillisec(start.getTime(), start.getTimeZone());
			long durationSkipped = nextMidnight - current;
			if (durationSkipped > durationMs) {
				durationSkipped = durationMs;
			}
			// The predicate sees start at its current position: the original time on the first
			// step, and a local midnight on later steps.
			if (dayPredicate.test(start)) {
				if (count) {
					// In count mode a matching day adds one however little of it the interval
					// covers.
					ret++;
				} else {
					ret += durationSkipped;
				}
			}
			start.setTimeInMillis(nextMidnight);
			durationMs -= durationSkipped;
		}
		return ret;
	}

	/**
	 * Returns the length of the intersection of the duration interval and the days passing the dayPredicate.
	 * The duration is assumed to be nonnegative.
	 */
	public static long getFilteredDurationDays(Calendar start, long durationMs, Predicate<Calendar> dayPredicate) {
		return getFilteredDurationDays(start, durationMs, dayPredicate, false);
	}

	/** Returns the number of distinct days for the intersection */
	public static long getNumberOfDistinctDays(Calendar start, long durationMs, Predicate<Calendar> dayPredicate) {
		return getFilteredDurationDays(start, durationMs, dayPredicate, true);
	}

	/**
	 * Same effect as setCalendarToLastMidnight.
	 */
	public static void floorDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Number of midnights within ]begin, end] in UTC time, expects microseconds
	 */
	public static int midnightCount(long begin, long end) {
		// Argument order does not matter; the arguments are swapped so that begin <= end.
		if (end < begin) {
			long temp = end;
			end = begin;
			begin = temp;
		}

		GregorianCalendar c = new GregorianCalendar(UTC);
		// THIS DOES NO ROUNDING
		c.setTimeInMillis(begin / 1000L);
		long oneDayMicros = DAY_MS * 1000L;
		// Counts the whole days in the span. subtractExact throws ArithmeticException instead of
		// wrapping.
		int mindays = (int) (Math.subtractExact(end, begin) / oneDayMicros);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// startOffset is begin's position within its UTC day in micros. For example, begin at
		// 23:00 gives 82,800,000,000.
		long startOffset = Math.subtractExact(begin, c.getTimeInMillis() * 1000L) % oneDayMicros;

		// get the remainder of the duration
		long dayOverflow = Math.subtractExact(Math.subtractExact(end, begin), mindays * oneDayMicros);

		// the remainder crosses one more midnight if it reaches past the end of the start day
		if (Math.addExact(startOffset, dayOverflow) >= oneDayMicros) {
			// For example, begin 23:00 and end 01:00 the next day: mindays is 0 and the overflow
			// is 2 h, and 23 h + 2 h reaches a full day, so one midnight. An end exactly at
			// midnight counts, but a begin exactly at midnight does not.
			return mindays + 1;
		}
		return mindays;
	}
}
