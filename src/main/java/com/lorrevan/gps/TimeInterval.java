package com.lorrevan.gps;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.utils.LongInterval;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.common.time.TimeUtils;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

/**
 * Both limits are inclusive: includesMicros uses <= at both ends, durationMicros adds 1, and
 * asLongRange is closed. E is the implementing type, so withFromToMicros and the methods built on
 * it return that type.
 */
public interface TimeInterval<E extends TimeInterval<E>> extends Serializable, Comparable<TimeInterval<?>> {

    //-------------------- ABSTRACT METHODS

    Instant EARLIEST_INSTANT = Instant.ofEpochSecond(-9223372036855L, 224192000);

    /**
     * Returns the start time.
     *
     * @return the start time.
     */
    long fromMicros();

    /**
     * Returns the end time.
     *
     * @return the end time.
     */
    long toMicros();

    /**
     * Returns a copy of this interval with the specified limits.
     *
     * @param newFromMicros the start of the new interval
     * @param newToMicros   the end of the new interval
     * @return the new TimeInterval object
     */
    E withFromToMicros(final long newFromMicros, final long newToMicros);

    //-------------------- DEFAULT METHODS

    /**
     * Returns a copy of this interval with the specified limits.
     *
     * @param newFromMillis the start of the new interval
     * @param newToMillis   the end of the new interval
     * @return the new TimeInterval object
     */
    default E withFromToMillis(final long newFromMillis, final long newToMillis) {
        // The multiplication is unchecked: millis beyond about ±9.2e15 wrap around rather than
        // throw.
        return withFromToMicros(newFromMillis * 1000, newToMillis * 1000);
    }

    /**
     * Returns the start time in milliseconds.
     *
     * @return the start time in milliseconds.
     */
    @JsonIgnore
    default long fromMillis() {
        // Truncates toward zero: -1_500 micros gives -1 ms.
        return fromMicros() / 1000;
    }

    /**
     * Returns the end time in milliseconds.
     *
     * @return the end time in milliseconds.
     */
    @JsonIgnore
    default long toMillis() {
        return toMicros() / 1000;
    }

    /**
     * Returns the start time in seconds.
     *
     * @return the start time in seconds.
     */
    @JsonIgnore
    default long fromSeconds() {
        // 1000_000 is one million micros per second; it truncates toward zero.
        return fromMicros() / 1000_000;
    }

    /**
     * Returns the end time in seconds.
     *
     * @return the end time in seconds.
     */
    @JsonIgnore
    default long toSeconds() {
        return toMicros() / 1000_000;
    }

    /**
     * Tells whether the given {@link TimeInterval} is fully contained by this interval.
     *
     * @param timeInterval the possibly contained {@link TimeInterval}
     * @return is the given interval is contained within this interval
     */
    default boolean includes(@Nonnull final TimeInterval<?> timeInterval) {
        Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        // Both ends are inclusive, so an interval includes itself.
        return timeInterval.fromMicros() >= fromMicros() && timeInterval.toMicros() <= toMicros();
    }

    /**
     * Tells whether the given {@link TimeBasedSample} is fully contained by this interval.
     *
     * @param sample the possibly contained {@link TimeBasedSample}
     * @return is the given interval is contained within this interval
     */
    default boolean includes(@Nonnull final TimeBasedSample sample) {
        Preconditions2.checkNotNullWithDefaultMessage(sample, "sample");
        return includesMicros(sample.timeMicros());
    }

    /**
     * Tells whether the given time is fully contained by this interval.
     *
     * @param timeMicros the possibly contained time
     * @return is the given interval is contained within this interval
     */
    default boolean includesMicros(final long timeMicros) {
        return timeMicros >= fromMicros() && timeMicros <= toMicros();
    }

    /**
     * Tells whether the given time is fully contained by this interval.
     *
     * @param time the possibly contained {@link Instant}
     * @return is the given interval is contained within this interval
     */
    default boolean includesInstant(@Nonnull final Instant time) {
        Preconditions2.checkNotNullWithDefaultMessage(time, "time");
        // Inclusive at both ends, matching includesMicros.
        return !time.isBefore(fromInstant()) && !time.isAfter(toInstant());
    }

