/*
 * Immutable closed long range [begin, end], validated on construction, with the same strict and
 * inclusive intersection logic as IntegerInterval plus point and range containment tests. The
 * boxed minusEps and plusEps wrap the static primitive helpers minusEpsilon and plusEpsilon.
 * setBeginSafe and setEndSafe return a new interval instead of altering this one, adjusting the
 * other end so the result stays valid. Length is computed with overflow checking.
 */
package com.utils;

import com.google.common.base.Preconditions;
import com.utils.clone.ImmutablyCopyable;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@ImmutablyCopyable
@Immutable
public class LongInterval implements Interval<Long>, Serializable {
    private static final long serialVersionUID = 1L;

    private static final Long ZERO_LONG = Long.valueOf(0L);
    public static final LongInterval ZERO = new LongInterval(ZERO_LONG, ZERO_LONG);
    
    @Nonnull private final Long begin;
    @Nonnull private final Long end;
    
    public LongInterval(@Nonnull Long begin, @Nonnull Long end) {
        Preconditions2.checkNotNullWithDefaultMessage(begin, "begin");
        Preconditions2.checkNotNullWithDefaultMessage(end, "end");
        // Guava's checkArgument throws IllegalArgumentException with the %s placeholders filled,
        // for example "begin (7) must be <= than end (3)".
        Preconditions.checkArgument(begin <= end,
            "begin (%s) must be <= than end (%s)", begin, end);
                
        this.begin = begin;
        this.end = end;
    }
    
    @Override
    @Nonnull
    public Long getBegin() {
            return begin;
    }
    
    @Override
    @Nonnull
    public Long getEnd() {
            return end;
    }
    
    @Override
    @Nonnull
    public Long minusEps(Long obj) {
        return Long.valueOf(minusEpsilon(obj));
    }
    
    public static long minusEpsilon(long arg) {
        return Math2.boundedDecrement(arg);
    }
    
    @Override
    @Nonnull
    public Long plusEps(Long obj) {
        return Long.valueOf(plusEpsilon(obj));
    }
    
    public static long plusEpsilon(long arg) {
        return Math2.boundedIncrement(arg);
    }
    
    @Nonnull
    public LongInterval setBeginSafe(Long begintime) {
        
        // Raises end to the new begin when needed so the result stays valid: on [10,20],
        // setBeginSafe(15) gives [15,20] and setBeginSafe(25) gives [25,25].
        Long endtime = Math.max(end, begintime);
        
        return new LongInterval(begintime, endtime);
    }
    
    @Nonnull
    public LongInterval setEndSafe(Long endtime) {
        // Lowers begin to the new end when needed: on [10,20], setEndSafe(12) gives [10,12] and
        // setEndSafe(5) gives [5,5].
        Long begintime = Math.min(begin, endtime);
        
        return new LongInterval(begintime, endtime);
    }
    
    @Override
    @Nonnull
    public Interval<Long> create(Long beg, Long end) {
        return new LongInterval(beg, end);
    }
		@Override
    public boolean equals(Object obj)  {
        if (obj instanceof LongInterval) {
            LongInterval li = (LongInterval)obj;
            // Compares primitive values, because == on the Long fields would compare object
            // identity.
            return begin.longValue() == li.begin.longValue() && end.longValue() == li.end.longValue();
        }
        return false;
    }

        @Override
        public int hashCode() {
                // 7 times begin's Long.hashCode plus 13 times end's, consistent with equals
                // because equal intervals have equal ends.
                int c = 0;
                c += begin.hashCode() * 7;
                c += end.hashCode() * 13;
                
                return c;
        }

    @Override
    public String toString() {
      return "[" + begin + "," + end + "]";
    }
    
        /**
         * Strict overlap with b..e; a shared endpoint alone does not count.
         */
        public boolean intersects(long b, long e) {
                
                if (this.begin < e && b < this.end) {
                        return true;
                }
                return false;
        }
        
        /**
         * Inclusive variant: [0,5] and 5..9 intersect because 0 <= 9 and 5 <= 5.
         */
        public boolean intersectsInclusive(long b, long e) {
            if (this.begin <= e && b <= this.end) {
                return true;
            }
            return false;
        }
        
        public boolean intersectsInclusive(LongInterval another) {
            Preconditions.checkNotNull(another);
            return intersectsInclusive(another.getBegin(), another.getEnd());
        }
        
        /**
         * Closed containment, so both endpoints count as inside.
         */
        public boolean contains(long xInclusive) {
            if (this.begin <= xInclusive && xInclusive <= this.end) {
                return true;
            }
            return false;
        }
        
        /**
         * Treats the interval as half-open [begin, end), except that a one-point interval contains
         * its single point. For example, [5,8] contains 5, 6 and 7 but not 8, while [5,5] contains
         * 5 instead of nothing.
         */
        public boolean containsExclusiveEnd(long xExclusiveEnd) {
            final boolean isOnePointLongInterval = begin.equals(end);
            if (isOnePointLongInterval && begin == xExclusiveEnd) {
                return true;
            }
            if (this.begin <= xExclusiveEnd && xExclusiveEnd < this.end) {
                return true;
            }
            return false;
        }
        
        @Override
        @Nullable
        public LongInterval intersect(Interval<Long> other) {
            
            // Same result rule as IntegerInterval.intersect, [max of begins, min of ends] on
            // strict overlap, else null: [100,200] with [150,300] takes the last branch and gives
            // [150,200].
            long abeg = getBegin();
            long bbeg = other.getBegin();
            long aend = getEnd();
            long bend = other.getEnd();
            
            if (abeg < bend && bbeg < aend) {
            
                if (abeg >= bbeg) {
                    if (aend >= bend) {
                        return new LongInterval(abeg, bend);
                    }
                    return new LongInterval(abeg, aend);
                } 
                if (aend >= bend) {
                    return new LongInterval(bbeg, bend);
                }
                return new LongInterval(bbeg, aend);
            }

            return null;
        }
        
        @Override
        @Nullable
        public LongInterval intersectInclusive(Interval<Long> other) {
            
            // Inclusive overlap, so [100,200] with [200,300] passes 100 <= 300 and 200 <= 200 and
            // yields [bbeg, aend] = [200,200].
            long abeg = getBegin();
            long bbeg = other.getBegin();
            long aend = getEnd();
            long bend = other.getEnd();
            
            if (abeg <= bend && bbeg <= aend) {
            
                if (abeg >= bbeg) {
                    if (aend >= bend) {
                        return new LongInterval(abeg, bend);
                    }
                    return new LongInterval(abeg, aend);
                } 
                if (aend >= bend) {
                    return new LongInterval(bbeg, bend);
                }
                return new LongInterval(bbeg, aend);
            }
            
            return null;
        }

        @Override
        @Nonnull
        public Long getLength() {
            // subtractExact throws ArithmeticException when the difference overflows long, for
            // example begin Long.MIN_VALUE with end 0 or higher.
            return Math.subtractExact(end, begin);
        }
}
