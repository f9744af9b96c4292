package com.lorrevan.gps;

/**
 * Set of topological relation states used by time intervals
 */
public enum IntervalRelation {

   /**
    * Denotes that the other lies entirely before this interval.
    */
   BEFORE,
   /**
    * Denotes that the other partially overlaps this interval.
    */
   OVERLAPS,
   /**
    * Denotes that this interval is contained by the other.
    */
   CONTAINED,
   /**
    * Denotes that this interval includes the other.
    */
   INCLUDES,
   /**
    * Denotes that the other lies entirely after this interval.
    */
   AFTER;

}
