package hu.lorrevan.common.base;

import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collector;

import javax.annotation.Nonnull;

/**
 * Utilities to operate on Collectors.
 */
public class Collectors2 {

  private Collectors2() {
  }

  /**
   * Uses ", " between elements and square brackets around them.
   */
  public static <T> Collector<T,?, String> limitedToString(int limit) {
    return limitedToString(", ", "[", "]", limit, Object::toString);
  }

  public static <T> Collector<T,?, String> limitedToString(CharSequence delimiter,
                                                           CharSequence prefix, CharSequence suffix, int limit) {
    return limitedToString(delimiter, prefix, suffix, limit, Object::toString);
  }

  /**
   * {@link java.util.stream.Collectors#mapping(Function, Collector)} won't work with this method if use of {@code null} elements.
   * This collector supports "null" strings behaving like {@link StringJoiner#toString()}, but in prefix and suffix {@code null} is not supported.
   * Elements are appended only while the joined text is shorter than {@code limit}; the rest are counted.
   * @param delimiter in {@link String} as a {@link CharSequence}
   * @param prefix in {@link String} as a {@link CharSequence}
   * @param suffix in {@link String} as a {@link CharSequence}
   * @param limit must be a non negative integer
   * @param toStringFunction has to generate non-{@code null} values, since it is used by {@link StringJoiner}
   * @implNote Supports {@code null} elements
   * @see StringJoiner#toString()
   */
  public static <T> Collector<T,?, String> limitedToString(CharSequence delimiter,
                                                           CharSequence prefix, CharSequence suffix, int limit,
                                                           Function<T,CharSequence> toStringFunction) {
    // No characteristics are given, so the collector is treated as ordered and non-concurrent.
    return Collector.of(
      () -> new LimitedJoiner<>(new StringJoiner(delimiter, prefix, suffix), limit, toStringFunction),
      LimitedJoiner::add,
      LimitedJoiner::merge,
      LimitedJoiner::finish);
  }

  private static class LimitedJoiner<T> {
    @Nonnull
    private final StringJoiner joiner;
    private final int limit;
    @Nonnull
    private final Function<T, CharSequence> toStringFunction;
    private int countedNotAppended;

    private LimitedJoiner(@Nonnull StringJoiner joiner, int limit, @Nonnull Function<T, CharSequence> toStringFunction) {
      this.joiner = Preconditions2.checkNotNullWithDefaultMessage(joiner, "joiner");
      this.limit = Preconditions2.checkNotNegative(limit, "limit");
      this.toStringFunction = Preconditions2.checkNotNullWithDefaultMessage(toStringFunction, "toStringFunction");
    }

    public void add(T element) {
      // The length includes prefix and suffix and is checked before adding, so the last appended
      // element may overshoot the limit. With "[" and "]" the empty length is already 2, so a
      // limit of 2 or less appends nothing and only counts.
      if (joiner.length() < limit) {
        // Null elements bypass toStringFunction and are written as "null".
        if (element == null) {
          joiner.add("null");
        } else {
          joiner.add(toStringFunction.apply(element));
        }
      } else {
        countedNotAppended++;
      }
    }

    public LimitedJoiner<T> merge(LimitedJoiner<T> limitedJoiner) {
      Preconditions2.checkNotNullWithDefaultMessage(limitedJoiner, "limitedJoiner");
      // The other joiner's elements follow this one's, joined by the delimiter, without its prefix
      // or suffix.
      joiner.merge(limitedJoiner.joiner);
      countedNotAppended += limitedJoiner.countedNotAppended;
      return this;
    }

    public String finish() {
      if (countedNotAppended>0) {
        // The marker is added as one more element, so it gets a delimiter, e.g. "[a, b, ...3
        // more]".
        joiner.add("...%d more".formatted(countedNotAppended));
      }
      return joiner.toString();
    }
  }

}
