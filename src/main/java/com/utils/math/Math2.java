package com.utils.math;

import hu.lorrevan.common.base.Preconditions2;

import java.util.function.DoubleFunction;

import org.apache.commons.text.numbers.DoubleFormat;

/**
 * Utility class containing math related utility functions.
 */
public class Math2 {

    /**
     * Whether to use {@link Math#fma(double, double, double)} when computing various functions.  Controlled by the
     * {@code useFma} system property.
     */
    private static final boolean USE_FMA = Boolean.getBoolean("useFma");

    private Math2() {
    }

    /**
     * Increments the given integer by one.  If input {@code i} is {@link Integer#MAX_VALUE}, it is returned.
     *
     * @param i the value to increment
     * @return the incremented value, or {@link Integer#MAX_VALUE} if the argument is {@link Integer#MAX_VALUE}.
     */
    public static int boundedIncrement(int i) {
        return (i == Integer.MAX_VALUE) ? i : (i + 1);
    }

    /**
     * Decrements the given integer by one.  If input {@code i} is {@link Integer#MIN_VALUE}, it is returned.
     *
     * @param i the value to decrement
     * @return the decremented value, or {@link Integer#MIN_VALUE} if the argument is {@link Integer#MIN_VALUE}.
     */
    public static int boundedDecrement(int i) {
        return (i == Integer.MIN_VALUE) ? i : (i - 1);
    }

    /**
     * Increments the given long by one.  If input {@code l} is {@link Long#MAX_VALUE}, it is returned.
     *
     * @param l the value to increment
     * @return the incremented value, or {@link Long#MAX_VALUE} if the argument is {@link Long#MAX_VALUE}.
     */
    public static long boundedIncrement(long l) {
        return (l == Long.MAX_VALUE) ? l : (l + 1L);
    }

    /**
     * Decrements the given long by one.  If input {@code l} is {@link Long#MIN_VALUE}, it is returned.
     *
     * @param l the value to decrement
     * @return the decremented value, or {@link Long#MIN_VALUE} if the argument is {@link Long#MIN_VALUE}.
     */
    public static long boundedDecrement(long l) {
        return (l == Long.MIN_VALUE) ? l : (l - 1L);
    }

    /**
     * Subtracts a long from the other.  The plain subtraction is tried first, and only if it overflows is
     * {@link #boundedSubtract(long, long)} used.
     *
     * @param a subtraction base
     * @param b number to subtract
     * @return the result, or {@link Long#MIN_VALUE} / {@link Long#MAX_VALUE} if the result would underflow / overflow
     */
    public static long boundedSubtractProbablyDoesNotOverflow(long a, long b) {
        long result = a - b;
        // Subtraction overflows only when a and b differ in sign and the result's sign differs
        // from a. For example, Long.MAX_VALUE - (-1) wraps to Long.MIN_VALUE and falls back.
        boolean doesNotOverflow = ((a ^ b) >= 0L) | ((a ^ result) >= 0L);
        if (doesNotOverflow) {
            return result;
        } else {
            return boundedSubtract(a, b);
        }
    }

    /**
     * Subtracts from the given long with unchecked underflow, assuming {@code b} is nonnegative.
     *
     * @param a long to subtract from
     * @param b nonnegative number to subtract
     * @return the result, or {@link Long#MIN_VALUE} if the result would underflow
     */
    public static long boundedSubtractNonnegative(long a, long b) {
        // Requires b >= 0, which keeps Long.MIN_VALUE + b from wrapping.
        if (a < Long.MIN_VALUE + b) {
            return Long.MIN_VALUE;
        } else {
            return a - b;
        }
    }

    /**
     * Subtracts a signed long (positive or negative) from the given long, saturating instead of overflowing.
     *
     * @param a long to subtract from
     * @param b number to subtract
     * @return the result, or {@link Long#MIN_VALUE} / {@link Long#MAX_VALUE} if the result would underflow / overflow
     */
    public static long boundedSubtract(long a, long b) {
        if (b == Long.MIN_VALUE) {
            // special case, -b would otherwise overflow
            // thus, add Long.MAX_VALUE and then add '1' to the result
            long tmp = boundedAddNonnegative(a, Long.MAX_VALUE);
            // Example: a = -1 gives Long.MAX_VALUE - 1, then Long.MAX_VALUE, which equals -1 -
            // Long.MIN_VALUE.
            return boundedAddNonnegative(tmp, 1L);
        } else if (b < 0) {
            // boundedSubtract(a, b) = boundedAdd(a, -b)
            return boundedAddNonnegative(a, -b);
        }

        // b is nonnegative here, so Long.MIN_VALUE + b cannot wrap.
        if (a < Long.MIN_VALUE + b) {
            return Long.MIN_VALUE;
        } else {
            return a - b;
        }
    }

