/*
 * Converts between java.util.Date and java.time local types in the JVM default zone, copies dates,
 * and formats a date either as text or as a yyyyMMdd integer in the CET zone. The copy and
 * conversion methods return null for null input instead of throwing.
 */
package hu.lorrevan.common.time;

import hu.lorrevan.common.base.Preconditions2;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility functions for {@link Date}.
 *
 */
public final class DateUtils2 {

	private DateUtils2() {}

	private static final TimeZone CET = CalendarUtils.createTimeZone("CET");

	public static Date copy(@Nullable Date date) {
		if (date == null) {
			return null;
		}
		return new Date(date.getTime());
	}

	public static Date fromLocalDate(@Nullable LocalDate localDate) {
		if (localDate == null) {
			return null;
		}
		ZoneId timeZoneId = ZoneId.systemDefault();
		// atStartOfDay gives midnight in the default zone, or the first valid time of that day if
		// a zone transition skips midnight.
		return Date.from(localDate.atStartOfDay(timeZoneId).toInstant());
	}

	public static Date fromLocalDateTime(@Nullable LocalDateTime localDateTime) {
		if (localDateTime == null) {
			return null;
		}

		// Uses the offset of the JVM default zone valid at the given date-time.
		return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
	}

	public static String getLongStringValue(@Nonnull Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the JVM default zone and drops milliseconds.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(date);
	}

	public static LocalDate toLocalDate(@Nullable Date date) {
		if (date == null) {
			return null;
		}
		ZoneId timeZoneId = ZoneId.systemDefault();
		return date.toInstant().atZone(timeZoneId).toLocalDate();
	}

	/**
	 * Returns the year, month and day from the passed Date as yyyyMMdd
	 * in the CET time zone.
	 */
	public static int toYYYYMMDDInCEST(@Nonnull Date date) {
		Preconditions2.checkNotNullWithDefaultMessage(date, "date");
		Calendar calendar = Calendar.getInstance(CET);
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so January comes back as 0.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Packs year, month and day into decimal digit groups, so for four-digit years the
		// integers sort in calendar order.
		return year * 10000 + month * 100 + day;
	}
}