    /**
     * Tells how this interval relates to the other interval.
     * NOTE: Being the other equals to the start or the end is also considered as inclusion, since that makes more sense
     * in this case.
     *
     * @param timeMicros the time embedded into an interval with no time at all
     * @return the topological relation state that classifies the relation between this and the other time interval
     */
    default IntervalRelation relate(final long timeMicros) {
        // A point never yields OVERLAPS or CONTAINED; a point equal to from or to gives INCLUDES.
        if (timeMicros < fromMicros()) {
            return IntervalRelation.BEFORE;
        } else {
            if (toMicros() < timeMicros) {
                return IntervalRelation.AFTER;
            } else {
                return IntervalRelation.INCLUDES;
            }
        }
    }

    /**
     * Tells how this interval relates to the other interval.
     * NOTE: Being the other equals to the start or the end is also considered as inclusion, since that makes more sense
     * in this case.
     *
     * @param time the other time interval
     * @return the topological relation state that classifies the relation between this and the other time interval
     */
    default IntervalRelation relate(@Nonnull final Instant time) {
        Preconditions2.checkNotNullWithDefaultMessage(time, "time");
        if (time.isBefore(fromInstant())) {
            return IntervalRelation.BEFORE;
        } else {
            if (time.isAfter(toInstant())) {
                return IntervalRelation.AFTER;
            } else {
                return IntervalRelation.INCLUDES;
            }
        }
    }

    /**
     * Tells how this interval relates to the other interval
     *
     * @param timeInterval the other time interval
     * @return the topological relation state that classifies the relation between this and the other time interval
     */
    default IntervalRelation relate(@Nonnull final TimeInterval<?> timeInterval) {
        Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        // Disjoint cases are tested first. An interval that only touches an endpoint, e.g.
        // other.to == from, is not BEFORE. INCLUDES is tested before CONTAINED, so equal limits
        // give INCLUDES.
        if (timeInterval.toMicros() < fromMicros()) {
            return IntervalRelation.BEFORE;
        } else {
            if (toMicros() < timeInterval.fromMicros()) {
                return IntervalRelation.AFTER;
            } else {
                if (includes(timeInterval)) {
                    return IntervalRelation.INCLUDES;
                } else {
                    if (timeInterval.includes(this)) {
                        return IntervalRelation.CONTAINED;
                    } else {
                        return IntervalRelation.OVERLAPS;
                    }
                }
            }
        }
    }

    /**
     * Tells whether the given interval has the same start and end time.
     *
     * @param timeInterval the {@link TimeInterval} to be compared to
     * @return whether the limits are equal
     */
    default boolean intervalEquals(@Nonnull final TimeInterval<?> timeInterval) {
        Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        // Compares only the two limits, whatever the implementation's equals also looks at.
        return timeInterval.fromMicros() == fromMicros() && timeInterval.toMicros() == toMicros();
    }

    /**
     * Returns the value of the microseconds at the midnight before the interval's starting time.
     *
     * @return the             number of microseconds representing the midnight before the start time
     * @param timezone representing the timezone for which the beginning of the day should be considered.
     */
    default long getMicrosAtMidnightBefore(@Nonnull final TimeZone timezone) {
        // Truncation to whole days happens in the given zone. The result is whole seconds scaled
        // to micros, with an unchecked multiply.
        return ZonedDateTime.ofInstant(fromInstant(), timezone.toZoneId())
                .truncatedTo(ChronoUnit.DAYS).toEpochSecond() * 1_000_000;
    }

    /**
     * Returns the value of the microseconds at the midnight after the interval's end time.
     *
     * @return the             number of microseconds representing the midnight after the end time
     * @param timezone representing the timezone for which the end of the day should be considered.
     */
    default long getMicrosAtMidnightAfter(@Nonnull final TimeZone timezone) {
        // Adding a day before truncating gives the midnight strictly after the end. An end at
        // exactly 00:00 of day D gives 00:00 of D+1.
        return ZonedDateTime.ofInstant(toInstant(), timezone.toZoneId()).plusDays(1)
                .truncatedTo(ChronoUnit.DAYS).toEpochSecond() * 1_000_000;
    }


