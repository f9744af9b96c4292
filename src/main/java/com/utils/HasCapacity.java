/*
 * Exposes a current element count next to a capacity value for implementing types.
 */
package com.utils;

public interface HasCapacity {
    int size();
    
    int capacity();
}
