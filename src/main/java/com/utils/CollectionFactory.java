/*
 * Supplies collections of type T holding E, a new one per getCollection call in the shown
 * implementations.
 */
package com.utils;

import java.util.Collection;

public interface CollectionFactory <E, T extends Collection<E>> {
    T getCollection();
}
