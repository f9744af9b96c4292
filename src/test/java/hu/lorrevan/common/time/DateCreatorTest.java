/*
 * Parses date strings with DateCreator builders bound to Budapest or UTC. The inputs use minute,
 * second, fractional-second and date-only forms, and results are read as micros, millis, Instant
 * and ZonedDateTime. The file also covers list parsing where time-only entries take the last date
 * seen, the "now" keyword once acceptNatural is on, and the static helpers that use the JVM
 * default zone.
 */
package hu.lorrevan.common.time;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateCreatorTest {

    /**
     * Keeps sub-millisecond digits, which the six-digit fraction case needs.
     */
    private static long micros(String instant) {
        Instant parsed = Instant.parse(instant);
        return parsed.getEpochSecond() * 1_000_000L + parsed.getNano() / 1000;
    }

    @Test
    void dateStringsInTheBuildersZone() throws ParseException {
        // Budapest is UTC+2 in July and UTC+1 in January, so local 12:00 is 10:00Z and 11:00Z
        // respectively.
        assertEquals(micros("2024-07-01T10:00:00Z"), DateCreator.budapest().createTimeInMicros("2024-07-01 12:00"));
        assertEquals(micros("2024-01-15T11:00:00Z"), DateCreator.budapest().createTimeInMicros("2024-01-15 12:00:00"));
        // A date alone means local midnight, 23:00Z on the previous day.
        assertEquals(micros("2024-01-14T23:00:00Z"), DateCreator.budapest().createTimeInMicros("2024-01-15"));
        assertEquals(micros("2024-01-15T12:00:00.123456Z"), DateCreator.utc().createTimeInMicros("2024-01-15 12:00:00.123456"));
        assertEquals(micros("2024-01-15T12:00:00.123Z"), DateCreator.createUtcTimeInMicrosUnchecked("2024-01-15 12:00:00.123"));
        assertEquals(Instant.parse("2024-01-15T12:00:00Z").toEpochMilli(), DateCreator.utc().createTime("2024-01-15 12:00"));
        assertEquals(ZoneId.of("Europe/Budapest"), DateCreator.budapest().createZonedDateTime("2024-01-15").getZone());
        assertEquals(Instant.parse("2024-01-15T12:00:00Z"), DateCreator.createUtcTimeInstantUnchecked("2024-01-15 12:00"));
        assertEquals(Instant.parse("2024-01-15T12:00:00Z"), DateCreator.createUtcZonedDateTimeUnchecked("2024-01-15 12:00").toInstant());
        // The ISO "T" separator is not an accepted form.
        assertThrows(ParseException.class, () -> DateCreator.utc().createInstant("2024-01-15T12:00"));
        // The unchecked variants turn parse failures into IllegalArgumentException; "now" fails
        // here because acceptNatural was not called.
        assertThrows(IllegalArgumentException.class, () -> DateCreator.createUtcTimeInMicrosUnchecked("now"));
        assertThrows(IllegalArgumentException.class, () -> DateCreator.builder("Europe/Budapset"));
        assertEquals("GMT", DateCreator.builder("GMT").getTimezone().getID());
    }

    @Test
    void timeOnlyEntriesTakeTheLastDate() {
        // "11:30" takes 2024-01-15 from the first entry, "08:00" takes 2024-01-16, and the
        // date-only entry is UTC midnight.
        assertArrayEquals(new long[] {micros("2024-01-15T10:00:00Z"), micros("2024-01-15T11:30:00Z"), micros("2024-01-16T00:00:00Z"), micros("2024-01-16T08:00:00Z")},
            DateCreator.createUtcTimesInMicrosUnchecked("2024-01-15 10:00", "11:30", "2024-01-16", "08:00"));
        // A time-only entry with no earlier date has no date to take.
        assertThrows(IllegalArgumentException.class, () -> DateCreator.createUtcTimesInMicrosUnchecked("11:30"));
    }

    @Test
    void naturalNowAndTheDefaultZone() throws ParseException {
        Instant before = Instant.now();
        Instant now = DateCreator.utc().acceptNatural().createInstant("now");
        // The parsed "now" must lie between two clock readings taken around the call.
        assertTrue(!now.isBefore(before) && !now.isAfter(Instant.now()));
        assertEquals(ZoneId.of("Europe/Budapest"), DateCreator.budapest().acceptNatural().createZonedDateTime("now").getZone());
        TimeZone timeZone = TimeZone.getDefault();
        // New York is UTC-5 in January, so local 12:00 is 17:00Z; the original default is restored
        // in finally so it does not leak into other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(Instant.parse("2024-01-15T17:00:00Z"), DateCreator.createTime("2024-01-15 12:00"));
            assertEquals(Instant.parse("2024-01-15T17:00:00Z").toEpochMilli(), DateCreator.createTimeInMillis("2024-01-15 12:00"));
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }
}
