package hu.lorrevan.common.time;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import hu.lorrevan.common.base.Preconditions2;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common utility functions to create <code>Date<code> from string types,
 * The supported date time format is based on SimpleDateFormat.
 *
 *
 * @see java.text.SimpleDateFormat
 */
public final class DateCreator {
	private static final Logger logger = LoggerFactory.getLogger(DateCreator.class);

	private static final String FALLBACK_TIMEZONE = "GMT";
	/**
	 * Patterns are tried in this order and the first that parses the whole string wins. Each
	 * fraction pattern needs exactly its digit count, so three fraction digits fail the first
	 * pattern and match the second.
	 */
	private static final String[] acceptedDateTimeFormats = {
			"yyyy-MM-dd HH:mm:ss.SSSSSS",
			"yyyy-MM-dd HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm",
	};

	private static final String[] acceptedDateFormats = {
			// Just date, time is set to 00:00:00.000
			"yyyy-MM-dd"
	};

	private DateCreator() {}

	@Nonnull
	private static ZonedDateTime createTimeWithZone(@Nonnull String dateString,
			@Nonnull TimeZone timezone) throws ParseException {
		Preconditions2.checkNotNullWithDefaultMessage(dateString, "dateString");
		Preconditions2.checkNotNullWithDefaultMessage(timezone, "timezone");
		ZoneId zoneId = timezone.toZoneId();
		List<DateTimeParseException> parseExceptions = new ArrayList<>(
				acceptedDateTimeFormats.length + acceptedDateFormats.length);
		for (String dateTimeFormat : acceptedDateTimeFormats) {
			// The patterns carry no offset, so the given zone decides which instant a local time
			// means.
			DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(dateTimeFormat).withZone(zoneId);
			try {
				return ZonedDateTime.parse(dateString, dateTimeFormatter);
			} catch (DateTimeParseException e) {
				parseExceptions.add(e);
			}
		}
		// try to parse with date formats
		for (String dateFormat : acceptedDateFormats) {
			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(dateFormat).withZone(zoneId);
			try {
				// A date-only string becomes the zone's start of day, which is midnight unless a
				// DST gap skips it.
				LocalDate date = LocalDate.parse(dateString, dateFormatter);
				return date.atStartOfDay(zoneId);
			} catch (DateTimeParseException e) {
				parseExceptions.add(e);
			}
		}
		// The collected parse errors are logged only at debug level. The thrown ParseException
		// carries just the input, with error offset -1.
		logger.debug("Unable to parse the date: {}, exceptions: {}", dateString, parseExceptions);
		throw new ParseException("Unable to parse the date: " + dateString, -1);
	}

	/**
	 * <p>The timezone of this method is derived from the TimeZone.getDefault()!</p>
	 *
	 * @param dateString the date string
	 * @return time in milliseconds
	 * @throws ParseException - if it cannot parse the timestamp
	 * @see #createTimeInMicros(String)
	 */
	public static long createTimeInMillis(@Nonnull String dateString) throws ParseException {
		Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
		// Parsed at microsecond precision, then truncated to milliseconds.
		return TimeUnit.MICROSECONDS.toMillis(createTimeInMicros(dateString));
	}

	/**
	 * Parses the string in the default time zone.
	 *
	 * @param dateString the string containing the date and optionally the time
	 * @return time
	 * @throws ParseException - if it cannot parse the timestamp
	 */
	@Nonnull
	public static Instant createTime(@Nonnull String dateString) throws ParseException {
		Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
		return createTimeWithZone(dateString, TimeZone.getDefault()).toInstant();
	}

	/**
	 * The timezone of this method is derived from the TimeZone.getDefault()!
	 *
	 * @param dateString the date string
	 * @return time in microseconds
	 * @throws ParseException - if it cannot parse the timestamp
	 */
	public static long createTimeInMicros(@Nonnull String dateString) throws ParseException {
		Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
		return TimeUtils.createMicrosFromZonedDateTime(createTimeWithZone(dateString, TimeZone.getDefault()));
	}