    /**
     * Adds a long to the other.  The plain addition is tried first, and only if it overflows is
     * {@link #boundedAdd(long, long)} used.
     *
     * @param a base
     * @param b number to add
     * @return the result, or {@link Long#MAX_VALUE} / {@link Long#MIN_VALUE} if the result would overflow / underflow
     */
    public static long boundedAddProbablyDoesNotOverflow(long a, long b) {
        long result = a + b;
        // Addition overflows only when a and b share a sign and the result's sign flips. For
        // example, Long.MAX_VALUE + 1 wraps negative and falls back.
        boolean doesNotOverflow = ((a ^ b) < 0L) | ((a ^ result) >= 0L);
        if (doesNotOverflow) {
            return result;
        } else {
            return boundedAdd(a, b);
        }
    }

    /**
     * Returns whether {@code a + b} overflows a long.
     *
     * @param a base
     * @param b number to add
     * @return whether the addition would overflow
     */
    public static boolean boundedAddDoesOverflow(long a, long b) {
        long result = a + b;
        boolean doesNotOverflow = ((a ^ b) < 0L) | ((a ^ result) >= 0L);
        return !doesNotOverflow;
    }

    /**
     * Adds to the given long with unchecked overflow, assuming {@code b} is nonnegative.
     *
     * @param a base
     * @param b nonnegative number to add
     * @return the result, or {@link Long#MAX_VALUE} if the result would overflow
     */
    public static long boundedAddNonnegative(long a, long b) {
        // Requires b >= 0, which keeps Long.MAX_VALUE - b from wrapping.
        if (a > Long.MAX_VALUE - b) {
            return Long.MAX_VALUE;
        } else {
            return a + b;
        }
    }

    /**
     * Adds a signed long (positive or negative) to the given long, saturating instead of overflowing.
     *
     * @param a base
     * @param b number to add
     * @return the result, or {@link Long#MAX_VALUE} / {@link Long#MIN_VALUE} if the result would overflow / underflow
     */
    public static long boundedAdd(long a, long b) {
        if (b == Long.MIN_VALUE) {
            // special case, -b would otherwise overflow
            // thus, subtract Long.MAX_VALUE and then subtract '1' from the result
            long tmp = boundedSubtractNonnegative(a, Long.MAX_VALUE);
            // Example: a = 0 gives -Long.MAX_VALUE, then Long.MIN_VALUE.
            return boundedSubtractNonnegative(tmp, 1L);
        } else if (b < 0) {
            // boundedAdd(a, b) = boundedSubtract(a, -b)
            return boundedSubtractNonnegative(a, -b);
        }

        // b is nonnegative here, so Long.MAX_VALUE - b cannot wrap.
        if (a > Long.MAX_VALUE - b) {
            return Long.MAX_VALUE;
        } else {
            return a + b;
        }
    }

    /**
     * Adds a signed integer (positive or negative) to the given integer, saturating instead of overflowing.
     *
     * @param a base
     * @param b number to add
     * @return the result, or {@link Integer#MAX_VALUE} / {@link Integer#MIN_VALUE} if the result would overflow / underflow
     */
    public static int boundedAdd(int a, int b) {
        if (b == Integer.MIN_VALUE) {
            // special case, -b would otherwise overflow
            // thus, subtract Integer.MAX_VALUE and then subtract '1' from the result
            int tmp = boundedSubtract(a, Integer.MAX_VALUE);
            return boundedSubtract(tmp, 1);
        } else if (b < 0) {
            // boundedAdd(a, b) = boundedSubtract(a, -b)
            return boundedSubtract(a, -b);
        }

        if (a > Integer.MAX_VALUE - b) {
            return Integer.MAX_VALUE;
        } else {
            return a + b;
        }
    }

