package hu.lorrevan.common.base;

import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Static checks that return the checked value unchanged, so a caller can validate and assign in
 * one expression.
 */
public class Preconditions2 {
    private Preconditions2() {
    }

    /**
     * Unlike Guava checkNotNull, this also verifies if the string is blank
     */
    @SuppressFBWarnings("NP_PARAMETER_MUST_BE_NONNULL_BUT_MARKED_AS_NULLABLE")
    public static @Nonnull String checkNotBlank(@Nullable String inputString, @Nonnull Object errorMessage) {
        // Null, empty and whitespace-only input all fail with IllegalArgumentException, not
        // NullPointerException. The string is returned untrimmed.
        Preconditions.checkArgument(StringUtils.isNotBlank(inputString), errorMessage);
        return inputString;
    }

    /**
     * Unlike Guava checkNotNull, this also verifies if the string is blank
     */
    @SuppressFBWarnings("NP_PARAMETER_MUST_BE_NONNULL_BUT_MARKED_AS_NULLABLE")
    public static @Nonnull String checkNotBlank(@Nullable String inputString, @Nonnull String errorMessageTemplate, @Nonnull Object... errorMessageArgs) {
        // The template is formatted only on failure, so passing arguments costs no string building
        // on the success path.
        Preconditions.checkArgument(StringUtils.isNotBlank(inputString), errorMessageTemplate, errorMessageArgs);
        return inputString;
    }

    public static int checkPort(int port) {
        // Accepts 1 to 65535. Port 0 is rejected.
        Preconditions.checkArgument(0 < port && port < 65536, "invalid port number: %s", port);
        return port;
    }

    /**
     * Throws a NullPointerException naming the reference if it is null.
     */
    public static @Nonnull <T> T checkNotNullWithDefaultMessage(
        @Nullable T reference,
        @Nonnull String referenceName
    ) {
        if (reference == null)
            throw new NullPointerException(referenceName + " cannot be null");

        return reference;
    }

    public static double checkLongitude(double degrees) {
        // The negated inclusive test makes NaN fail too. A direct "degrees < -180 || degrees >
        // 180" would let NaN through.
        if (!(degrees >= -180.0 && degrees <= 180.0))
            throw new IllegalArgumentException("Invalid longitude: " + degrees + " degrees");
        return degrees;
    }

    public static double checkLatitude(double degrees) {
        // Inclusive bounds; NaN fails for the same reason as in checkLongitude.
        if (!(degrees >= -90.0 && degrees <= 90.0))
            throw new IllegalArgumentException("Invalid latitude: " + degrees + " degrees");
        return degrees;
    }

    /** Throw an exception if the map is null or empty. */
    public static @Nonnull <T extends Map<?, ?>> T checkNotEmpty(@Nullable T map, @Nonnull String referenceName) {
        // Null and empty give different exception types: NullPointerException versus
        // IllegalArgumentException.
        if (map == null)
            throw new NullPointerException(referenceName + " cannot be null");

        if (map.isEmpty())
            throw new IllegalArgumentException(referenceName + " cannot be empty");

        return map;
    }

    /** Throw an exception if the collection is null or empty. */
    public static @Nonnull <T extends Collection<?>> T checkNotEmpty(
        @Nullable T collection,
        @Nonnull String referenceName
    ) {
        if (collection == null)
            throw new NullPointerException(referenceName + " cannot be null");

        if (collection.isEmpty())
            throw new IllegalArgumentException(referenceName + " cannot be empty");

        return collection;
    }

    /** Throw an exception if the array is null or empty. */
    public static @Nonnull <T> T[] checkNotEmpty(@Nullable T[] array, @Nonnull String referenceName) {
        if (array == null)
            throw new NullPointerException(referenceName + " cannot be null");

        if (array.length == 0)
            throw new IllegalArgumentException(referenceName + " cannot be empty");

        return array;
    }

    /** Throw an exception if the string is null or empty. */
    public static @Nonnull String checkNotEmpty(@Nullable String string, @Nonnull String referenceName) {
        if (string == null)
            throw new NullPointerException(referenceName + " cannot be null");

        // Only length zero fails here. Whitespace-only strings pass; use checkNotBlank to reject
        // them.
        if (string.isEmpty())
            throw new IllegalArgumentException(referenceName + " cannot be empty");

        return string;
    }

    /**
     * Verifies both null/blank cases of the string
     *
     * @see StringUtils#isBlank(CharSequence)
     */
    public static @Nonnull String checkNotBlankWithDefaultMessage(
        @Nullable String inputString,
        @Nonnull String inputStringName
    ) {
        // Unlike checkNotBlank, null gives NullPointerException here and only empty or whitespace
        // gives IllegalArgumentException.
        if (inputString == null)
            throw new NullPointerException(inputStringName + " cannot be null");

        if (inputString.isBlank())
            throw new IllegalArgumentException(inputStringName + " cannot be blank");

        return inputString;
    }

