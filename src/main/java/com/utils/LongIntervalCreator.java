/*
 * Turns two date strings into a LongInterval spanning the long values
 * DateCreator.createTimeInMicros returns for them; a ParseException from either string propagates
 * to the caller.
 */
package com.utils;

import hu.lorrevan.common.time.DateCreator;

import java.text.ParseException;

public class LongIntervalCreator {
    
    private LongIntervalCreator() {
    }
    
    public static LongInterval createInterval(String fromDateString, String toDateString)
        throws ParseException {
        
        long fromMicros = DateCreator.createTimeInMicros(fromDateString);
        long toMicros = DateCreator.createTimeInMicros(toDateString);
                
        return new LongInterval(fromMicros, toMicros);
    }
    
    public static LongInterval createIntervalExclusiveEnd(String fromDateString, String toDateString) throws ParseException {
        // Pulls the end back by one unit so the given end instant falls outside the closed range;
        // equal inputs then give end below begin, which LongInterval rejects.
        LongInterval inclusiveEndInterval = createInterval(fromDateString, toDateString);
        return new LongInterval(inclusiveEndInterval.getBegin(), 
                                inclusiveEndInterval.getEnd() - 1);
    }
}
