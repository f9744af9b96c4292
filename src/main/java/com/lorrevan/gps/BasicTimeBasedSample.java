/*
 * Minimal TimeBasedSample holding just a microsecond timestamp; seconds and milliseconds derive
 * from it.
 */
package com.lorrevan.gps;

public record BasicTimeBasedSample(long timeMicros) implements TimeBasedSample {

}
