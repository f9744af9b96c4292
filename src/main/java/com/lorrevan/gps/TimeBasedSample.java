package com.lorrevan.gps;

import java.util.Comparator;

/**
 * Interface for describing samples that have a timestamp.
 *
 */
public interface TimeBasedSample {

   /**
    * Comparator that compares {@link TimeBasedSample}s in ascending time order.
    */
   Comparator<TimeBasedSample> COMPARATOR = Comparator.comparingLong(TimeBasedSample::timeMicros);

   /**
    * Comparator that compares {@link TimeBasedSample}s in descending time order.
    */
   Comparator<TimeBasedSample> REVERSED_COMPARATOR = COMPARATOR.reversed();

   /**
    * Reading on an absolute-time scale indicating when the data was generated,
    * in seconds since the Epoch, UTC, midnight January 1, 1970.
    *
    * @return timeSeconds in seconds
    */
   default long timeSeconds() {
      // Integer division truncates toward zero, so times before the Epoch round up: -1_500_000
      // micros gives -1 second, not -2.
      return timeMicros() / 1_000_000L;
   }

   /**
    * Reading on an absolute-time scale indicating when the data was generated,
    * in milliseconds since the Epoch, UTC, midnight January 1, 1970.
    *
    * @return timeMillis in milliseconds
    */
   default long timeMillis() {
      // Truncates the same way: 1_999 micros gives 1 ms, and -1_999 gives -1 ms.
      return timeMicros() / 1_000L;
   }

   /**
    * Reading on an absolute-time scale indicating when the data was generated,
    * in microseconds since the Epoch, UTC, midnight January 1, 1970.
    *
    * @return timeMicros in microseconds
    */
   long timeMicros();

   /**
    * Returns a {@link Comparator} which compares time based samples by time.
    *
    * @param reversed if the order should be reversed
    * @return the comparator
    */
   static Comparator<TimeBasedSample> comparator(final boolean reversed) {
      // Returns one of the two shared constants rather than building a comparator on each call.
      return reversed ? REVERSED_COMPARATOR : COMPARATOR;
   }

}
