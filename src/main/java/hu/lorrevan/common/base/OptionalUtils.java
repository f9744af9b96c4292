/*
 * Static helpers that combine optional and nullable values. An empty or null operand is usually
 * skipped, so the other value is returned as is, and only two present values reach a comparison or
 * merge function. nullableOp is the exception: a null on either side gives null. Most methods
 * reject null Optional containers up front.
 */
package hu.lorrevan.common.base;

import com.google.common.collect.Comparators;

import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.function.BinaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class OptionalUtils {

  private OptionalUtils() {
  }

  public static OptionalLong min(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2) {
    Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
    Preconditions2.checkNotNullWithDefaultMessage(value2, "value2");
    // Empty means "no bound": an empty operand is ignored, and the result is empty only when both
    // are empty.
    if (value1.isEmpty()) {
      return value2;
    }
    if (value2.isEmpty()) {
      return value1;
    }
    // On a tie, value2 is returned; the two are equal, so only the instance differs.
    if (value1.getAsLong()<value2.getAsLong()) {
      return value1;
    } else {
      return value2;
    }
  }

  public static OptionalLong min(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2, @Nonnull OptionalLong value3) {
    Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
    Preconditions2.checkNotNullWithDefaultMessage(value2, "value2");
    Preconditions2.checkNotNullWithDefaultMessage(value3, "value3");
    // Folds right to left: min(empty, 5, 3) gives min(empty, 3), which is 3.
    return min(value1, min(value2, value3));
  }

  public static OptionalLong add(@Nonnull OptionalLong base, long add) {
    Preconditions2.checkNotNullWithDefaultMessage(base, "base");
    if (base.isEmpty()) {
      return OptionalLong.empty();
    }
    // The sum is not overflow-checked: Long.MAX_VALUE plus 1 wraps to Long.MIN_VALUE.
    return OptionalLong.of(base.getAsLong() + add);
  }

  public static OptionalLong max(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2) {
    Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
    Preconditions2.checkNotNullWithDefaultMessage(value2, "value2");
    if (value1.isEmpty()) {
      return value2;
    }
    if (value2.isEmpty()) {
      return value1;
    }
    if (value1.getAsLong()>value2.getAsLong()) {
      return value1;
    } else {
      return value2;
    }
  }

  public static long min(@Nonnull OptionalLong value1, long value2) {
    Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
    // An empty value1 simply returns value2, so the result is always a plain long.
    if (value1.isEmpty()) {
      return value2;
    }
    return Math.min(value1.getAsLong(), value2);
  }

  public static long max(@Nonnull OptionalLong value1, long value2) {
    Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
    if (value1.isEmpty()) {
      return value2;
    }
    return Math.max(value1.getAsLong(), value2);
  }

  public static OptionalLong ofNullable(@Nullable Long l) {
    if (l == null) {
      return OptionalLong.empty();
    }
    return OptionalLong.of(l);
  }

  public static OptionalInt ofNullable(@Nullable Integer i) {
    if (i == null) {
      return OptionalInt.empty();
    }
    return OptionalInt.of(i);
  }

  @Nullable
  public static <T> T nullableMerge(@Nullable T one, @Nullable T two, @Nonnull BinaryOperator<T> mergeFunction) {
    Preconditions2.checkNotNullWithDefaultMessage(mergeFunction, "mergeFunction");
    // A null side is skipped, and mergeFunction runs only when both sides are non-null. Two nulls
    // give null.
    if (one == null) {
      return two;
    }
    if (two == null) {
      return one;
    }
    return mergeFunction.apply(one, two);
  }

  @Nullable
  public static <T> T nullableOp(@Nullable T one, @Nullable T two, @Nonnull BinaryOperator<T> function) {
    Preconditions2.checkNotNullWithDefaultMessage(function, "function");
    // Unlike nullableMerge, a null on either side makes the whole result null.
    if (one == null) {
      return null;
    }
    if (two == null) {
      return null;
    }
    return function.apply(one, two);
  }

  @Nonnull
  public static <T> Optional<T> merge(@Nonnull Optional<T> one, @Nonnull Optional<T> two, @Nonnull BinaryOperator<T> mergeFunction) {
    Preconditions2.checkNotNullWithDefaultMessage(one, "one");
    Preconditions2.checkNotNullWithDefaultMessage(two, "two");
    Preconditions2.checkNotNullWithDefaultMessage(mergeFunction, "mergeFunction");
    if (one.isEmpty()) {
      return two;
    }
    if (two.isEmpty()) {
      return one;
    }
    // Optional.of throws NullPointerException if mergeFunction returns null.
    return Optional.of(mergeFunction.apply(one.get(), two.get()));
  }

  @Nonnull
  public static <T> T toNonnull(@Nullable T object, @Nonnull T defaultValue){
    // defaultValue is null-checked only when object is null, so a null default passes unnoticed
    // while object is non-null.
    return object != null ? object : Preconditions2.checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
  }

  public static double toNonnull(@Nullable Double object, double defaultValue){
    // A non-null Double is auto-unboxed. The primitive overloads avoid boxing the default.
    return object != null ? object : defaultValue;
  }

  public static float toNonnull(@Nullable Float object, float defaultValue){
    return object != null ? object : defaultValue;
  }

  public static int toNonnull(@Nullable Integer object, int defaultValue){
    return object != null ? object : defaultValue;
  }

  public static long toNonnull(@Nullable Long object, long defaultValue){
    return object != null ? object : defaultValue;
  }

  public static boolean anyPresent(@Nonnull Optional<?> ... optionals){
    Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
    return Arrays.stream(optionals).anyMatch(Optional::isPresent);
  }

  public static boolean allPresent(@Nonnull Optional<?> ... optionals){
    Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
    return Arrays.stream(optionals).allMatch(Optional::isPresent);
  }

  public static boolean anyEmpty(@Nonnull Optional<?> ... optionals){
    Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
    // With no arguments, allPresent is true, so anyEmpty returns false. With two arguments, one
    // empty, it returns true.
    return !allPresent(optionals);
  }

  public static boolean allEmpty(@Nonnull Optional<?> ... optionals){
    Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
    // With no arguments, anyPresent is false, so allEmpty returns true.
    return !anyPresent(optionals);
  }

  public static String toString(@Nonnull OptionalLong optional, @Nonnull String defaultValue) {
    Preconditions2.checkNotNullWithDefaultMessage(optional, "optional");
    Preconditions2.checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
    if (optional.isEmpty()) {
      return defaultValue;
    }
    return Long.toString(optional.getAsLong());
  }

  @Nonnull
  public static Duration max(@Nonnull Duration durationOne, @Nonnull Optional<Duration> optionalDurationTwo) {
    Preconditions2.checkNotNullWithDefaultMessage(durationOne, "durationOne");
    Preconditions2.checkNotNullWithDefaultMessage(optionalDurationTwo, "optionalDurationTwo");
    if (optionalDurationTwo.isEmpty()) {
      return durationOne;
    }
    Duration durationTwo = optionalDurationTwo.get();
    // When the durations are equal, durationOne is returned.
    return Comparators.max(durationOne, durationTwo);
  }

}