	/**
	 * Returns the UTC time represented as microseconds from epoch.
	 * A short form of the following:
	 *
	 * try {
	 * 		return DateCreator.utc().createTimeInMicros(dateString);
	 * } catch (ParseException e) {
	 * 		throw new IllegalArgumentException(e);
	 * }
	 *
	 * @param dateString the date string in UTC
	 * @return utc time in microseconds
	 * @throws IllegalArgumentException rethrows the original {@link ParseException}
	 */
	public static long createUtcTimeInMicrosUnchecked(@Nonnull String dateString) {
		Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
		try {
			// Goes through a builder without acceptNatural, so "now" is a parse error here.
			return DateCreator.utc().createTimeInMicros(dateString);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * See similar method: {@link #createUtcTimeInMicrosUnchecked}!
	 */
	public static long[] createUtcTimesInMicrosUnchecked(@Nonnull String... dateStrings) {
		try {
			return DateCreator.utc().createTimesInMicros(dateStrings);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Nonnull
	public static Instant createUtcTimeInstantUnchecked(@Nonnull String dateString) {
		Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
		try {
			return DateCreator.utc().createInstant(dateString);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * This is shortened version of the following:
	 *
	 * try {
	 * 		return DateCreator.createTimeWithZone(dateString, CalendarUtils.UTC);
	 * } catch (ParseException e) {
	 * 		throw new IllegalArgumentException(e);
	 * }
	 */
	@Nonnull
	public static ZonedDateTime createUtcZonedDateTimeUnchecked(@Nonnull String dateString) {
		Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
		try {
			return DateCreator.createTimeWithZone(dateString, CalendarUtils.UTC);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Nonnull
	public static Builder utc() {
		// Returns a fresh builder on each call, so acceptNatural on one builder never affects
		// another.
		return new Builder(CalendarUtils.UTC);
	}

	@Nonnull
	public static Builder budapest() {
		return DateCreator.builder("Europe/Budapest");
	}

	@Nonnull
	@VisibleForTesting
	static Builder builder(@Nonnull String timezone) {
		Preconditions2.checkNotBlankWithDefaultMessage(timezone, "timezone");
		// getTimeZone would return a GMT if the timezone is unknown or misspelled
		// but it not throws any kind of Exception.
		// This will help to detect the misspelled zones.
		TimeZone timeZone = TimeZone.getTimeZone(timezone);
		// Only the exact string "GMT" may resolve to the GMT fallback. Any other input that yields
		// GMT with zero offset is rejected.
		if (timeZone.getID().equals(DateCreator.FALLBACK_TIMEZONE)
				&& timeZone.getRawOffset() == 0
				&& !timezone.equals(DateCreator.FALLBACK_TIMEZONE)) {
			throw new IllegalArgumentException("TimeZone not found: " + timezone);
		}
		return new Builder(timeZone);
	}

	public static class Builder {
		@Nonnull
		private final TimeZone timezone;
		/**
		 * False by default. When set, the exact, case-sensitive string "now" skips parsing.
		 */
		private boolean acceptNatural;

		private Builder(@Nonnull TimeZone timezone) {
			this.timezone = Preconditions2.checkNotNullWithDefaultMessage(timezone, "timezone");
		}

		/**
		 * Allows parsing the natural "now" keyword and translates to {@link Instant#now()}.
		 */
		public Builder acceptNatural() {
			this.acceptNatural = true;
			return this;
		}

		@Nonnull
		public TimeZone getTimezone() {
			return timezone;
		}

		public long createTime(@Nonnull String dateString) throws ParseException {
			Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
			// Integer division truncates toward zero, so times before the epoch are not rounded
			// down.
			return createTimeInMicros(dateString) / 1000;
		}

		public long createTimeInMicros(@Nonnull String dateString) throws ParseException {
			Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
			return TimeUtils.createMicrosFromInstant(createInstant(dateString));
		}

		public long[] createTimesInMicros(@Nonnull String... dateStrings) throws ParseException {
			Preconditions2.checkNotEmpty(dateStrings, "dateStrings");
			final String partSeparator = " ";
			final String timeSeparator = ":";
			int length = dateStrings.length;
			long[] ret = new long[length];
			String lastDate = null;
			for (int i = 0; i < length; i++) {
				String dateString = dateStrings[i];
				boolean containsTimePart = dateString.contains(timeSeparator);
				// A string with a colon but no space is treated as time-only and takes the last
				// seen date. For example, with D a date, {"D 10:00", "11:30"} parses the second
				// entry as "D 11:30". A date-only entry replaces the remembered date.
				if (lastDate == null || dateString.contains(partSeparator) || !containsTimePart) {
					// must contain date when first or has a date part
					lastDate = StringUtils.substringBefore(dateString, partSeparator);
					// Rejects a time-only string where a date is required, such as "11:30" as the
					// first entry.
					Preconditions.checkArgument(!containsTimePart || !dateString.equals(lastDate),
							"DateTime string missing date part:", dateString);
				} else {
					// missing date part, prepend last known date
					dateString = lastDate + partSeparator + dateString;
				}
				ret[i] = createTimeInMicros(dateString);
			}
			return ret;
		}

		/**
		 * If there are any ParseExceptions than it will be thrown as RuntimeException.
		 */
		public long createTimeInMicrosUnchecked(@Nonnull String dateString) {
			try {
				return createTimeInMicros(dateString);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Nonnull
		public Instant createInstantUnchecked(@Nonnull String dateString) {
			try {
				return createInstant(dateString);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Nonnull
		public Instant createInstant(@Nonnull String dateString) throws ParseException {
			Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
			// Checked before parsing, so "now" never reaches the formatters and the instant is
			// taken at call time.
			if (acceptNatural && "now".equals(dateString)) {
				return Instant.now();
			}
			return createTimeWithZone(dateString, timezone).toInstant();
		}

		@Nonnull
		public ZonedDateTime createZonedDateTime(@Nonnull String dateString) {
			Preconditions2.checkNotBlankWithDefaultMessage(dateString, "dateString");
			if (acceptNatural && "now".equals(dateString)) {
				// "now" is expressed in this builder's zone.
				return ZonedDateTime.now(timezone.toZoneId());
			}
			try {
				return DateCreator.createTimeWithZone(dateString, timezone);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
