/*
 * Builds composed functions: getter chains that stop at a null intermediate, null-passing
 * wrappers, and a memoized two-argument function cached per argument pair. Each factory checks its
 * required arguments up front, so a null function fails when the composite is built, not when it
 * is first called.
 */
package hu.lorrevan.common.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Functions {

  /**
   * Cascade two functions.
   */
  @Nonnull
  public static <A, B, C> Function<A, C> nullSafeJoin(@Nonnull Function<A, B> getter1, @Nonnull Function<B, C> getter2) {
    Preconditions2.checkNotNullWithDefaultMessage(getter1, "getter1");
    Preconditions2.checkNotNullWithDefaultMessage(getter2, "getter2");
    return a -> {
      B b = getter1.apply(a);
      // A null from getter1 ends the chain with null, so getter2 never receives null.
      return b == null ? null : getter2.apply(b);
    };
  }

  /**
   * Extracts from an object and forwards the value to a BiConsumer.
   */
  @Nonnull
  public static <A, B, C> BiConsumer<A, C> join(@Nonnull Function<A, B> getter, @Nonnull BiConsumer<B, C> setter) {
    Preconditions2.checkNotNullWithDefaultMessage(getter, "getter");
    Preconditions2.checkNotNullWithDefaultMessage(setter, "setter");
    // Unlike nullSafeJoin, a null from getter is handed to setter as is.
    return (a, c)->setter.accept(getter.apply(a), c);
  }

  /**
   * Like {@link #nullSafeJoin(Function, Function)}, but extracts from an object and forwards the value to a BiConsumer.
   */
  @Nullable
  public static <A, B, C> BiConsumer<A, C> nullSafeJoin(@Nonnull Function<A, B> getter, @Nullable BiConsumer<B, C> setter) {
    Preconditions2.checkNotNullWithDefaultMessage(getter, "getter");
    // A null setter yields a null BiConsumer rather than a no-op, so callers must check the
    // result.
    if (setter == null) {
      return null;
    }
    return (a, c)->{
      B b = getter.apply(a);
      if (b != null) {
        setter.accept(b, c);
      }
    };
  }

  @Nonnull
  public static <A, B> Function<A, B> nullSafe(@Nonnull Function<A, B> function) {
    Preconditions2.checkNotNullWithDefaultMessage(function, "function");
    return a->{
      if (a == null) {
        return null;
      }
      return function.apply(a);
    };
  }

  @Nonnull
  public static <T, U, R> BiFunction<T, U, R> memoizing(@Nonnull BiFunction<T, U, R> function) {
    Preconditions2.checkNotNullWithDefaultMessage(function, "function");

    // Record equality compares both components, so equal argument pairs, nulls included, share one
    // cache entry.
    record Pair<T, U>(T t, U u) {
    }

    Map<Pair<T, U>, R> cache = new ConcurrentHashMap<>();

    return (t, u)->{
      // ConcurrentHashMap stores nothing when the function returns null, so such results are
      // recomputed on each call.
      return cache.computeIfAbsent(
          new Pair<T, U>(t, u),
          key -> function.apply(key.t, key.u));
    };
  }
}