    //-------------------------------- Intersection, Union
    /**
     * Tells whether this interval and the given one intersect.
     *
     * @param other the other interval
     * @return whether the two intervals have at least one common point
     */
    default boolean intersects(@Nonnull final TimeInterval<?> other) {
        Preconditions2.checkNotNullWithDefaultMessage(other, "other");
        final long thisFrom = fromMicros();
        final long otherFrom = other.fromMicros();
        final long thisTo = toMicros();
        final long otherTo = other.toMicros();
        // The limits are closed, so sharing a single point counts: [0,5] and [5,9] intersect.
        return thisFrom <= otherTo && otherFrom <= thisTo;
    }

    /**
     * Tells whether the given {@link TimeInterval} intersects exclusively this interval. The interval
     * intersects this one exclusively if and only if there exists a micros interval which is contained by both
     * interval
     * operands.
     *
     * @param timeInterval the exclusively intersected interval
     * @return whether this {@link TimeInterval} exclusively intersects the given one
     * @deprecated please use intersects.
     */
    @Deprecated
    default boolean intersectsExclusive(@Nonnull final TimeInterval<?> timeInterval) {
        Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        final long fromMicros = fromMicros();
        final long toMicros = toMicros();
        // A single-point interval never intersects exclusively, not even with itself.
        if (fromMicros == toMicros) {
            return false;
        }
        final long otherToMicros = timeInterval.toMicros();
        final long otherFromMicros = timeInterval.fromMicros();
        if (otherFromMicros == otherToMicros) {
            return false;
        }
        // if the other interval starts exactly when this ends, that is not an intersection.
        //
        // this case is false:
        //    |-----------|
        //                |------------------------|
        //
        // this case is true:
        //    |-----------|
        //              |-------------------|
        return fromMicros < otherToMicros && toMicros > otherFromMicros;
    }

    /**
     * Returns whether this is an infinite interval.
     *
     * @return whether this is an infinite interval
     */
    @JsonIgnore
    default boolean isInfinite() {
        // Only the full long range counts; an interval open on one side only is not infinite.
        return fromMicros() == Long.MIN_VALUE && toMicros() == Long.MAX_VALUE;
    }

    //Conversions
    /**
     * Returns this as a guava Range.
     *
     * @return the interval as guava Range.
     */
    default Range<Long> asLongRange() {
        return Range.closed(fromMicros(), toMicros());
    }

    /**
     * Returns this as a {@link LongInterval}.
     *
     * @return the interval as {@link LongInterval}.
     */
    default LongInterval asLongInterval() {
        return new LongInterval(fromMicros(), toMicros());
    }

    @Nonnull
    @JsonIgnore
    default Instant fromInstant() {
        return TimeUtils.createInstantFromMicros(fromMicros());
    }

    @Nonnull
    @JsonIgnore
    default Instant toInstant() {
        return TimeUtils.createInstantFromMicros(toMicros());
    }

    @JsonIgnore
    default ZonedDateTime fromZonedDateTimeUtc() {
        return TimeUtils.createInstantFromMicros(fromMicros()).atZone(ZoneOffset.UTC);
    }

    @JsonIgnore
    default ZonedDateTime toZonedDateTimeUtc() {
        return TimeUtils.createInstantFromMicros(toMicros()).atZone(ZoneOffset.UTC);
    }


    /**
     * Returns the duration of this time interval.
     *
     * @return the duration of this
     */
    default Duration asDuration() {
        final Instant begin = fromInstant();
        final Instant end = toInstant();
        // This is the plain difference of the limits. [0,999] gives 999 µs here but 1000 from
        // durationMicros.
        return Duration.between(begin, end);
    }

    /**
     * Returns the duration of this interval in micros.
     *
     * @return the duration of the interval in micros.
     */
    @JsonIgnore
    default long durationMicros() {
        // Plus one because both ends are inclusive, so [0,0] lasts 1 µs. It throws
        // ArithmeticException on overflow, e.g. for an infinite interval.
        return Math.addExact(Math.subtractExact(toMicros(), fromMicros()), 1L);
    }

