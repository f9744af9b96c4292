/*
 * Contract for a range of comparable values with begin, end, length and two intersection forms,
 * where each interval also acts as a factory for its own kind.
 */
package com.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Interval<E extends Comparable<E>> extends IntervalFactory<E> {
    @Nonnull
    E getBegin();
    
    @Nonnull
    E getEnd();
    
    @Nullable
    Interval<E> intersect(Interval<E> other);

    @Nullable
    Interval<E> intersectInclusive(Interval<E> other);
    
    @Nonnull
    E getLength();
}
