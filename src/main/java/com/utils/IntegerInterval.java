/*
 * Immutable closed integer range [beg, end] whose beg never exceeds end, checked at construction.
 * Each instance also serves as its own IntervalFactory: create builds a new interval, and minusEps
 * and plusEps step a value by one through Math2's bounded helpers. Intersection comes in two
 * forms. The strict form treats touching ranges as disjoint, while the inclusive form counts a
 * shared endpoint. Both forms are also offered as static methods over any Interval<Integer>.
 */
package com.utils;

import com.utils.clone.ImmutablyCopyable;
import com.utils.math.Math2;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@ImmutablyCopyable
@Immutable
public class IntegerInterval implements Interval<Integer>, Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final IntegerInterval ZERO = new IntegerInterval(0, 0);
    
    @Nonnull
	private final Integer beg;
    @Nonnull
	private final Integer end;
	
	/**
	 * Throws IllegalArgumentException when beg > end, and unboxing a null argument throws
	 * NullPointerException; equal ends give a one-point interval such as ZERO.
	 */
	public IntegerInterval(@Nonnull Integer beg, @Nonnull Integer end) {
		if (beg > end) {
			throw new IllegalArgumentException("begin (" + beg + ") must be less or equal than end (" + end +")");
		}
				
		this.beg = beg;
		this.end = end;
	}
	
    @Override
    @Nonnull
	public Integer getBegin() {
		return beg;
	}

    @Override
    @Nonnull
	public Integer getEnd() {
		return end;
	}

    @Override
    @Nonnull
    public Integer minusEps(Integer obj) {
        return Math2.boundedDecrement(obj);
    }
	
    @Override
    @Nonnull
    public Integer plusEps(Integer obj) {
        return Math2.boundedIncrement(obj);
    }
    
    @Override
    @Nonnull
    public Interval<Integer> create(Integer beg, Integer end) {
        return new IntegerInterval(beg, end);
    }
	@Override
  public boolean equals(Object obj)  {
        if (obj instanceof IntegerInterval) {
            IntegerInterval li = (IntegerInterval)obj;
            // Compares unboxed values, since == on Integer objects would compare references.
            return beg.intValue() == li.beg.intValue() && end.intValue() == li.end.intValue();
        }
        return false;
    }
	  
    @Override
    public int hashCode() {
        // Weighted sum 7*beg + 13*end: [1,2] gives 7 + 26 = 33, while [2,3] gives 14 + 39 = 53.
        int c = 0;
        c += beg.hashCode() * 7;
        c += end.hashCode() * 13;
        return c;
    }
    
    @Override
    public String toString() {
      return "[" + beg + "," + end + "]";
    }
    /**
     * Strict overlap test against b..e, so ranges that only share an endpoint, such as [0,5] with
     * 5..9, do not intersect.
     */
    public boolean intersects(int b, int e) {
        if (this.beg < e && b < this.end) {
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public IntegerInterval intersect(Interval<Integer> other) {
        return intersect(this, other);
    }
    
    @Override
    @Nullable
    public IntegerInterval intersectInclusive(Interval<Integer> other) {
        return intersectInclusive(this, other);
    }
    
    /**
     * Returns [max of begins, min of ends] when the ranges overlap strictly, else null. Example:
     * [0,10] and [5,20] overlap because 0 < 20 and 5 < 10; abeg 0 is below bbeg 5 and aend 10 is
     * below bend 20, so the result is [bbeg, aend] = [5,10]. [0,5] and [5,9] give null.
     */
    @Nullable
    public static IntegerInterval intersect(Interval<Integer> a, Interval<Integer> b) {
        int abeg = a.getBegin();
        int bbeg = b.getBegin();
        int aend = a.getEnd();
        int bend = b.getEnd();
        if (abeg < bend && bbeg < aend) {
            if (abeg >= bbeg) {
                if (aend >= bend) {
                    return new IntegerInterval(abeg, bend);
                }
                return new IntegerInterval(abeg, aend);
            } 
            if (aend >= bend) {
                return new IntegerInterval(bbeg, bend);
            }
            return new IntegerInterval(bbeg, aend);
        }
        return null;
    }
    
    /**
     * Same branches as intersect but with <= in the overlap test, so touching ranges meet in one
     * point: [0,5] and [5,9] pass 0 <= 9 and 5 <= 5 and give [5,5].
     */
    @Nullable
    public static IntegerInterval intersectInclusive(Interval<Integer> a, Interval<Integer> b) {
        int abeg = a.getBegin();
        int bbeg = b.getBegin();
        int aend = a.getEnd();
        int bend = b.getEnd();
        if (abeg <= bend && bbeg <= aend) {
            if (abeg >= bbeg) {
                if (aend >= bend) {
                    return new IntegerInterval(abeg, bend);
                }
                return new IntegerInterval(abeg, aend);
            } 
            if (aend >= bend) {
                return new IntegerInterval(bbeg, bend);
            }
            return new IntegerInterval(bbeg, aend);
        }
        return null;
    }

    @Override
    @Nonnull
    public Integer getLength() {
    	// Difference of the ends, so a one-point interval has length 0.
    	return end-beg;
    }
}