    /**
     * Subtracts a signed integer (positive or negative) from the given int, saturating instead of overflowing.
     *
     * @param a int to subtract from
     * @param b number to subtract
     * @return the result, or {@link Integer#MIN_VALUE} / {@link Integer#MAX_VALUE} if the result would underflow / overflow
     */
    public static int boundedSubtract(int a, int b) {
        if (b == Integer.MIN_VALUE) {
            // special case, -b would otherwise overflow
            // thus, add Integer.MAX_VALUE and then add '1' to the result
            int tmp = boundedAdd(a, Integer.MAX_VALUE);
            return boundedAdd(tmp, 1);
        } else if (b < 0) {
            // boundedSubtract(a, b) = boundedAdd(a, -b)
            return boundedAdd(a, -b);
        }

        if (a < Integer.MIN_VALUE + b) {
            return Integer.MIN_VALUE;
        } else {
            return a - b;
        }
    }

    /**
     * Returns whether {@code a + b} with the given ints will cause an integer overflow or not.
     *
     * @param a first addend
     * @param b second addend
     * @return whether {@code a + b} will cause an overflow
     */
    public static boolean addOverflows(int a, int b) {
        // The long sum cannot overflow. It overflows an int exactly when narrowing changes it. For
        // example, 2147483647 + 1 = 2147483648 narrows to -2147483648.
        long result = (long) a + (long) b;
        return result != ((int) result);
    }

    /**
     * Rounds the provided double to an int, or throws {@link ArithmeticException} if the value does not fit into an int.
     * <p>
     * The provided value is rounded to the closest integer by using {@link Math#rint(double)}.  Unlike
     * {@link Math#round(double)}, this method throws instead of clamping out-of-range values.
     *
     * @param d number to round
     * @return an int using this rounding
     * @throws ArithmeticException if the provided value cannot fit into an {@code int}
     */
    public static int roundSafeInt(double d) {
        // rint rounds halves to even, so 2.5 gives 2 and 3.5 gives 4. NaN fails both comparisons
        // below and throws.
        double dAsInteger = Math.rint(d);

        if (dAsInteger >= Integer.MIN_VALUE && dAsInteger <= Integer.MAX_VALUE) {
            return (int) dAsInteger;
        } else {
            throw new ArithmeticException("Double " + d + " cannot be rounded to int");
        }
    }

    /**
     * Rounds the provided double to a long, or throws {@link ArithmeticException} if the value does not fit into a long.
     * <p>
     * The provided value is rounded to the closest integer by using {@link Math#rint(double)}.
     *
     * @param d number to round
     * @return a long using this rounding
     * @throws ArithmeticException if the provided value cannot fit into a {@code long}
     */
    public static long roundSafeLong(double d) {
        double dAsInteger = Math.rint(d);

        // NaN and infinities fail the comparison and throw.
        if (dAsInteger >= -9223372036854775808D && dAsInteger < 9223372036854775808D) {
            return (long) dAsInteger;
        } else {
            throw new ArithmeticException("Double " + d + " cannot be rounded to long");
        }
    }

    /**
     * Quickly rounds a double to an int by biasing it by 0.5 away from zero and truncating.
     * <p>
     * If {@code d} is positive, this function truncates {@code d+0.5}, otherwise it truncates {@code d-0.5}.
     *
     * @param d double to round
     * @return round value
     */
    public static int roundFastInt(double d) {
        // Halves round away from zero, so 2.5 gives 3 and -2.5 gives -3. The cast saturates
        // out-of-range values, and NaN gives 0.
        if (d > 0) {
            return (int) (d + 0.5D);
        } else {
            return (int) (d - 0.5D);
        }
    }

