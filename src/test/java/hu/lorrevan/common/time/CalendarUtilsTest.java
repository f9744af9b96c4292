/*
 * Checks the calendar helpers in Europe/Budapest and UTC. The cases cover day, month and quarter
 * boundaries in millis and micros, the spring clock change, weekday wrapping, durations counted
 * only over days a predicate accepts, and midnight counting between two instants. Expected values
 * are written as UTC instants, so each zone offset shows up in them: Budapest is UTC+2 in August
 * and UTC+1 in winter.
 */
package hu.lorrevan.common.time;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class CalendarUtilsTest {

    /**
     * The zone is built through the helper under test; a misspelled id throws, as the last test
     * checks.
     */
    private static final TimeZone BUDAPEST = CalendarUtils.createTimeZone("Europe/Budapest");

    /**
     * Converts through milliseconds, which is enough for these whole-second instants.
     */
    private static long micros(String instant) {
        return Instant.parse(instant).toEpochMilli() * 1000L;
    }

    private static Date date(String instant) {
        return Date.from(Instant.parse(instant));
    }

    @Test
    void dayMonthAndQuarterBoundariesInAZone() {
        Date afternoon = date("2024-08-15T11:30:00Z");
        // 11:30Z is 13:30 in Budapest, so the local midnights around it are 22:00Z on the 14th and
        // 22:00Z on the 15th.
        assertEquals(Instant.parse("2024-08-14T22:00:00Z").toEpochMilli(), CalendarUtils.getLastMidnightInMillisec(afternoon, BUDAPEST));
        assertEquals(Instant.parse("2024-08-15T22:00:00Z").toEpochMilli(), CalendarUtils.getNextMidnightInMillisec(afternoon, BUDAPEST));
        // Time since local midnight: 13 h 30 min, expressed in milliseconds.
        assertEquals(13 * 3_600_000L + 1_800_000L, CalendarUtils.getTodayInMillisec(afternoon, BUDAPEST));
        long micros = micros("2024-08-15T11:30:00Z");
        assertEquals(micros("2024-08-14T22:00:00Z"), CalendarUtils.getLastMidnightInMicros(micros, BUDAPEST));
        // In UTC the boundaries are plain UTC midnights.
        assertEquals(micros("2024-08-15T00:00:00Z"), CalendarUtils.getLastMidnightInMicros(micros, CalendarUtils.UTC));
        assertEquals(micros("2024-08-16T00:00:00Z"), CalendarUtils.getNextMidnightInMicros(micros, CalendarUtils.UTC));
        // 1 August local time is 31 July 22:00Z.
        assertEquals(micros("2024-07-31T22:00:00Z"), CalendarUtils.getFirstMidnightInMonthInMicros(micros, BUDAPEST));
        assertEquals(micros("2024-08-31T22:00:00Z"), CalendarUtils.getFirstMidnightInNextMonthInMicros(micros, BUDAPEST));
        // The quarter containing August starts on 1 July local, which is 30 June 22:00Z; the next
        // one starts on 1 October local, 30 September 22:00Z.
        assertEquals(micros("2024-06-30T22:00:00Z"), CalendarUtils.getFirstMidnightInQuarterInMicros(micros, BUDAPEST));
        assertEquals(micros("2024-09-30T22:00:00Z"), CalendarUtils.getFirstMidnightInNextQuarterInMicros(micros, BUDAPEST));
        // The last quarter rolls over into the next year.
        assertEquals(micros("2025-01-01T00:00:00Z"), CalendarUtils.getFirstMidnightInNextQuarterInMicros(micros("2024-12-31T23:00:00Z"), CalendarUtils.UTC));
        // 00:59Z on 31 March is 01:59 local; one minute later the clocks jump from 02:00 to 03:00,
        // and the result is the instant 01:00Z.
        assertEquals(date("2024-03-31T01:00:00Z"), CalendarUtils.getDatePlusOneMinute(date("2024-03-31T00:59:00Z"), BUDAPEST));
        // 30 March 23:00Z is local midnight of 31 March, and that day has only 23 hours because of
        // the clock change.
        assertEquals(23 * 3_600_000L, CalendarUtils.getNextMidnightInMillisec(date("2024-03-30T23:00:00Z"), BUDAPEST)
            - CalendarUtils.getLastMidnightInMillisec(date("2024-03-30T23:00:00Z"), BUDAPEST));
        // The next midnight after a date this close to Long.MAX_VALUE milliseconds cannot be
        // represented.
        assertThrows(IllegalArgumentException.class, () -> CalendarUtils.getNextMidnightInMillisec(new Date(Long.MAX_VALUE - 1000), CalendarUtils.UTC));
    }

    @Test
    void weekDaysAndFilteredDurations() {
        // Calendar day constants run from SUNDAY = 1 to SATURDAY = 7, so Saturday wraps to Sunday
        // and 0 is rejected.
        assertEquals(Calendar.SUNDAY, CalendarUtils.increaseDay(Calendar.SATURDAY));
        assertThrows(IllegalArgumentException.class, () -> CalendarUtils.increaseDay(0));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, CalendarUtils.getAllDaysOfWeek());

        Calendar fridayEvening = new GregorianCalendar(CalendarUtils.UTC);
        fridayEvening.setTime(date("2024-08-16T18:00:00Z"));
        assertTrue(CalendarUtils.isWorkday(fridayEvening));
        long thirtyHours = 30 * 3_600_000L;
        // Clones are passed so each call starts at Friday 18:00 whatever it does to its argument.
        // Over 30 hours, Friday's remaining 6 hours count and the weekend hours are filtered out.
        assertEquals(6 * 3_600_000L, CalendarUtils.getFilteredDurationDays((Calendar) fridayEvening.clone(), thirtyHours, CalendarUtils::isWorkday));
        // Only Friday passes the filter, so one distinct day is counted.
        assertEquals(1, CalendarUtils.getNumberOfDistinctDays((Calendar) fridayEvening.clone(), thirtyHours, CalendarUtils::isWorkday));
        // 72 hours from Friday 18:00 end on Monday 18:00 and touch Friday, Saturday, Sunday and
        // Monday, so 4 - 1 = 3.
        assertEquals(3, CalendarUtils.getNumberOfDistinctDays((Calendar) fridayEvening.clone(), 3 * 24 * 3_600_000L, c -> true) - 1);
        Calendar saturday = (Calendar) fridayEvening.clone();
        saturday.add(Calendar.DATE, 1);
        assertFalse(CalendarUtils.isWorkday(saturday));
        // Truncates to 00:00 in the calendar's own zone, here UTC.
        CalendarUtils.floorDay(saturday);
        assertEquals(date("2024-08-17T00:00:00Z"), saturday.getTime());
    }

    @Test
    void midnightCountsAndStrictZones() {
        // Argument order does not matter, an end exactly at midnight counts that midnight, and a
        // start exactly at midnight does not.
        assertEquals(1, CalendarUtils.midnightCount(micros("2024-08-15T23:00:00Z"), micros("2024-08-16T01:00:00Z")));
        assertEquals(1, CalendarUtils.midnightCount(micros("2024-08-16T01:00:00Z"), micros("2024-08-15T23:00:00Z")));
        assertEquals(1, CalendarUtils.midnightCount(micros("2024-08-15T10:00:00Z"), micros("2024-08-16T00:00:00Z")));
        assertEquals(0, CalendarUtils.midnightCount(micros("2024-08-16T00:00:00Z"), micros("2024-08-16T10:00:00Z")));
        // The 16th, 17th and 18th are crossed, giving 3.
        assertEquals(3, CalendarUtils.midnightCount(micros("2024-08-15T10:00:00Z"), micros("2024-08-18T11:00:00Z")));
        // A misspelled id throws, where TimeZone.getTimeZone would quietly return GMT; null gives
        // the default zone.
        assertThrows(RuntimeException.class, () -> CalendarUtils.createTimeZone("Europe/Budapset"));
        assertEquals(TimeZone.getDefault(), CalendarUtils.createTimeZone(null));
    }
}