    /**
     * Returns the duration of this interval in millis.
     *
     * @return the duration of the interval in millis.
     */
    @JsonIgnore
    default long durationMillis() {
        // Truncates: a duration of 1_999 µs gives 1 ms.
        return durationMicros() / 1_000;
    }

    /**
     * Calculates the duration of this interval in microseconds, bounded by the long value limits
     * to prevent overflowing.
     *
     * @return duration of this {@link TimeInterval}
     */
    @JsonIgnore
    default long clampedDurationMicros() {
        // Uses Math2's bounded helpers in place of the exact arithmetic of durationMicros.
        return Math2.boundedIncrement(Math2.boundedSubtractProbablyDoesNotOverflow(toMicros(), fromMicros()));
    }

    /**
     * Tells whether this time interval starts exactly after the given one.
     *
     * @param timeInterval the other interval
     * @return starts one microsecond after the other
     */
    default boolean startsExactlyAfter(@Nonnull final TimeInterval<?> timeInterval) {
        Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        final long intervalToMicros = timeInterval.toMicros();
        // there is nothing that comes after
        if (intervalToMicros == Long.MAX_VALUE) {
            return false;
        }
        // Cannot overflow here: Long.MAX_VALUE was handled above.
        final long firstMicrosAfterInterval = Math.addExact(intervalToMicros, 1L);
        return this.fromMicros() == firstMicrosAfterInterval;
    }

    /**
     * Tells whether this time interval ends exactly before the given one.
     *
     * @param timeInterval the given interval
     * @return true is this interval ends exactly one microsecond before the given one
     */
    default boolean endsExactlyBefore(@Nonnull final TimeInterval<?> timeInterval) {
        Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        final long intervalFromMicros = timeInterval.fromMicros();
        // there is nothing that comes before
        if (intervalFromMicros == Long.MIN_VALUE) {
            return false;
        }
        // Cannot overflow here: Long.MIN_VALUE was handled above.
        final long lastMicrosBeforeInterval = Math.subtractExact(intervalFromMicros, 1L);
        return this.toMicros() == lastMicrosBeforeInterval;
    }

    /**
     * This method expands a given {@link TimeInterval} to the day boundaries of the interval given a timezone
     * object.
     *
     * @param timezone representing the timezone for which the end of the day should be considered.
     * @return the {@link TimeInterval} with altered start and end times
     */

    @CheckReturnValue
    default E expandToDayBoundaries(@Nonnull final TimeZone timezone) {
        // min and max keep a limit already outside the midnights. The -1 makes the end the last
        // microsecond of the day: in UTC, [D 10:00, D 14:00] becomes [D 00:00:00.000000, D
        // 23:59:59.999999].
        final long newFromMicros = Math.min(getMicrosAtMidnightBefore(timezone), fromMicros());
        final long newToMicros = Math.max(getMicrosAtMidnightAfter(timezone) - 1, toMicros());
        return withFromToMicros(newFromMicros, newToMicros);
    }

    /**
     * Calculates the smallest possible time interval which contains this and the input one also.
     *
     * @param interval the interval that needs containing
     * @return the new {@link TimeInterval} object
     */
    @CheckReturnValue
    default E spanWith(@Nonnull final TimeInterval<?> interval) {
        Preconditions2.checkNotNullWithDefaultMessage(interval, "interval");
        // The result also covers any gap between two disjoint intervals.
        return withFromToMicros(Math.min(fromMicros(), interval.fromMicros()),
                Math.max(toMicros(), interval.toMicros()));
    }