    /**
     * Throws an IllegalStateException if a returned value is null
     */
    public static @Nonnull <T> T checkNotNullReturned(@Nullable T reference, @Nonnull String returnName) {
        // Null is reported as IllegalStateException rather than NullPointerException.
        if (reference == null)
            throw new IllegalStateException("Returned invalid null value for " + returnName);

        return reference;
    }

    /**
     * Casts the object to the given class, throwing a ClassCastException with a descriptive message if it is not an
     * instance of it (including when it is null).
     */
    public static <T> @Nonnull T checkTypeWithDefaultMessage(@Nullable Object object, @Nonnull Class<T> clazz) {
        // isInstance is false for null, so null always throws, with a message starting "null is
        // not instance of".
        if (!clazz.isInstance(object)) {
            throw new ClassCastException(object + " is not instance of " + clazz.getName());
        }

        return clazz.cast(object);
    }

    /**
     * <p>
     * Ensures the truth of an expression involving one or more parameters to the calling method. This method has
     * advantage over similar {@link Preconditions#checkArgument(boolean, String, Object...)} (and its overloads).
     * Additionally to the information which value was illegal it shows the actual value passed to the method.
     *
     * @param value value to check it is not negative
     * @param argumentName name of an argument which is checked
     * @throws IllegalArgumentException if {@code value} is negative or NaN
     */
    public static double checkNotNegative(double value, @Nonnull String argumentName) {
        // Negated so that NaN fails. -0.0 passes, because -0.0 >= 0.0 is true.
        if (!(value >= 0.0d)) {
            // The name is validated only on the failing path. A blank name replaces the intended
            // message with an error about "argumentName".
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(argumentName + " cannot be negative, but was " + value);
        }

        return value;
    }

    /**
     * <p>
     * Ensures the truth of an expression involving one or more parameters to the calling method. This method has
     * advantage over similar {@link Preconditions#checkArgument(boolean, String, Object...)} (and its overloads).
     * Additionally to the information which value was illegal it shows the actual value passed to the method.
     *
     * @param value value to check it is not negative
     * @param argumentName name of an argument which is checked
     * @throws IllegalArgumentException if {@code value} is negative
     */
    public static int checkNotNegative(int value, @Nonnull String argumentName) {
        if (value < 0) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(argumentName + " cannot be negative, but was " + value);
        }

