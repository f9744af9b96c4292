/*
 * Exercises the default methods of TimeInterval through a minimal record that supplies only its
 * endpoints and a copy method, and tests the time-ordering comparators of TimeBasedSample.
 * Intervals are closed and measured in microseconds: [10,20] includes both 10 and 20, so intervals
 * that touch intersect inclusively, and adjacency means the next start is exactly one microsecond
 * after the previous end. The tests cover relations, set-like operations, merging, and conversions
 * to durations, ranges and zoned days.
 */
package com.lorrevan.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Range;
import com.utils.LongInterval;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimeIntervalTest {

    /** The callers' side: an implementation of TimeInterval. */
    record Span(long fromMicros, long toMicros) implements TimeInterval<Span> {
        /**
         * withFromToMicros is the only method implemented, and the default methods build their
         * results through it. That is why the results can be compared as records, field by field.
         */
        @Override
        public Span withFromToMicros(long newFromMicros, long newToMicros) {
            return new Span(newFromMicros, newToMicros);
        }
    }

    /**
     * One hour in microseconds: 3,600 s times 1,000,000.
     */
    private static final long HOUR = 3_600_000_000L;

    @Test
    void samplesSortByTime() {
        // -1,500,000 µs later reads as -1 s and -1500 ms, so the seconds value is truncated toward
        // zero, not floored to -2.
        List<TimeBasedSample> samples = new ArrayList<>(List.of(new BasicTimeBasedSample(3), new BasicTimeBasedSample(-1_500_000), new BasicTimeBasedSample(2)));
        // comparator(false) sorts ascending by timeMicros, and REVERSED_COMPARATOR puts the latest
        // sample first.
        samples.sort(TimeBasedSample.comparator(false));
        assertEquals(List.of(-1_500_000L, 2L, 3L), samples.stream().map(TimeBasedSample::timeMicros).toList());
        samples.sort(TimeBasedSample.REVERSED_COMPARATOR);
        assertEquals(3L, samples.getFirst().timeMicros());
        assertEquals(-1, samples.getLast().timeSeconds());
        assertEquals(-1500, samples.getLast().timeMillis());
    }

    @Test
    void relationsOfClosedIntervals() {
        Span span = new Span(10, 20);
        // relate on [10,20] gives BEFORE for [0,9] and OVERLAPS for [0,10], which touches only at
        // 10. It gives INCLUDES for an equal span, CONTAINED for the surrounding [5,25], and AFTER
        // for [21,30].
        assertEquals(IntervalRelation.BEFORE, span.relate(new Span(0, 9)));
        assertEquals(IntervalRelation.OVERLAPS, span.relate(new Span(0, 10)));
        assertEquals(IntervalRelation.INCLUDES, span.relate(new Span(10, 20)));
        assertEquals(IntervalRelation.CONTAINED, span.relate(new Span(5, 25)));
        assertEquals(IntervalRelation.AFTER, span.relate(new Span(21, 30)));
        // A single microsecond or an Instant is related as a point. 20 is the inclusive end, and
        // the epoch, micro 0, lies below 10 and gives BEFORE.
        assertEquals(IntervalRelation.INCLUDES, span.relate(20));
        assertEquals(IntervalRelation.BEFORE, span.relate(Instant.EPOCH));
        assertTrue(span.includes(new BasicTimeBasedSample(10)));
        // Instant.ofEpochSecond(0, 20_000) is 20,000 ns, which is 20 µs, the span's closed end.
        assertTrue(span.includesInstant(Instant.ofEpochSecond(0, 20_000)));
        // [20,30] shares only the point 20: intersects counts that point, intersectsExclusive does
        // not.
        assertTrue(span.intersects(new Span(20, 30)));
        assertFalse(span.intersectsExclusive(new Span(20, 30)));
        // Exact adjacency means a step of one microsecond: 21 follows 20, and 9 precedes 10.
        // Against an interval ending at Long.MAX_VALUE, startsExactlyAfter returns false.
        assertTrue(new Span(21, 30).startsExactlyAfter(span));
        assertTrue(new Span(0, 9).endsExactlyBefore(span));
        assertFalse(span.startsExactlyAfter(new Span(0, Long.MAX_VALUE)));
        assertTrue(new Span(Long.MIN_VALUE, Long.MAX_VALUE).isInfinite());
        // With equal starts, compareTo orders [10,20] before [10,21], so the end breaks the tie.
        // intervalEquals compares the two endpoints.
        assertTrue(span.compareTo(new Span(10, 21)) < 0 && span.intervalEquals(new Span(10, 20)));
    }

    @Test
    void intersectionUnionSpanAndContraction() {
        Span span = new Span(10, 20);
        // intersect returns the common part, here the single point [20,20], and returns empty once
        // no microsecond is shared.
        assertEquals(Optional.of(new Span(20, 20)), span.intersect(new Span(20, 30)));
        assertEquals(Optional.empty(), span.intersect(new Span(21, 30)));
        // union of [10,20] and [21,30] is empty even though only one step separates 20 from 21. It
        // succeeds here because [5,30] covers the span.
        assertEquals(Optional.of(new Span(5, 30)), span.union(new Span(5, 30)));
        assertEquals(Optional.empty(), span.union(new Span(21, 30)));
        // spanWith bridges gaps: [10,20], [30,40] and [0,1] give [0,40]. spanIntervals does the
        // same over a list and throws IllegalArgumentException for an empty list.
        assertEquals(new Span(0, 40), span.spanWith(new Span(30, 40)).spanWith(Optional.of(new Span(0, 1))));
        assertEquals(new Span(0, 40), TimeInterval.spanIntervals(List.of(span, new Span(30, 40), new Span(0, 1))));
        assertThrows(IllegalArgumentException.class, () -> TimeInterval.spanIntervals(List.of()));
        // extendStart takes the other interval's start and extendEnd takes its end, keeping this
        // span's other endpoint: [5,6] yields [5,20], and [5,25] yields [10,25].
        assertEquals(new Span(5, 20), span.extendStart(new Span(5, 6)));
        assertEquals(new Span(10, 25), span.extendEnd(new Span(5, 25)));
        // contractStart(20) leaves the point [20,20], while 21 passes the end and gives empty.
        // contractEnd(Instant.EPOCH), at micro 0, falls before the start and is empty as well.
        assertEquals(Optional.of(new Span(20, 20)), span.contractStart(20));
        assertEquals(Optional.empty(), span.contractStart(21));
        assertEquals(Optional.of(new Span(10, 15)), span.contractEnd(15));
        assertEquals(Optional.empty(), span.contractEnd(Instant.EPOCH));
        // The unsorted input is merged in time order. [0,9] and [10,20] join because 10 follows 9,
        // and [15,16] is absorbed. [22,30] stays separate because of the gap at 21.
        assertEquals(List.of(new Span(0, 20), new Span(22, 30)),
            TimeInterval.mergeContinuousIntervals(List.of(new Span(22, 30), span, new Span(0, 9), new Span(15, 16))));
        assertEquals(List.of(span), TimeInterval.mergeContinuousIntervals(List.of(span)));
    }

    @Test
    void durationsConversionsAndDayBoundaries() {
        // durationMicros counts both closed ends, so [0,999] lasts 1000 µs, which is 1 ms.
        // asDuration is end minus start, 999 µs, which equals 999,000 ns.
        Span span = new Span(0, 999);
        assertEquals(1000, span.durationMicros());
        assertEquals(1, span.durationMillis());
        assertEquals(Duration.ofNanos(999_000), span.asDuration());
        assertEquals(Range.closed(0L, 999L), span.asLongRange());
        assertEquals(new LongInterval(0L, 999L), span.asLongInterval());
        // Over the full long range, durationMicros overflows and throws ArithmeticException, while
        // clampedDurationMicros caps the result at Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, new Span(Long.MIN_VALUE, Long.MAX_VALUE).clampedDurationMicros());
        assertThrows(ArithmeticException.class, () -> new Span(Long.MIN_VALUE, Long.MAX_VALUE).durationMicros());
        // withFromToMillis multiplies by 1000, and fromMillis truncates -1500 µs to -1 ms.
        assertEquals(new Span(2000, 3000), span.withFromToMillis(2, 3));
        assertEquals(-1, new Span(-1500, 0).fromMillis());
        // 10 h to 14 h UTC on the epoch day. Expanding to whole days in UTC gives [0, 24 h - 1
        // µs]. Budapest is one hour ahead of UTC on that day, so its local day begins at -1 h in
        // UTC micros.
        Span day = new Span(10 * HOUR, 14 * HOUR);
        assertEquals(new Span(0, 24 * HOUR - 1), day.expandToDayBoundaries(TimeZone.getTimeZone("UTC")));
        assertEquals(new Span(-HOUR, 23 * HOUR - 1), day.expandToDayBoundaries(TimeZone.getTimeZone("Europe/Budapest")));
        // toZonedDateTimeUtc reads the end, 14 h, while fromSeconds reads the start: 10 h is
        // 36,000 s.
        assertEquals(14, day.toZonedDateTimeUtc().getHour());
        assertEquals(36_000, day.fromSeconds());
    }
}