    /**
     * Clamps the given number to be within the provided range
     *
     * @param value value to clamp
     * @param min   minimum valid value
     * @param max   maximum valid value
     * @return {@code min} if {@code value} is below the range, {@code max} if {@code value} is above the range,
     * or {@code value} if {@code value} is in the provided range
     */
    public static int clamp(int value, int min, int max) {
        // min is tested first, so it wins whenever value is below it.
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Clamps the given number to be within the provided range
     *
     * @param value value to clamp
     * @param min   minimum valid value
     * @param max   maximum valid value
     * @return {@code min} if {@code value} is below the range or NaN, {@code max} if {@code value} is above the range
     * or {@code value} if {@code value} is in the provided range
     */
    public static float clamp(float value, float min, float max) {
        // Written as a negation so NaN also fails the test and returns min.
        if (!(value >= min)) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Clamps the given number to be within the provided range
     *
     * @param value value to clamp
     * @param min   minimum valid value
     * @param max   maximum valid value
     * @return {@code min} if {@code value} is below the range or NaN, {@code max} if {@code value} is above the range
     * or {@code value} if {@code value} is in the provided range
     */
    public static double clamp(double value, double min, double max) {
        if (!(value >= min)) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Returns whether or not the given integer is positive and has one active bit in its two's complement representation
     *
     * @param number number to check
     * @return whether or not this number has one bit active
     */
    public static boolean hasExactlyOneActiveBit(int number) {
        // n & (n - 1) clears the lowest set bit, so zero means a single bit. For example, 8 & 7 =
        // 0 but 12 & 11 = 8. The n > 0 test excludes 0 and Integer.MIN_VALUE.
        return number > 0 && ((number & (number - 1)) == 0);
    }

    /**
     * Returns {@code value} if it is not null, or else {@code defaultValue}
     *
     * @param value value to return if not {@code null}
     * @return {@code value} if non-null, or {@code defaultValue} if null
     */
    public static double getOrDefault(Double value, double defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Returns {@code value} if it is not null, or else {@code defaultValue}
     *
     * @param value value to return if not {@code null}
     * @return {@code value} if non-null, or {@code defaultValue} if null
     */
    public static float getOrDefault(Float value, float defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Returns {@code value} if it is not null, or else {@code defaultValue}
     *
     * @param value value to return if not {@code null}
     * @return {@code value} if non-null, or {@code defaultValue} if null
     */
    public static long getOrDefault(Long value, long defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Returns {@code value} if it is not null, or else {@code defaultValue}
     *
     * @param value value to return if not {@code null}
     * @return {@code value} if non-null, or {@code defaultValue} if null
     */
    public static int getOrDefault(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Computes the square of {@code d}.
     *
     * @param d input value
     * @return the square of it
     */
    public static double sq(double d) {
        return d * d;
    }

    /**
     * Computes the square of {@code f}.
     *
     * @param f input value
     * @return the square of it
     */
    public static float sq(float f) {
        return f * f;
    }

    /**
     * Computes the dot product of {@code (x1, y1)} and {@code (x2, y2)}.
     *
     * @param x1 x value of first vector
     * @param y1 y value of first vector
     * @param x2 x value of second vector
     * @param y2 y value of second vector
     * @return the dot product of these 2 vectors
     */
    public static double dotProduct(double x1, double y1, double x2, double y2) {
        // With FMA, x1 * x2 is added without an intermediate rounding, so results can differ in
        // the last bit between modes.
        return USE_FMA ? Math.fma(x1, x2, y1 * y2) : (x1 * x2 + y1 * y2);
    }

    /**
     * Returns {@code a^2 + b^2}, using FMA if enabled.
     *
     * @param a first section of equation
     * @param b second section of equation
     * @return the sum of squares of the arguments
     */
    public static double sumOfSqs(double a, double b) {
        return USE_FMA ? Math.fma(a, a, b * b) : (sq(a) + sq(b));
    }

    /**
     * Returns {@code a^2 + b^2}, using FMA if enabled. This method is analogous
     * to {@link #sumOfSqs(double, double)}.
     *
     * @param a first section of equation
     * @param b second section of equation
     * @return the sum of squares of the arguments
     */
    public static float sumOfSqs(float a, float b) {
        return USE_FMA ? Math.fma(a, a, b * b) : (Math2.sq(a) + Math2.sq(b));
    }

    /**
     * Computes {@code a * b + c}.  The params are ordered so that its order-of-operations is similar to what may be
     * seen written on a page.
     *
     * @param a multiplier
     * @param b multiplicand
     * @param c addend
     * @return {@code a * b + c}
     */
    public static double fma(double a, double b, double c) {
        return USE_FMA ? Math.fma(a, b, c) : (a * b) + c;
    }

    /**
     * Computes {@code sqrt(a^2 + b^2)}.  Unlike {@link Math#hypot(double, double)}, intermediate overflow or
     * underflow is not avoided.
     *
     * @param a the left side of the triangle to calculate
     * @param b the right side of the triangle to calculate
     */
    public static double hypot(double a, double b) {
        // Example: hypot(3, 4) = sqrt(9 + 16) = 5.
        return Math.sqrt(sumOfSqs(a, b));
    }

    /**
     * Calculates the square of the distance between two points.
     *
     * @param x1 the x coordinate of the first point
     * @param y1 the y coordinate of the first point
     * @param x2 the x coordinate of the second point
     * @param y2 the y coordinate of the second point
     * @return the square of the distance between two points
     */
    public static double distSq(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math2.sumOfSqs(dx, dy);
    }

    /**
     * Returns twice the area of the triangle formed by the three points, i.e.
     * {@code abs(signedAreaOfTriangleX2(...))}.  See {@link #signedAreaOfTriangleX2(double, double, double, double)}
     * to learn more.
     *
     * @param x1 the x coordinate of the first point
     * @param y1 the y coordinate of the first point
     * @param px the x coordinate of the point being tested
     * @param py the y coordinate of the point being tested
     * @param x2 the x coordinate of the second point
     * @param y2 the y coordinate of the second point
     * @return twice the area of the triangle formed by the three points
     */
    public static double areaOfTriangleX2(double x1, double y1, double px, double py, double x2, double y2) {
        double dx1 = px - x1;
        double dy1 = py - y1;
        double dx2 = px - x2;
        double dy2 = py - y2;
        // Both differences are taken from p, so the overload receives two vectors starting at the
        // tested point.
        return areaOfTriangleX2(dx1, dy1, dx2, dy2);
    }

    /**
     * See {@link #areaOfTriangleX2(double, double, double, double, double, double)} for what this function does.
     * <p>
     * This method takes the difference of point values before the pairs are multiplied to maintain greater accuracy.
     *
     * @param dx1 the difference of the first point's X value with point being tested
     * @param dy1 the difference of the first point's Y value with point being tested
     * @param dx2 the difference of the second point's X value with point being tested.
     * @param dy2 the difference of the second point's Y value with point being tested.
     * @return twice the area of the triangle formed by the three points
     */
    public static double areaOfTriangleX2(double dx1, double dy1, double dx2, double dy2) {
        return Math.abs(signedAreaOfTriangleX2(dx1, dy1, dx2, dy2));
    }

    /**
     * Returns twice the signed area of the triangle formed by the tested point and the two other points, given as
     * differences from the tested point.  If the points are collinear, {@code 0} is returned; otherwise the sign
     * depends on the orientation of the points.
     *
     * @param dx1 the difference of the first point's X value with point being tested
     * @param dy1 the difference of the first point's Y value with point being tested
     * @param dx2 the difference of the second point's X value with point being tested.
     * @param dy2 the difference of the second point's Y value with point being tested.
     * @return {@code 0} if points are collinear, otherwise a value whose sign depends on the orientation
     */
    public static double signedAreaOfTriangleX2(double dx1, double dy1, double dx2, double dy2) {
        // The cross product of the two difference vectors. Example: (1, 0) and (0, 1) give -1,
        // twice the area 0.5.
        return dx2 * dy1 - dx1 * dy2;
    }

    /**
     * Calculates the cosine of a provided angle.  If the angle is undefined (if {@code px,py} coincides with
     * either of the other points), then {@code 1} is returned.
     *
     * @param x1 the X position of the first ray
     * @param y1 the Y position of the first ray
     * @param px the x position of the point where this angle's value is being tested
     * @param py the y position of the point where this angle's value is being tested
     * @param x2 the x position of the second ray
     * @param y2 the y position of the second ray
     * @return the cosine of the angle
     */
    public static double cosineOfAngle(double x1, double y1, double px, double py, double x2, double y2) {
        double dx1 = px - x1;
        double dy1 = py - y1;
        double dx2 = px - x2;
        double dy2 = py - y2;

        // A zero-length vector would make the formula 0/0, so 1 is returned instead.
        if ((dx1 == 0 && dy1 == 0) || (dx2 == 0 && dy2 == 0)) {
            return 1;
        }

        return cosineOfAngleFast(dx1, dy1, dx2, dy2);
    }

    /**
     * Calculates the cosine of a provided angle.  The result of this function is undefined if {@code px,py}
     * coincides with either of the other points (and thus the angle isn't defined)
     *
     * @param x1 the X position of the first ray
     * @param y1 the Y position of the first ray
     * @param px the x position of the point where this angle's value is being tested
     * @param py the y position of the point where this angle's value is being tested
     * @param x2 the x position of the second ray
     * @param y2 the y position of the second ray
     * @return the cosine of the angle
     */
    public static double cosineOfAngleFast(double x1, double y1, double px, double py, double x2, double y2) {
        double dx1 = px - x1;
        double dy1 = py - y1;
        double dx2 = px - x2;
        double dy2 = py - y2;

        return cosineOfAngleFast(dx1, dy1, dx2, dy2);
    }

    /**
     * Much like {@link #cosineOfAngleFast(double, double, double, double, double, double)},
     * the result of this function is undefined if either difference vector is zero.
     *
     * @param dx1 the difference of the first point's X value with point being tested
     * @param dy1 the difference of the first point's Y value with point being tested
     * @param dx2 the difference of the second point's X value with point being tested.
     * @param dy2 the difference of the second point's Y value with point being tested.
     * @return the cosine of the angle
     */
    public static double cosineOfAngleFast(double dx1, double dy1, double dx2, double dy2) {
        // Both squared lengths go under a single sqrt. Example: (1, 0) and (2, 0) give 2 / sqrt(1
        // * 4) = 1, and (1, 0) and (0, 1) give 0.
        return dotProduct(dx1, dy1, dx2, dy2) / Math.sqrt(sumOfSqs(dx1, dy1) * sumOfSqs(dx2, dy2));
    }

    /**
     * Returns the sign of the given number.  NaN values are treated as {@code 0}.
     *
     * @param d number to calculate sign of
     * @return the sign of the number, or {@code 0} if the number is {@code 0} or {@link Double#NaN}
     */
    public static int signum(double d) {
        // NaN fails both comparisons and gives 0. -0.0 also gives 0.
        return d < 0 ? -1 : (d > 0 ? 1 : 0);
    }

    /**
     * Rounds {@code value} down to the nearest multiple of {@code units}.
     *
     * @param value the value to round
     * @param units number of units to round to, must be positive
     * @return the rounded value
     * @throws ArithmeticException if the result overflows
     */
    public static int roundDown(int value, int units) {
        Preconditions2.checkPositive(units, "units");
        // floorMod is never negative for positive units, so this rounds toward negative infinity.
        // For example, roundDown(7, 5) = 5 and roundDown(-7, 5) = -7 - 3 = -10.
        return Math.subtractExact(value, Math.floorMod(value, units));
    }

    /**
     * Rounds {@code value} up to the nearest multiple of {@code units}.
     *
     * @param value the value to round
     * @param units number of units to round to, must be positive
     * @return the rounded value
     * @throws ArithmeticException if the result overflows
     */
    public static int roundUp(int value, int units) {
        Preconditions2.checkPositive(units, "units");
        // ceilMod is never positive for positive units, so this rounds toward positive infinity.
        // For example, roundUp(7, 5) = 7 - (-3) = 10 and roundUp(-7, 5) = -7 - (-2) = -5.
        return Math.subtractExact(value, Math.ceilMod(value, units));
    }

    /**
     * Rounds {@code value} down to the nearest multiple of {@code units}.
     *
     * @param value the value to round
     * @param units number of units to round to, must be positive
     * @return the rounded value
     * @throws ArithmeticException if the result overflows
     */
    public static long roundDown(long value, long units) {
        Preconditions2.checkPositive(units, "units");
        return Math.subtractExact(value, Math.floorMod(value, units));
    }

    /**
     * Bounds-safe variant of {@link #roundDown(long, long)}.  Returns the same results if they do not underflow.  If
     * underflow would occur, {@link Long#MIN_VALUE} is returned instead.
     *
     * @param value the value to round
     * @param units number of units to round to, must be positive
     * @return the rounded value, or {@link Long#MIN_VALUE} on underflow
     */
    public static long roundDownBounded(long value, long units) {
        try {
            // The remainder is never negative, so the subtraction can only underflow. Hence
            // Long.MIN_VALUE is the only bound needed.
            return roundDown(value, units);
        } catch (ArithmeticException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Rounds {@code value} up to the nearest multiple of {@code units}.
     *
     * @param value the value to round
     * @param units number of units to round to, must be positive
     * @return the rounded value
     * @throws ArithmeticException if the result overflows
     */
    public static long roundUp(long value, long units) {
        Preconditions2.checkPositive(units, "units");
        // Can overflow only near Long.MAX_VALUE, since the subtracted remainder is never positive.
        return Math.subtractExact(value, Math.ceilMod(value, units));
    }

    /**
     * Packs two integer values into a single long value by putting {@code hi} into the upper half of the long
     * and {@code lo} into the lower half.  This operation is the inverse of
     * {@link #getHiIntPart(long)} and {@link #getLoIntPart(long)}
     *
     * @param hi the value to shift to the upper half of the long
     * @param lo the value to put in the lower half of the long
     * @return the packed value
     */
    public static long packIntsIntoLong(int hi, int lo) {
        // toUnsignedLong stops a negative lo from sign-extending over hi's bits. For example, hi =
        // 1 and lo = -1 give 0x00000001FFFFFFFF.
        return ((long) hi << 32) | Integer.toUnsignedLong(lo);
    }

    /**
     * Gets the upper 32-bit part of the given {@code long}.  Note that this operation is the inverse
     * of {@link #packIntsIntoLong(int, int)}
     *
     * @param l the long to get a part of
     * @return the high 32-bit part of this long
     */
    public static int getHiIntPart(long l) {
        // The arithmetic shift keeps hi's sign, and the cast drops the low half.
        return (int) (l >> 32);
    }

    /**
     * Gets the lower 32-bit part of the given {@code long}.  Note that this operation is the inverse
     * of {@link #packIntsIntoLong(int, int)}
     *
     * @param l the long to get a part of
     * @return the lower 32-bit part of this long
     */
    public static int getLoIntPart(long l) {
        return (int) l;
    }

    /**
     * Packs two short values into a single int value by putting {@code hi} into the upper half of the int
     * and {@code lo} into the lower half.  This operation is the inverse of
     * {@link #getHiShortPart(int)} and {@link #getLoShortPart(int)}
     *
     * @param hi the value to shift to the upper half of the int
     * @param lo the value to put in the lower half of the int
     * @return the packed value
     */
    public static int packShortsIntoInt(short hi, short lo) {
        // Short.toUnsignedInt stops a negative lo from filling the high half with ones. For
        // example, hi = 1 and lo = -1 give 0x0001FFFF.
        return (hi << 16) | Short.toUnsignedInt(lo);
    }

    /**
     * Gets the upper 16-bit part of the given {@code int}.  Note that this operation is the inverse
     * of {@link #packShortsIntoInt(short, short)}
     *
     * @param i the int to get a part of
     * @return the high 16-bit part of this int
     */
    public static short getHiShortPart(int i) {
        return (short) (i >> 16);
    }

    /**
     * Gets the lower 16-bit part of the given {@code int}.  Note that this operation is the inverse
     * of {@link #packShortsIntoInt(short, short)}
     *
     * @param i the int to get a part of
     * @return the lower 16-bit part of this int
     */
    public static short getLoShortPart(int i) {
        return (short) i;
    }

    /**
     * Casts the given long to be an int.  Unlike a plain (int) cast, this throws an
     * {@link ArithmeticException} if the value does not fit into a 32-bit signed int.
     *
     * @param l number to convert to int
     * @return an int with the same value as {@code l}
     * @throws ArithmeticException if the long cannot be stored in a 32-bit signed value
     */
    public static int toSignedInt(long l) {
        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            return (int) l;
        } else {
            throw new ArithmeticException(l + " cannot be stored in a 32-bit signed value");
        }
    }

    /**
     * Casts the given long to be an unsigned int.  Only longs in the range {@code 0} to {@code 4294967295L}
     * are accepted; anything else throws an {@link ArithmeticException}.
     *
     * @param l number to convert to int
     * @return an unsigned int with the same value as {@code l}
     * @throws ArithmeticException if the long cannot be stored in a 32-bit unsigned value
     */
    public static int toUnsignedInt(long l) {
        if (l >= 0L && l <= 4294967295L) {
            // Values above Integer.MAX_VALUE come back negative with the same bits. For example,
            // 4294967295L gives -1.
            return (int) l;
        } else {
            throw new ArithmeticException(l + " cannot be stored in a 32-bit unsigned value");
        }
    }

    /**
     * Returns whether the provided number is even or not.  This method operates by checking the lowest bit
     * of the provided number
     *
     * @param i number to check
     * @return whether {@code i} is even or not
     */
    public static boolean isEven(int i) {
        return (i & 1) == 0;
    }

    /**
     * Returns whether the provided number is odd or not.  This method operates by checking the lowest bit
     * of the provided number
     *
     * @param i number to check
     * @return whether {@code i} is odd or not
     */
    public static boolean isOdd(int i) {
        // Also holds for negative numbers in two's complement. For example, -3 & 1 = 1.
        return (i & 1) == 1;
    }

    /**
     * Returns whether the provided number is even or not.  This method operates by checking the lowest bit
     * of the provided number
     *
     * @param l number to check
     * @return whether {@code l} is even or not
     */
    public static boolean isEven(long l) {
        return (l & 1L) == 0L;
    }

    /**
     * Returns whether the provided number is odd or not.  This method operates by checking the lowest bit
     * of the provided number
     *
     * @param l number to check
     * @return whether {@code l} is odd or not
     */
    public static boolean isOdd(long l) {
        return (l & 1L) == 1L;
    }

    /**
     * Computes the average of the two integers, rounded down.  This function is not as straightforward as
     * ({@code (a + b)/2}) since integer overflows can occur, so the sum is computed as a long.
     *
     * @param a first number to average
     * @param b second number to average
     * @return the average of the two integers
     */
    public static int avg(int a, int b) {
        // The long sum cannot overflow, and >> 1 floors toward negative infinity. For example,
        // avg(-3, 0) = -2, where / would give -1.
        return (int) (((long) a + (long) b) >> 1);
    }

    /**
     * Computes the average of the two longs without overflow.  This function is not as straightforward as
     * ({@code (a + b)/2}) since overflows can occur.
     *
     * @param a first number to average
     * @param b second number to average
     * @return the average of the two longs, rounded down
     */
    public static long avg(long a, long b) {
        // Shared bits plus half of the differing bits equals floor((a + b) / 2) without forming
        // the sum. For example, avg(5, 6) = 4 + 1 = 5.
        return (a & b) + ((a ^ b) >> 1);
    }

    /**
     * The same as {@code a == b}, but {@code nanSafeEqual(NaN, NaN)} always returns {@code true}
     *
     * @return whether the arguments are equal
     */
    public static boolean nanSafeEqual(float a, float b) {
        // -0.0 and 0.0 also count as equal here.
        return a == b || (Float.isNaN(a) && Float.isNaN(b));
    }

    /**
     * The same as {@code a == b}, but {@code nanSafeEqual(NaN, NaN)} always returns {@code true}
     *
     * @return whether the arguments are equal
     */
    public static boolean nanSafeEqual(double a, double b) {
        return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }

    private static final DoubleFunction<String> percentageFormatter = DoubleFormat.PLAIN.builder()
        .minDecimalExponent(-2) // Two decimal places
        .get();

    public static String calculatePercentage(long part, long total) {
        // A zero total returns "n/a" instead of dividing. part is not checked against total, so
        // results above 100 are possible.
        if (total == 0) {
            return "n/a";
        }

        // Example: part 1 of total 3 gives 33.333..., formatted with at most two decimals.
        double result = (part / (double) total) * 100;
        return percentageFormatter.apply(result);
    }

    /**
     * Returns whether the two values are equal or differ by at most {@code eps}.
     * @param x a
     * @param y b
     * @param eps tolerance
     * @return whether x == y, or they are within the epsilon tolerance
     */
    public static boolean equals(double x, double y, double eps) {
        // The == test handles equal infinities, where y - x would be NaN and fail the tolerance
        // check.
        return x == y || Math.abs(y - x) <= eps;
    }

}