        return value;
    }

    /**
     * <p>
     * Ensures the truth of an expression involving one or more parameters to the calling method. This method has
     * advantage over similar {@link Preconditions#checkArgument(boolean, String, Object...)} (and its overloads).
     * Additionally to the information which value was illegal it shows the actual value passed to the method.
     *
     * @param value value to check it is not negative
     * @param argumentName name of an argument which is checked
     * @throws IllegalArgumentException if {@code value} is negative
     */
    public static long checkNotNegative(long value, @Nonnull String argumentName) {
        if (value < 0L) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(argumentName + " cannot be negative, but was " + value);
        }

        return value;
    }

    /**
     * <p>
     * Ensures the truth of an expression involving one or more parameters to the calling method. This method has
     * advantage over similar {@link Preconditions#checkArgument(boolean, String, Object...)} (and its overloads).
     * Additionally to the information which value was illegal it shows the actual value passed to the method.
     *
     * @param duration duration to check
     * @param argumentName name of an argument which is checked
     * @throws NullPointerException if {@code duration} is {@code null}
     * @throws IllegalArgumentException if {@code duration} is negative
     */
    public static Duration checkNotNegative(@Nonnull Duration duration, @Nonnull String argumentName) {
        // Null is checked explicitly despite @Nonnull, giving a named NullPointerException.
        if (duration == null) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new NullPointerException(argumentName + " cannot be null");
        }

        // Zero passes; only strictly negative durations fail.
        if (duration.isNegative()) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(argumentName + " must be nonnegative, but was " + duration);
        }

        return duration;
    }

    /**
     * <p>
     * Ensures the truth of an expression involving one or more parameters to the calling method. This method has
     * advantage over similar {@link Preconditions#checkArgument(boolean, String, Object...)} (and its overloads).
     * Additionally to the information which value was illegal it shows the actual value passed to the method.
     *
     * @param value value to check it is not non-positive
     * @param argumentName name of an argument which is checked
     *
     * @throws IllegalArgumentException if {@code value} is non-positive
     */
    public static int checkPositive(int value, @Nonnull String argumentName) {
        if (value <= 0) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(argumentName + " must be positive, but was " + value);
        }

        return value;
    }

    /**
     * <p>
     * Ensures that the specified duration value is positive.
     *
     * <p>
     * A duration is considered positive if it contains at least one nanosecond and is not negative.
     *
     * @param duration duration to check, must not be {@code null}
     * @param argumentName name of an argument which is checked
     * @return the validated non-{@code null} duration
     * @throws NullPointerException if {@code duration} is {@code null}
     * @throws IllegalArgumentException if {@code duration} is not positive
     */
    public static Duration checkPositive(@Nonnull Duration duration, @Nonnull String argumentName) {
        if (duration == null) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new NullPointerException(argumentName + " cannot be null");
        }

        // isPositive is false for zero, so Duration.ZERO is rejected along with negative
        // durations.
        if (duration.isPositive()) {
            return duration;
        }

        checkNotBlankWithDefaultMessage(argumentName, "argumentName");
        throw new IllegalArgumentException(argumentName + " must be positive, but was " + duration);
    }

    /**
     * <p>
     * Ensures the truth of an expression involving one or more parameters to the calling method. This method has
     * advantage over similar {@link Preconditions#checkArgument(boolean, String, Object...)} (and its overloads).
     * Additionally to the information which value was illegal it shows the actual value passed to the method.
     *
     * @param value value to check it is not non-positive
     * @param argumentName name of an argument which is checked
     * @throws IllegalArgumentException if {@code value} is nonpositive
     */
    public static long checkPositive(long value, @Nonnull String argumentName) {
        if (value <= 0L) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(argumentName + " must be positive, but was " + value);
        }

        return value;
    }

    /**
     * The caller chooses the exception type by passing a constructor such as
     * IllegalStateException::new. If it returns null, the throw raises NullPointerException
     * instead.
     */
    public static <E extends Throwable> long checkPositive(
        long value,
        @Nonnull String argumentName,
        @Nonnull Function<String, E> constructor
    ) throws E {
        if (value <= 0L) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw constructor.apply(argumentName + " must be positive, but was " + value);
        }

        return value;
    }

    /**
     * <p>
     * Ensures the truth of an expression involving one or more parameters to the calling method. This method has
     * advantage over similar {@link Preconditions#checkArgument(boolean, String, Object...)} (and its overloads).
     * Additionally to the information which value was illegal it shows the actual value passed to the method.
     *
     * @param value value to check it is not non-positive
     * @param argumentName name of an argument which is checked
     * @throws IllegalArgumentException if {@code value} is nonpositive or NaN
     */
    public static double checkPositive(double value, @Nonnull String argumentName) {
        // Negated so that NaN fails, together with 0.0 and -0.0.
        if (!(value > 0.0d)) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(argumentName + " must be positive, but was " + value);
        }

        return value;
    }

    public static int checkInRange(int value, @Nonnull String argumentName, int min, int max) {
        // The bounds are checked before the value and the name, so an inverted range is reported
        // even when the value would fit.
        if (min > max)
            throw new IllegalArgumentException("min (" + min + ") must not be greater than max (" + max + ")");

        if (min > value || value > max) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(
                argumentName + " must be in range [" + min + ", " + max + "], but was " + value
            );
        }

        return value;
    }

    public static double checkInRange(double value, @Nonnull String argumentName, double min, double max) {
        // With a NaN bound this test is false. The range check below then fails for every value,
        // because comparisons with NaN are false.
        if (min > max) {
            throw new IllegalArgumentException(
                "min (" + doubleToString(min) + ") must not be greater than max (" + doubleToString(max) + ")"
            );
        }

        // Inclusive at both ends; a NaN value always fails.
        if (!(min <= value && value <= max)) {
            checkNotBlankWithDefaultMessage(argumentName, "argumentName");
            throw new IllegalArgumentException(
                argumentName + " must be in range [" + doubleToString(min) + ", " + doubleToString(max) + "], but was " + value
            );
        }

        return value;
    }

    private static String doubleToString(double d) {
        // Drops a trailing ".0": 5.0 gives "5" and 2.5 stays "2.5". 1.0E10 stays "1.0E10", since
        // the string ends in "E10".
        return Strings.CS.removeEnd(Double.toString(d), ".0");
    }

    /**
     * A missing value is reported as IllegalStateException, for fields or results expected to be
     * initialised by now.
     */
    public static @Nonnull <T> T checkSet(@Nullable T reference, @Nonnull String referenceName) {
        if (reference != null) {
            return reference;
        }

        checkNotBlankWithDefaultMessage(referenceName, "referenceName");
        throw new IllegalStateException(referenceName + " must be set");
    }

    /**
     * Variant of {@link #checkNotNullWithDefaultMessage(Object, String)} that returns nothing.
     */
    public static <T> void checkNotNullWithDefaultMessageNonReturned(@Nullable T reference, @Nonnull String referenceName) {
        // Same as checkNotNullWithDefaultMessage, but the name is validated on the failing path
        // and nothing is returned.
        if (reference == null) {
            checkNotBlankWithDefaultMessage(referenceName, "referenceName");
            throw new NullPointerException(referenceName + " cannot be null");
        }
    }
}