    /**
     * Takes the span of a list of time intervals.
     *
     * @param intervals the time intervals
     * @return the spanning time interval
     */
    @CheckReturnValue
    static TimeInterval<?> spanIntervals(@Nonnull final List<TimeInterval<?>> intervals) {
        // An empty list is rejected. A null element throws with the whole list in the message.
        Preconditions2.checkNotEmpty(intervals, "intervals");
        TimeInterval<?> result = null;
        for (final TimeInterval<?> interval : intervals) {
            Preconditions.checkNotNull(interval, "interval cannot be null: %s", intervals);
            if (result == null) {
                // With one element, that element itself is returned.
                result = interval;
                continue;
            }
            result = result.spanWith(interval);
        }
        // Never null: the list is not empty and contains no null elements.
        return result;
    }

    /**
     * Returns the same interval with the start time set to the lower of the "from" micros of this and the other interval.
     *
     * @param interval the interval from which the start time is retrieved
     * @return the extended interval
     */
    @CheckReturnValue
    default E extendStart(@Nonnull final TimeInterval<?> interval) {
        Preconditions2.checkNotNullWithDefaultMessage(interval, "interval");
        return withFromToMicros(Math.min(fromMicros(), interval.fromMicros()), toMicros());
    }

    /**
     * Returns the same interval with the end time set to the bigger of the "to" micros of this and the other interval.
     *
     * @param interval the interval from which the end time is retrieved
     * @return the extended interval
     */
    @CheckReturnValue
    default E extendEnd(@Nonnull final TimeInterval<?> interval) {
        Preconditions2.checkNotNullWithDefaultMessage(interval, "interval");
        return withFromToMicros(fromMicros(), Math.max(toMicros(), interval.toMicros()));
    }

    /**
     * Returns the same time interval contracted to a new start time. The new start time is the biggest value
     * between the old start and the timeMicros argument. The returning an empty Optional means that an interval is not
     * possible to construct. An invalid {@link TimeInterval} e.g has start time bigger than the end time.
     *
     * @param timeMicros - the time in micros
     * @return Optional of the modified interval or empty Optional if cannot be modified.
     */
    @CheckReturnValue
    default Optional<E> contractStart(final long timeMicros) {
        final long newFromMicros = Math.max(fromMicros(), timeMicros);
        // Empty when timeMicros lies past the end. timeMicros equal to the end gives a
        // single-point interval.
        if (newFromMicros > toMicros()) {
            return Optional.empty();
        }
        return Optional.of(withFromToMicros(newFromMicros, toMicros()));
    }

    /**
     * Returns the same time interval contracted to a new end time. The new end time is the smallest value
     * between the old end time and the timeMicros argument. The returning an empty Optional means that an interval is
     * not possible to construct. An invalid {@link TimeInterval} e.g has start time bigger than the end time.
     *
     * @param timeMicros - the time in micros
     * @return Optional of the modified interval or empty Optional if cannot be modified.
     */
    @CheckReturnValue
    default Optional<E> contractEnd(final long timeMicros) {
        final long newToMicros = Math.min(toMicros(), timeMicros);
        // Empty when timeMicros lies before the start. timeMicros equal to the start gives a
        // single-point interval.
        if (fromMicros() > newToMicros) {
            return Optional.empty();
        }
        return Optional.of(withFromToMicros(fromMicros(), newToMicros));
    }

