/*
 * Checks Math2's static helpers: saturating int and long arithmetic that stops at the type limits,
 * and rounding to int, long and multiples. It also covers clamping and tolerance equality with NaN
 * and infinity, small plane-geometry formulas, and packing two ints or two shorts into one value.
 */
package com.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Math2Test {

    @Test
    void saturatingArithmetic() {
        // MAX_VALUE − 1 + 5 would wrap, so the sum stops at MAX_VALUE. Likewise -1 − MIN_VALUE
        // would be MAX_VALUE + 1.
        assertEquals(Long.MAX_VALUE, Math2.boundedAdd(Long.MAX_VALUE - 1, 5L));
        assertEquals(Long.MIN_VALUE, Math2.boundedAdd(0L, Long.MIN_VALUE));
        assertEquals(-3L, Math2.boundedAdd(2L, -5L));
        assertEquals(Long.MAX_VALUE, Math2.boundedSubtract(-1L, Long.MIN_VALUE));
        assertEquals(Long.MIN_VALUE, Math2.boundedSubtract(Long.MIN_VALUE + 1, 2L));
        // The ProbablyDoesNotOverflow variants still clamp when they do overflow.
        assertEquals(Long.MAX_VALUE, Math2.boundedSubtractProbablyDoesNotOverflow(Long.MAX_VALUE, -1L));
        assertEquals(Long.MIN_VALUE, Math2.boundedAddProbablyDoesNotOverflow(Long.MIN_VALUE, -1L));
        assertTrue(Math2.boundedAddDoesOverflow(Long.MAX_VALUE, 1L));
        assertEquals(Integer.MAX_VALUE, Math2.boundedAdd(Integer.MAX_VALUE, 1));
        assertEquals(Integer.MIN_VALUE, Math2.boundedSubtract(Integer.MIN_VALUE, 1));
        assertEquals(Integer.MAX_VALUE, Math2.boundedSubtract(0, Integer.MIN_VALUE));
        assertTrue(Math2.addOverflows(Integer.MAX_VALUE, 1));
        // The average of -3 and 0 is -1.5, which is expected as -2. The long case averages two
        // values near MAX_VALUE without overflowing.
        assertEquals(-2, Math2.avg(-3, 0));
        assertEquals(Long.MAX_VALUE - 1, Math2.avg(Long.MAX_VALUE, Long.MAX_VALUE - 1));
    }

    @Test
    void roundingAndConversions() {
        // 2.5 rounds to 2 while roundFastInt gives -3 for -2.5. 3e9 is beyond the int range and
        // NaN has no integer value, so both throw.
        assertEquals(2, Math2.roundSafeInt(2.5));
        assertThrows(ArithmeticException.class, () -> Math2.roundSafeInt(3e9));
        assertThrows(ArithmeticException.class, () -> Math2.roundSafeLong(Double.NaN));
        assertEquals(-3, Math2.roundFastInt(-2.5));
        // With step 5, -7 rounds down to -10 and up to -5.
        assertEquals(-10, Math2.roundDown(-7, 5));
        assertEquals(-5, Math2.roundUp(-7, 5));
        assertEquals(10L, Math2.roundUp(7L, 5L));
        // Rounding MIN_VALUE down would leave the long range, so the bounded form stays at
        // MIN_VALUE. A step of 0 is rejected.
        assertEquals(Long.MIN_VALUE, Math2.roundDownBounded(Long.MIN_VALUE, 10L));
        assertThrows(IllegalArgumentException.class, () -> Math2.roundDown(7, 0));
        // 4294967295 is 2^32 − 1, all 32 bits set, which reads as -1 as a signed int. 1L << 31 is
        // 2147483648, one above Integer.MAX_VALUE, so toSignedInt throws.
        assertEquals(-1, Math2.toUnsignedInt(4294967295L));
        assertThrows(ArithmeticException.class, () -> Math2.toSignedInt(1L << 31));
    }

    @Test
    void clampDefaultsAndEquality() {
        assertEquals(256, Math2.clamp(100, 256, 1024));
        // clamp sends NaN to the lower bound.
        assertEquals(1.0, Math2.clamp(Double.NaN, 1.0, 2.0));
        assertEquals(2f, Math2.clamp(3f, 1f, 2f));
        assertEquals(7, Math2.getOrDefault((Integer) null, 7));
        assertEquals(1.5, Math2.getOrDefault(1.5, 7.0));
        assertTrue(Math2.nanSafeEqual(Double.NaN, Double.NaN));
        // 1.05 is within 0.1 of 1.0 but 1.2 is not. Equal infinities count as equal even with a
        // tolerance of 0.
        assertTrue(Math2.equals(1.0, 1.05, 0.1));
        assertFalse(Math2.equals(1.0, 1.2, 0.1));
        assertTrue(Math2.equals(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, 0));
    }

    @Test
    void planeGeometry() {
        assertEquals(5.0, Math2.hypot(3, 4));
        // (4−1)² + (5−1)² = 9 + 16 = 25, and the dot product is 1·3 + 2·4 = 11.
        assertEquals(25.0, Math2.distSq(1, 1, 4, 5));
        assertEquals(11.0, Math2.dotProduct(1, 2, 3, 4));
        // A right triangle with legs 1 and 2 has area 1, so twice the area is 2.
        assertEquals(2.0, Math2.areaOfTriangleX2(0, 0, 1, 0, 0, 2));
        assertEquals(-1.0, Math2.signedAreaOfTriangleX2(1, 0, 0, 1));
        assertEquals(0.0, Math2.cosineOfAngle(0, 1, 0, 0, 1, 0), 1e-12);
        // With the first three arguments all zero, the cosine is expected to be 1.0 rather than
        // NaN.
        assertEquals(1.0, Math2.cosineOfAngle(0, 0, 0, 0, 1, 0));
        assertEquals(-1, Math2.signum(-0.5));
        // signum returns 0 for NaN.
        assertEquals(0, Math2.signum(Double.NaN));
    }

    @Test
    void bitPackingParityAndPercentages() {
        // -2 fills the high 32 bits and -1 the low 32 bits, and unpacking recovers both signs.
        long packed = Math2.packIntsIntoLong(-2, -1);
        assertEquals(-2, Math2.getHiIntPart(packed));
        assertEquals(-1, Math2.getLoIntPart(packed));
        int shorts = Math2.packShortsIntoInt((short) 1, (short) -1);
        // 1 in the high 16 bits and -1 as 0xFFFF in the low 16 bits give 0x0001FFFF.
        assertEquals(0x0001FFFF, shorts);
        assertEquals((short) -1, Math2.getLoShortPart(shorts));
        assertEquals((short) 1, Math2.getHiShortPart(shorts));
        assertTrue(Math2.hasExactlyOneActiveBit(8));
        // Integer.MIN_VALUE, whose only set bit is the sign bit, is expected to give false.
        assertFalse(Math2.hasExactlyOneActiveBit(Integer.MIN_VALUE));
        assertTrue(Math2.isOdd(-3) && Math2.isEven(-4L) && Math2.isOdd(5L));
        // Percentages come back as strings: 1/3 gives 33.33, 1/2 gives 50.0, and a zero total
        // gives n/a instead of dividing by zero.
        assertEquals("33.33", Math2.calculatePercentage(1, 3));
        assertEquals("50.0", Math2.calculatePercentage(1, 2));
        assertEquals("n/a", Math2.calculatePercentage(1, 0));
        // boundedDecrement stops at MIN_VALUE instead of wrapping.
        assertEquals(Integer.MIN_VALUE, Math2.boundedDecrement(Integer.MIN_VALUE));
    }
}
