/*
 * Converts between java.time local values and java.util.Date under a Budapest default zone, which
 * is set before each test and restored after it. The tests check that the summer and winter
 * offsets each apply, along with text formatting, copying, and yyyymmdd numbers in Central
 * European summer time.
 */
package hu.lorrevan.common.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DateUtils2Test {

    /**
     * Captured when the test instance is created, before budapest() runs, so restore puts back the
     * original default.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @BeforeEach
    void budapest() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
    }

    @AfterEach
    void restore() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    void localDatesAndTimesUseTheOffsetValidAtThem() {
        assertEquals(Instant.parse("2024-07-01T10:00:00Z"), DateUtils2.fromLocalDateTime(LocalDateTime.parse("2024-07-01T12:00")).toInstant());
        assertEquals(Instant.parse("2024-01-15T11:00:00Z"), DateUtils2.fromLocalDateTime(LocalDateTime.parse("2024-01-15T12:00")).toInstant());
        // A local date means its local midnight, which is 22:00Z the day before in summer.
        assertEquals(Instant.parse("2024-06-30T22:00:00Z"), DateUtils2.fromLocalDate(LocalDate.parse("2024-07-01")).toInstant());
        assertEquals(LocalDate.parse("2024-07-01"), DateUtils2.toLocalDate(DateUtils2.fromLocalDate(LocalDate.parse("2024-07-01"))));
    }

    @Test
    void textCopiesAndCetDays() {
        java.util.Date date = DateUtils2.fromLocalDateTime(LocalDateTime.parse("2024-07-01T23:30"));
        // Formats in the default zone, so the local 23:30 is shown.
        assertEquals("2024-07-01 23:30:00", DateUtils2.getLongStringValue(date));
        assertEquals(date, DateUtils2.copy(date));
        assertEquals(20240701, DateUtils2.toYYYYMMDDInCEST(date));
        // 22:30Z is 00:30 the next day in CEST, giving 20240702.
        assertEquals(20240702, DateUtils2.toYYYYMMDDInCEST(java.util.Date.from(Instant.parse("2024-07-01T22:30:00Z"))));
        assertEquals(null, DateUtils2.fromLocalDate(null));
    }
}
