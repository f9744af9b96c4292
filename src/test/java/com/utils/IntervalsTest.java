/*
 * Checks IntegerInterval and LongInterval, ranges whose begin may not exceed their end, and
 * LongIntervalCreator, which builds a LongInterval from date-time strings. The interval tests set
 * strict intersection, where touching at one point counts as no overlap, against the inclusive
 * variants. They also cover single-step neighbours that stop at the type limits. The date test
 * sets the default time zone to UTC and restores it in finally, because the strings are parsed in
 * the default zone.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class IntervalsTest {

    @Test
    void integerIntervalsIntersectStrictlyOrInclusively() {
        IntegerInterval a = new IntegerInterval(0, 5);
        assertEquals(new IntegerInterval(3, 5), a.intersect(new IntegerInterval(3, 8)));
        assertEquals(new IntegerInterval(1, 2), new IntegerInterval(1, 2).intersect(a));
        assertEquals(new IntegerInterval(1, 2), a.intersect(new IntegerInterval(1, 2)));
        // [0,5] and [5,8] touch only at 5, so strict intersect gives null. intersectInclusive on
        // the next line returns the single point [5,5].
        assertNull(a.intersect(new IntegerInterval(5, 8)));
        assertEquals(new IntegerInterval(5, 5), a.intersectInclusive(new IntegerInterval(5, 8)));
        assertNull(a.intersectInclusive(new IntegerInterval(6, 8)));
        assertTrue(a.intersects(4, 9));
        assertFalse(a.intersects(5, 9));
        assertEquals(5, a.getLength());
        // plusEps and minusEps move by one but stop at the type limits: MAX_VALUE stays MAX_VALUE,
        // and 5 minus one step is 4.
        assertEquals(Integer.MAX_VALUE, a.plusEps(Integer.MAX_VALUE));
        assertEquals(Integer.MIN_VALUE, a.minusEps(Integer.MIN_VALUE));
        assertEquals(4, a.minusEps(5));
        assertEquals(a.hashCode(), new IntegerInterval(0, 5).hashCode());
        // A begin above the end is rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new IntegerInterval(2, 1));
    }

    @Test
    void longIntervalsContainAndIntersect() {
        LongInterval a = new LongInterval(5L, 10L);
        assertTrue(a.contains(5) && a.contains(10));
        assertFalse(a.contains(11));
        assertTrue(a.containsExclusiveEnd(9));
        assertFalse(a.containsExclusiveEnd(10));
        // A zero-length interval still contains its own point, even when the end is exclusive.
        assertTrue(new LongInterval(7L, 7L).containsExclusiveEnd(7));
        assertTrue(a.intersectsInclusive(new LongInterval(10L, 12L)));
        assertFalse(a.intersects(10, 12));
        assertEquals(new LongInterval(8L, 10L), a.intersect(new LongInterval(8L, 20L)));
        assertEquals(new LongInterval(10L, 10L), a.intersectInclusive(new LongInterval(10L, 20L)));
        assertNull(a.intersect(new LongInterval(10L, 20L)));
        // setEndSafe and setBeginSafe move one bound and drag the other along when the two would
        // cross. Ending [5,10] at 3 gives [3,3]; beginning it at 12 gives [12,12].
        assertEquals(new LongInterval(5L, 12L), a.setEndSafe(12L));
        assertEquals(new LongInterval(3L, 3L), a.setEndSafe(3L));
        assertEquals(new LongInterval(12L, 12L), a.setBeginSafe(12L));
        assertEquals(Long.MAX_VALUE, LongInterval.plusEpsilon(Long.MAX_VALUE));
        // The length of [MIN_VALUE, 1] is 1 − MIN_VALUE, which is above Long.MAX_VALUE, so
        // getLength throws rather than wrapping.
        assertThrows(ArithmeticException.class, () -> new LongInterval(Long.MIN_VALUE, 1L).getLength());
        assertThrows(IllegalArgumentException.class, () -> new LongInterval(2L, 1L));
    }

    @Test
    void intervalsFromDateStringsInTheDefaultZone() throws ParseException {
        TimeZone timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Values are microseconds since the epoch: the two ends differ by 3_600_000_000, one
            // hour. A date given without a time is read as midnight.
            assertEquals(new LongInterval(1_704_067_200_000_000L, 1_704_070_800_000_000L),
                LongIntervalCreator.createInterval("2024-01-01", "2024-01-01 01:00"));
            // The exclusive-end form puts the end one microsecond earlier, so equal start and end
            // strings cannot form an interval and throw.
            assertEquals(new LongInterval(1_704_067_200_000_000L, 1_704_070_799_999_999L),
                LongIntervalCreator.createIntervalExclusiveEnd("2024-01-01 00:00:00", "2024-01-01 01:00:00.000000"));
            assertThrows(IllegalArgumentException.class, () -> LongIntervalCreator.createIntervalExclusiveEnd("2024-01-01", "2024-01-01"));
            assertThrows(ParseException.class, () -> LongIntervalCreator.createInterval("2024-01-01", "tomorrow"));
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }
}