    /**
     * Returns the intersection between this and the other given interval.
     *
     * @param other the other interval
     * @return the intersection, or an empty Optional if the intervals do not intersect
     * @throws NullPointerException When the {@code other} argument is {@code null}
     */
    @Nonnull
    default Optional<E> intersect(@Nonnull final TimeInterval<?> other) {
        Preconditions2.checkNotNullWithDefaultMessage(other, "other");
        final long thisFrom = fromMicros();
        final long otherFrom = other.fromMicros();
        final long thisTo = toMicros();
        final long otherTo = other.toMicros();
        // The same closed test as intersects, so [0,5] and [5,9] give [5,5].
        if (thisFrom <= otherTo && otherFrom <= thisTo) {
            return Optional.of(withFromToMicros(Math.max(thisFrom, otherFrom), Math.min(thisTo, otherTo)));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns the union between this and the other given interval.
     *
     * @param other the other interval
     * @return the union, or an empty Optional if the intervals do not intersect
     * @throws NullPointerException When the {@code other} argument is {@code null}
     */
    @Nonnull
    default Optional<E> union(@Nonnull final TimeInterval<?> other) {
        Preconditions2.checkNotNullWithDefaultMessage(other, "other");
        final long thisFrom = fromMicros();
        final long otherFrom = other.fromMicros();
        final long thisTo = toMicros();
        final long otherTo = other.toMicros();
        // Adjacent intervals such as [0,4] and [5,9] give empty here, although
        // mergeContinuousIntervals joins them.
        if (thisFrom <= otherTo && otherFrom <= thisTo) {
            return Optional.of(withFromToMicros(Math.min(thisFrom, otherFrom), Math.max(thisTo, otherTo)));
        } else {
            return Optional.empty();
        }
    }

    @Override
    default int compareTo(final TimeInterval<?> o) {
        // Orders by start, then by end, and returns 0 exactly when intervalEquals holds. Explicit
        // comparisons avoid the overflow a subtraction would risk.
        return
                fromMicros() < o.fromMicros() ? -1 :
                        fromMicros() > o.fromMicros() ? 1 :
                                toMicros() < o.toMicros() ? -1 :
                                        toMicros() > o.toMicros() ? 1 : 0;
    }

    @Override
    boolean equals(final Object obj);

    @Override
    int hashCode();

    default E spanWith(@Nonnull final Optional<TimeInterval<?>> other) {
        if (other.isEmpty()) {
            // Unchecked cast: relies on this being an E. An empty Optional returns this unchanged.
            return (E) this;
        }
        return spanWith(other.get());
    }

    //-------------------- ANNOTATED ALIASES
    @JsonIgnore
    @CheckReturnValue
    default Optional<E> contractStart(@Nonnull final Instant time) {
        return contractStart(TimeUtils.createMicrosFromInstant(time));
    }

    @JsonIgnore
    @CheckReturnValue
    default Optional<E> contractEnd(@Nonnull final Instant time) {
        return contractEnd(TimeUtils.createMicrosFromInstant(time));
    }

    /**
     * Given a {@link List} of intervals, merges them in a sorted manner, to only have discrete intervals, no
     * overlaps and no exact starts after or exact endBefore.
     *
     * @param intervals the list to be merged
     * @param <E>       the type of interval
     * @return merged sorted segmentList
     */
    @Nonnull
    @JsonIgnore
    static <E extends TimeInterval<?>> List<E> mergeContinuousIntervals(@Nonnull final List<E> intervals) {
        Preconditions2.checkNotNullWithDefaultMessage(intervals, "intervals");

        if (intervals.isEmpty()) {
            return List.of();
        }

        // Sorted by compareTo, so each interval starts no earlier than the previous one and the
        // merge only looks forward. The input list is left unchanged.
        final List<E> sortedIntervals = intervals.stream().sorted().toList();

        // Start with the first one
        E prevInterval = sortedIntervals.getFirst();

        // The early returns are immutable lists; the merged result below is a mutable ArrayList.
        if (sortedIntervals.size() == 1) {
            return List.of(prevInterval);
        }

        //We will start walking from the second until the last element
        final List<E> mergedIntervals = new ArrayList<>();
        for (int i = 1; i < sortedIntervals.size(); i++) {
            final E currentInterval = sortedIntervals.get(i);
            // See if they endsExactlyBefore or intersects
            final boolean endsExactlyBefore = prevInterval.endsExactlyBefore(currentInterval);
            final boolean intersects = prevInterval.intersects(currentInterval);
            if (endsExactlyBefore || intersects) {
                // They do, merge it with the previous one
                prevInterval = (E) prevInterval.spanWith(currentInterval);
            } else {
                // They don't, collect the previous one and start with the current one
                mergedIntervals.add(prevInterval);
                // The collected interval's end lies before the next start minus one, so no later
                // interval can reach it.
                prevInterval = currentInterval;
            }

            // Need to add the prev one
            if (i == sortedIntervals.size() - 1) {
                // The interval still being built is only added on the last pass. With two or more
                // elements the loop always reaches it.
                mergedIntervals.add(prevInterval);
            }
        }

        return mergedIntervals;
    }
}
