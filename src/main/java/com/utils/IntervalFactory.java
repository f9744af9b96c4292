/*
 * Builds intervals of E and moves a single value one step down or up.
 */
package com.utils;

import javax.annotation.Nonnull;

public
interface IntervalFactory<E extends Comparable<E>> {

    @Nonnull
    Interval<E> create(E begin, E end);

    @Nonnull
    E minusEps(E obj);

    @Nonnull
    E plusEps(E obj);
}
