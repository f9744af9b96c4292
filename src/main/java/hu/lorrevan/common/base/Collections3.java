/*
 * Static helpers that turn collections, arrays, primitive arrays and streams into lists, sets,
 * maps, multimaps, Guava immutable types, Trove primitive collections and primitive arrays, each
 * through a caller-supplied mapping. Most public overloads wrap their input in a stream and pass
 * its known length to a private helper, either collectToSet/collectToList or a Guava builder or
 * HashMap, which presizes the target. Builder and map helpers first call checkNotParallel because
 * they feed the target from forEach. The class holds no fields, so calls share no state. Other
 * helpers count or test items with a RandomAccess fast path, find duplicates, shorten toString
 * output and sort lists by keys computed once per item.
 */
package hu.lorrevan.common.base;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Sets;
import com.utils.math.Math2;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import gnu.trove.list.TDoubleList;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.TLongSet;
import gnu.trove.set.hash.TIntHashSet;
import gnu.trove.set.hash.TLongHashSet;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.RandomAccess;
import java.util.SequencedCollection;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.LongFunction;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class Collections3 {

	// ----- generic collection functions -----

	@Nonnull
	public static <E> List<E> convertOrCastToRandomAccessList(Collection<E> ts) {
		// Returns the caller's own list when it is both a List and RandomAccess, so writes to the
		// result also change the argument.
		if (ts instanceof List list && ts instanceof RandomAccess) {
			return list;
		}

		// Any other collection, such as a LinkedList or a Set, is copied in iteration order into a
		// new ArrayList, so the result no longer depends on ts.
		return new ArrayList<>(ts);
	}

	public static boolean isEmpty(@Nonnull Optional<? extends Collection<?>> c) {
		// True for an empty Optional and for a present but empty collection; the short-circuit
		// means get() runs only when a value is present.
		return c.isEmpty() || c.get().isEmpty();
	}

	public static boolean isEmpty(@Nullable Collection<?> c) {
		// null counts as empty, so callers need no separate null check; the Map overload below
		// keeps the same rule.
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(@Nullable Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isNotEmpty(@Nullable Collection<?> c) {
		return !isEmpty(c);
	}

	public static boolean isNotEmpty(@Nullable Map<?, ?> m) {
		return !isEmpty(m);
	}

	@Nonnull
	public static <T> TIntSet intSetOf(@Nonnull Collection<T> values, @Nonnull ToIntFunction<? super T> mapping) {
		// Capacity comes from values.size(), but equal mapped ints collapse, so values mapping to
		// 4, 4 and 7 give a set of two.
		TIntSet set = new TIntHashSet(values.size());
		for (T value : values) {
			set.add(mapping.applyAsInt(value));
		}
		return set;
	}

	@Nonnull
	public static <T> TLongSet longSetOf(@Nonnull T[] values, @Nonnull ToLongFunction<? super T> mapping) {
		// Arrays.asList wraps the array as a list view, so the Collection overload reads the array
		// without a copy.
		return longSetOf(Arrays.asList(values), mapping);
	}

	@Nonnull
	public static <T> TLongSet longSetOf(@Nonnull Collection<T> values, @Nonnull ToLongFunction<? super T> mapping) {
		// Equal mapped longs collapse, so the set can hold fewer entries than values.size().
		TLongSet set = new TLongHashSet(values.size());
		for (T value : values) {
			set.add(mapping.applyAsLong(value));
		}
		return set;
	}

	@Nonnull
	public static <T> TIntObjectMap<T> intMapOfValues(@Nonnull Collection<T> values, @Nonnull ToIntFunction<? super T> keyMapping) {
		// Each value is stored under its own int key; when two values share a key the later one
		// replaces the earlier.
		return intMapFrom(values, keyMapping, Function.identity());
	}

	@Nonnull
	public static <T, V> TIntObjectMap<V> intMapFrom(@Nonnull Collection<T> values, @Nonnull ToIntFunction<? super T> keyMapping,
	                                                 @Nonnull Function<? super T, ? extends V> valueMapping) {
		TIntObjectMap<V> m = new TIntObjectHashMap<>(values.size());
		for (T t : values) {
			// put replaces on an equal key, so the map keeps the last item per key and its size
			// can fall below values.size().
			m.put(keyMapping.applyAsInt(t), valueMapping.apply(t));
		}
		return m;
	}

	// discards duplicates
	@Nonnull
	public static <T, U> Set<U> setOf(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// t.size() only presizes the set; it is an upper bound, as equal mapped results collapse.
		return setOf(t.stream(), mapping, t.size());
	}

	@Nonnull
	public static <T, U> Set<U> setOfNonNulls(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// The mapping runs on every item, including null items; only null results are dropped
		// afterwards.
		Stream<U> stream = t.stream().map(mapping);
		// The size passed is an upper bound, reached only when no result is null and none repeat.
		return collectToSet(stream.filter(Objects::nonNull), t.size());
	}

	@Nonnull
	public static <T, U, E extends Throwable> Set<U> throwingSetOf(@Nonnull Collection<T> t, @Nonnull ThrowingFunction<? super T, ? extends U, E> mapping) throws E {
		// A plain loop rather than a stream lets the checked exception E thrown by mapping leave
		// this method; once it is thrown the partly filled set is dropped.
		Set<U> ret = HashSet.newHashSet(t.size());
		for (T item : t) {
			ret.add(mapping.apply(item));
		}
		return ret;
	}

	@Nonnull
	public static <T, U> Set<U> setOf(@Nonnull T[] t, @Nonnull Function<? super T, ? extends U> mapping) {
		// Stream.of over the array, with t.length as the size hint for the presized set.
		return setOf(Stream.of(t), mapping, t.length);
	}

	@Nonnull
	public static <U> Set<U> setOf(@Nonnull int[] t, @Nonnull IntFunction<? extends U> mapping) {
		// Each int goes through mapping; equal results collapse, so the set can be smaller than
		// t.length.
		return collectToSet(IntStream.of(t).mapToObj(mapping), t.length);
	}

	@Nonnull
	public static <U> Set<U> setOf(@Nonnull long[] t, @Nonnull LongFunction<? extends U> mapping) {
		return collectToSet(LongStream.of(t).mapToObj(mapping), t.length);
	}

	// discards duplicates
	@Nonnull
	public static <T, U> Set<U> setOf(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// With no size known in advance the HashSet starts at default capacity and grows as items
		// arrive.
		return t.map(mapping).collect(Collectors.toCollection(HashSet::new));
	}

	@Nonnull
	private static <T, U> Set<U> setOf(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends U> mapping, int size) {
		// Private funnel for the Collection and array overloads; size only presizes the set.
		return collectToSet(t.map(mapping), size);
	}

	// discards duplicates
	@Nonnull
	public static <T, U extends Comparable<U>> SortedSet<U> sortedSetOf(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// Delegates to the stream overload, so order and duplicates are decided by U's natural
		// ordering.
		return sortedSetOf(t.stream(), mapping);
	}

	@Nonnull
	public static <T, U extends Comparable<U>> SortedSet<U> sortedSetOf(@Nonnull T[] t, @Nonnull Function<? super T, ? extends U> mapping) {
		return sortedSetOf(Stream.of(t), mapping);
	}

	// discards duplicates
	@Nonnull
	public static <T, U extends Comparable<U>> SortedSet<U> sortedSetOf(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// TreeSet uses U's compareTo for both order and duplicate detection, and rejects a null
		// mapped result with NullPointerException.
		return t.map(mapping).collect(Collectors.toCollection(TreeSet::new));
	}

	@Nonnull
	public static <K, V, U> List<U> listOf(@Nonnull Map<K, V> map, @Nonnull BiFunction<? super K, ? super V, ? extends U> mapping) {
		// List order follows map.entrySet() iteration, so for a HashMap the order is unspecified.
		return listOf(map.entrySet(), entry -> mapping.apply(entry.getKey(), entry.getValue()));
	}

	@Nonnull
	public static <K, V, U> List<U> listOf(@Nonnull Multimap<K, V> map, @Nonnull BiFunction<? super K, ? super V, ? extends U> mapping) {
		// entries() yields one pair per key-value mapping, so a key holding three values adds
		// three items.
		return listOf(map.entries(), entry -> mapping.apply(entry.getKey(), entry.getValue()));
	}

	@Nonnull
	public static <T, U> List<U> listOf(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// t.size() is exactly the output length here, as every item maps to one element.
		return listOf(t.stream(), mapping, t.size());
	}

	@Nonnull
	public static <T, U> List<U> listOfNonNulls(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		Stream<U> stream = t.stream().map(mapping);
		// Null results are removed after mapping, so the capacity is an upper bound and null items
		// still reach mapping.
		return collectToList(stream.filter(Objects::nonNull), t.size());
	}

	@Nonnull
	public static <T, U> List<U> listOf(@Nonnull T[] t, @Nonnull Function<? super T, ? extends U> mapping) {
		return listOf(Stream.of(t), mapping, t.length);
	}

	@Nonnull
	public static <U> List<U> listOf(@Nonnull int[] t, @Nonnull IntFunction<? extends U> mapping) {
		return collectToList(IntStream.of(t).mapToObj(mapping), t.length);
	}

	@Nonnull
	public static <U> List<U> listFromRange(int fromInclusive, int toExclusive, @Nonnull IntFunction<? extends U> mapping) {
		// The range excludes toExclusive, so the capacity is its exact length; 2 to 5 gives three
		// items, mapped from 2, 3 and 4.
		return collectToList(IntStream.range(fromInclusive, toExclusive).mapToObj(mapping), toExclusive - fromInclusive);
	}

	@Nonnull
	public static <U> List<U> listFromRangeClosed(int fromInclusive, int toInclusive, @Nonnull IntFunction<? extends U> mapping) {
		// The +1 counts both ends; 2 to 5 gives four items.
		return collectToList(IntStream.rangeClosed(fromInclusive, toInclusive).mapToObj(mapping), toInclusive - fromInclusive + 1);
	}

	@Nonnull
	public static <U> List<U> listOf(@Nonnull long[] t, @Nonnull LongFunction<? extends U> mapping) {
		return collectToList(LongStream.of(t).mapToObj(mapping), t.length);
	}

	@Nonnull
	public static <U> List<U> listFromLongRange(long fromInclusive, long toExclusive, @Nonnull LongFunction<? extends U> mapping) {
		// Math.toIntExact runs before the stream is consumed and throws ArithmeticException when
		// the range length does not fit an int.
		return collectToList(LongStream.range(fromInclusive, toExclusive).mapToObj(mapping), Math.toIntExact(toExclusive - fromInclusive));
	}

	@Nonnull
	public static <U> List<U> listFromLongRangeClosed(long fromInclusive, long toInclusive, @Nonnull LongFunction<? extends U> mapping) {
		// Same as above with both ends counted; 10 to 12 gives three items.
		return collectToList(LongStream.rangeClosed(fromInclusive, toInclusive).mapToObj(mapping), Math.toIntExact(toInclusive - fromInclusive + 1));
	}

	@Nonnull
	public static <U> List<U> listOf(@Nonnull double[] t, @Nonnull DoubleFunction<? extends U> mapping) {
		return collectToList(DoubleStream.of(t).mapToObj(mapping), t.length);
	}

	@Nonnull
	public static <T, U> List<U> listOf(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// No size hint, so the ArrayList grows from its default capacity.
		return t.map(mapping).collect(Collectors.toCollection(ArrayList::new));
	}

	@Nonnull
	private static <T, U> List<U> listOf(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends U> mapping, int size) {
		return collectToList(t.map(mapping), size);
	}

	@Nonnull
	private static <U> Set<U> collectToSet(Stream<U> s, int size) {
		// HashSet.newHashSet sizes the table so that size elements fit without rehashing; collect
		// calls the supplier to create the target.
		return s.collect(Collectors.toCollection(() -> HashSet.newHashSet(size)));
	}

	@Nonnull
	private static <U> List<U> collectToList(Stream<U> s, int size) {
		// The capacity is only a start; the list still grows if the stream yields more than size
		// elements.
		return s.collect(Collectors.toCollection(() -> new ArrayList<>(size)));
	}

	// --- guava ---

	@Nonnull
	private static <T, U> ImmutableList<U> immutableListOf(@Nonnull Stream<T> t, int size, @Nonnull Function<? super T, ? extends U> mapping) {
		// A parallel stream's forEach would call the builder from several threads in no fixed
		// order, and Guava builders are not thread-safe, so such streams are rejected up front.
		checkNotParallel(t);

		ImmutableList.Builder<U> builder = ImmutableList.builderWithExpectedSize(size);

		// ImmutableList.Builder rejects null, so a null mapping result throws
		// NullPointerException.
		t.map(mapping).forEach(builder::add);
		return builder.build();
	}

	@Nonnull
	public static <K, V, U> ImmutableList<U> immutableListOf(@Nonnull Map<K, V> map, @Nonnull BiFunction<? super K, ? super V, ? extends U> mapping) {
		// Output order follows map.entrySet() iteration.
		return immutableListOf(map.entrySet(), entry -> mapping.apply(entry.getKey(), entry.getValue()));
	}

	@Nonnull
	public static <T, U> ImmutableList<U> immutableListOf(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// Shares the private builder path, so the parallel check and the null rule apply.
		return immutableListOf(t.stream(), t.size(), mapping);
	}

	@Nonnull
	public static <T, U> ImmutableList<U> immutableListOf(@Nonnull T[] t, @Nonnull Function<? super T, ? extends U> mapping) {
		return immutableListOf(Stream.of(t), t.length, mapping);
	}

	@Nonnull
	private static <T, U> ImmutableSet<U> immutableSetOf(@Nonnull Stream<T> t, int size, @Nonnull Function<? super T, ? extends U> mapping) {
		checkNotParallel(t);

		// ImmutableSet keeps the first occurrence of each element in encounter order and ignores
		// later equal ones.
		ImmutableSet.Builder<U> builder = ImmutableSet.builderWithExpectedSize(size);

		t.map(mapping).forEach(builder::add);
		return builder.build();
	}

	@Nonnull
	public static <T, U> ImmutableSet<U> immutableSetOf(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends U> mapping) {
		// Equal mapped results collapse, so the set may be smaller than t.size().
		return immutableSetOf(t.stream(), t.size(), mapping);
	}

	@Nonnull
	public static <T, U> ImmutableSet<U> immutableSetOf(@Nonnull T[] t, @Nonnull Function<? super T, ? extends U> mapping) {
		return immutableSetOf(Stream.of(t), t.length, mapping);
	}

	@Nonnull
	public static <T, K, V> Map<K, V> mapFrom(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                          @Nonnull Function<? super T, ? extends V> valueMapping) {
		// Duplicate keys do not fail here; the later item replaces the earlier one.
		return mapFrom(t.stream(), keyMapping, valueMapping, t.size());
	}

	@Nonnull
	public static <T, K, V> Map<K, V> mapFrom(@Nonnull T[] t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                          @Nonnull Function<? super T, ? extends V> valueMapping) {
		return mapFrom(Stream.of(t), keyMapping, valueMapping, t.length);
	}

	@Nonnull
	private static <T, K, V> Map<K, V> mapFrom(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                           @Nonnull Function<? super T, ? extends V> valueMapping, int size) {
		// Checked before the forEach below, which writes into a HashMap that is not thread-safe.
		checkNotParallel(t);

		// HashMap allows null keys and values, and a later item with the same key overwrites the
		// earlier one, unlike immutableMapFrom, whose build fails on duplicates.
		Map<K, V> result = HashMap.newHashMap(size);
		t.forEach(item -> result.put(keyMapping.apply(item), valueMapping.apply(item)));

		return result;
	}

	@Nonnull
	public static <T, K, V> Multimap<K, V> multimapFrom(@Nonnull T[] t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                                    @Nonnull Function<? super T, ? extends V> valueMapping) {
		return multimapFrom(Stream.of(t), keyMapping, valueMapping, t.length);
	}

	@Nonnull
	public static <T, K, V> Multimap<K, V> multimapFrom(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                                    @Nonnull Function<? super T, ? extends V> valueMapping) {
		return multimapFrom(t.stream(), keyMapping, valueMapping, t.size());
	}

	@Nonnull
	private static <T, K, V> Multimap<K, V> multimapFrom(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                                     @Nonnull Function<? super T, ? extends V> valueMapping, int size) {
		checkNotParallel(t);

		// hashKeys(size) expects size distinct keys; arrayListValues keeps every value, repeats
		// included, in encounter order, so "ab", "cd", "e" keyed by length give 2=[ab, cd] and
		// 1=[e].
		Multimap<K, V> result = MultimapBuilder.hashKeys(size).arrayListValues().build();
		t.forEach(item -> result.put(keyMapping.apply(item), valueMapping.apply(item)));

		return result;
	}

	@Nonnull
	public static <K, V> Map<K, V> mapOfKeys(@Nonnull Collection<K> keys, @Nonnull Function<? super K, ? extends V> valueMapping) {
		return mapOfKeys(keys.stream(), valueMapping, keys.size());
	}

	@Nonnull
	public static <K, V> Map<K, V> mapOfKeys(@Nonnull K[] keys, @Nonnull Function<? super K, ? extends V> valueMapping) {
		return mapOfKeys(Stream.of(keys), valueMapping, keys.length);
	}

	@Nonnull
	public static <V> Map<Integer, V> mapOfKeys(@Nonnull int[] keys, @Nonnull IntFunction<? extends V> valueMapping) {
		// Keys are boxed to Integer; a repeated int computes its value again and replaces the
		// earlier entry.
		Map<Integer, V> result = HashMap.newHashMap(keys.length);
		for (int i : keys) {
			result.put(i, valueMapping.apply(i));
		}
		return result;
	}

	@Nonnull
	private static <K, V> Map<K, V> mapOfKeys(@Nonnull Stream<K> keys, @Nonnull Function<? super K, ? extends V> valueMapping, int size) {
		// Each key maps to itself, so equal keys collapse and the last computed value wins.
		return mapFrom(keys, Function.identity(), valueMapping, size);
	}

	@Nonnull
	public static <K, V> Map<K, V> mapOfValues(@Nonnull Collection<V> values, @Nonnull Function<? super V, ? extends K> keyMapping) {
		return mapOfValues(values.stream(), keyMapping, values.size());
	}

	@Nonnull
	public static <K, V> Map<K, V> mapOfValues(@Nonnull V[] values, @Nonnull Function<? super V, ? extends K> keyMapping) {
		return mapOfValues(Stream.of(values), keyMapping, values.length);
	}

	@Nonnull
	private static <K, V> Map<K, V> mapOfValues(@Nonnull Stream<V> values, @Nonnull Function<? super V, ? extends K> keyMapping, int size) {
		// Values are keyed by keyMapping and the later value wins on a shared key; ["a", "b"]
		// keyed by length gives {1=b}.
		return mapFrom(values, keyMapping, Function.identity(), size);
	}

	// ---- immutable maps ----

	@Nonnull
	public static <K, V> ImmutableMap<K, V> immutableMapOfKeys(@Nonnull Collection<K> keys, @Nonnull Function<? super K, ? extends V> valueMapping) {
		return immutableMapOfKeys(keys.stream(), valueMapping, keys.size());
	}

	@Nonnull
	public static <K, V> ImmutableMap<K, V> immutableMapOfKeys(@Nonnull K[] keys, @Nonnull Function<? super K, ? extends V> valueMapping) {
		return immutableMapOfKeys(Stream.of(keys), valueMapping, keys.length);
	}

	@Nonnull
	private static <K, V> ImmutableMap<K, V> immutableMapOfKeys(@Nonnull Stream<K> keys, @Nonnull Function<? super K, ? extends V> valueMapping, int size) {
		// Routed through the builder, so duplicate keys fail at build instead of overwriting.
		return immutableMapFrom(keys, Function.identity(), valueMapping, size);
	}

	@Nonnull
	public static <K, V> ImmutableMap<K, V> immutableMapOfValues(@Nonnull Collection<V> values, @Nonnull Function<? super V, ? extends K> keyMapping) {
		return immutableMapOfValues(values.stream(), keyMapping, values.size());
	}

	@Nonnull
	public static <K, V> ImmutableMap<K, V> immutableMapOfValues(@Nonnull V[] values, @Nonnull Function<? super V, ? extends K> keyMapping) {
		return immutableMapOfValues(Stream.of(values), keyMapping, values.length);
	}

	@Nonnull
	private static <K, V> ImmutableMap<K, V> immutableMapOfValues(@Nonnull Stream<V> values, @Nonnull Function<? super V, ? extends K> keyMapping, int size) {
		// A repeated key, such as two values of equal length keyed by length, makes build throw.
		return immutableMapFrom(values, keyMapping, Function.identity(), size);
	}

	@Nonnull
	public static <T, K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull Collection<T> t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                                            @Nonnull Function<? super T, ? extends V> valueMapping) {
		return immutableMapFrom(t.stream(), keyMapping, valueMapping, t.size());
	}

	@Nonnull
	public static <T, K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull T[] t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                                            @Nonnull Function<? super T, ? extends V> valueMapping) {
		return immutableMapFrom(Stream.of(t), keyMapping, valueMapping, t.length);
	}

	@Nonnull
	private static <T, K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull Stream<T> t, @Nonnull Function<? super T, ? extends K> keyMapping,
	                                                             @Nonnull Function<? super T, ? extends V> valueMapping, int size) {
		checkNotParallel(t);

		// Entries keep encounter order; a null key or value throws NullPointerException at put.
		ImmutableMap.Builder<K, V> builder = ImmutableMap.builderWithExpectedSize(size);
		t.forEach(item -> builder.put(keyMapping.apply(item), valueMapping.apply(item)));
		// build throws IllegalArgumentException on duplicate keys; ["a", "b"] keyed by length
		// fails here.
		return builder.build();
	}

	// ---- enum maps ----

	@Nonnull
	public static <E extends Enum<E>, V> EnumMap<E, V> enumMapFrom(@Nonnull Class<E> enumClass, @Nonnull Function<? super E, ? extends V> valueMapping) {
		// An EnumMap keyed by enumClass; it accepts null values, so a null mapping result is
		// stored as is.
		EnumMap<E, V> result = new EnumMap<>(enumClass);
		// getEnumConstants returns the constants in declaration order, and each of them receives
		// an entry.
		for (E e : enumClass.getEnumConstants()) {
			result.put(e, valueMapping.apply(e));
		}
		return result;
	}

	@Nonnull
	public static <E extends Enum<E>, V> ImmutableMap<E, V> immutableEnumMapFrom(@Nonnull Class<E> enumClass,
	                                                                             @Nonnull Function<? super E, ? extends V> valueMapping) {
		// Each constant maps to itself, so keys never repeat; Guava's enum map collector rejects
		// null values.
		return Stream.of(enumClass.getEnumConstants()).collect(Maps.<E, E, V>toImmutableEnumMap(Function.identity(), valueMapping));
	}

	/**
	 * Scans every element before any copy is made, so a wrong element fails with
	 * IllegalArgumentException before a result exists and the later type::cast calls cannot throw
	 * ClassCastException.
	 */
	private static <T> void checkTypeSafetyOfCollection(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		Preconditions2.checkNotNullWithDefaultMessage(collectionToCopy, "collectionToCopy");
		Preconditions2.checkNotNullWithDefaultMessage(type, "type");
		for (Object o : collectionToCopy) {
			// A null element passes, as type.cast returns it unchanged.
			if (o != null && !type.isInstance(o)) {
				throw new IllegalArgumentException("Cannot cast from " + o.getClass() + " to " + type);
			}
		}
	}

	// ---- type safe copies, i.e. starting from Collection<?> perform all checks for type T ----
	// ---- rather than per method call ----

	@Nonnull
	public static <T> Set<T> typeSafeCopyToTreeSet(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		// Must run first; the stream below casts without checking again.
		checkTypeSafetyOfCollection(collectionToCopy, type);
		// TreeSet uses natural order, so the elements must be mutually Comparable; a null element
		// passes the check but TreeSet rejects it with NullPointerException.
		return collectionToCopy.stream().map(type::cast)
				.collect(Collectors.toCollection(TreeSet::new));
	}

	@Nonnull
	public static <T> Set<T> typeSafeCopyToHashSet(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		checkTypeSafetyOfCollection(collectionToCopy, type);
		// HashSet keeps at most one null and drops equal duplicates.
		return collectionToCopy.stream().map(type::cast)
				.collect(Collectors.toCollection(HashSet::new));
	}

	@Nonnull
	public static <T> List<T> typeSafeCopyToArrayList(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		checkTypeSafetyOfCollection(collectionToCopy, type);
		// Keeps source order, duplicates and nulls.
		return collectionToCopy.stream().map(type::cast)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	@Nonnull
	public static <T> ImmutableList<T> typeSafeCopyToImmutableList(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		checkTypeSafetyOfCollection(collectionToCopy, type);
		// Guava's collector rejects null elements with NullPointerException, even though the check
		// lets them through.
		return collectionToCopy.stream().map(type::cast)
				.collect(ImmutableList.toImmutableList());
	}

	// other functions

	public static <T> boolean containsDuplicates(@Nonnull List<T> ts) {
		// Counted, not through getFirstDuplicate, whose null answer cannot tell a null duplicate.
		return new HashSet<>(ts).size() != ts.size();
	}

	/**
	 * Walks in list order and returns the element at the first index whose value was already seen;
	 * [3, 1, 1, 3] returns 1, found at index 2, not 3.
	 */
	@Nullable
	public static <T> T getFirstDuplicate(@Nonnull List<T> ts) {
		Set<T> foundTs = new HashSet<>();
		for (T t : ts) {
			// Set#add only adds the item if it was not already present
			boolean added = foundTs.add(t);
			if (!added) {
				return t;
			}
		}

		// Reached when every element is distinct, an empty list included.
		return null;
	}

	// Returns every occurrence of dupe items except the first one. For example for [1,2,1,2,3] it returns [1,2]
	@Nonnull
	public static <T, ID> List<T> getDuplicates(@Nonnull Collection<T> items, @Nonnull Function<T, ID> mapping) {
		Preconditions2.checkNotNullWithDefaultMessage(items, "items");
		Preconditions2.checkNotNullWithDefaultMessage(mapping, "mapping");
		List<T> duplicates = new ArrayList<>();
		// IDs, not items, are compared, so two different items with equal IDs count as duplicates;
		// the set is presized to items.size().
		Set<ID> foundIDs = HashSet.newHashSet(items.size());

		for (T item : items) {
			Preconditions2.checkNotNullWithDefaultMessage(item, "item");
			ID result = mapping.apply(item);
			// A null ID is rejected with NullPointerException, and the message names the item that
			// produced it.
			Preconditions.checkNotNull(result, "mapping result cannot be null. Item: %s", item);

			// Set#add only adds the item if it was not already present
			boolean duplicate = !foundIDs.add(result);
			// The first item with each ID is never added; strings ["a", "bb", "c", "d"] keyed by
			// length give ["c", "d"].
			if (duplicate) {
				duplicates.add(item);
			}
		}
		return duplicates;
	}

	@Nonnull
	public static String limitedToString(@Nonnull Object[] objects, int maximumSizeInDigits) {
		// Formatting and the length limit are left to Collectors2.limitedToString.
		return Stream.of(objects).collect(Collectors2.limitedToString(maximumSizeInDigits));
	}

	@Nonnull
	public static String limitedToString(@Nonnull long[] objects, int maximumSizeInDigits) {
		// Boxed to Long so that the same object collector serves the primitive array.
		return LongStream.of(objects).boxed().collect(Collectors2.limitedToString(maximumSizeInDigits));
	}

	@Nonnull
	public static String limitedToString(@Nonnull Collection<?> collection, int maximumSizeInDigits) {
		return collection.stream().collect(Collectors2.limitedToString(maximumSizeInDigits));
	}

	@Nonnull
	public static <T> String limitedToString(@Nonnull Collection<T> collection, @Nonnull Function<T, ?> mapping, int maximumSizeInDigits) {
		return collection.stream().map(mapping).collect(Collectors2.limitedToString(maximumSizeInDigits));
	}

	@Nonnull
	public static String limitedToString(@Nonnull Map<?, ?> map, int maximumSizeInDigits) {
		// Each entry is rendered as key=value, joined by ", " inside square brackets, with the
		// limit passed through.
		return map.entrySet().stream().collect(Collectors2.limitedToString(", ", "[", "]", maximumSizeInDigits, entry -> entry.getKey() + "=" + entry.getValue()));
	}

	@Nonnull
	public static <T> String listLimitedToString(@Nonnull List<T> list, int numberOfItemsToPrintFromStart, int numberOfItemsToPrintFromEnd) {
		Preconditions2.checkNotNullWithDefaultMessage(list, "items");

		final int listSize = list.size();
		// The number of items shown from both ends together; a list no longer than this has
		// nothing to omit.
		final int minElementsNeededToApplyLimit = numberOfItemsToPrintFromStart + numberOfItemsToPrintFromEnd;

		// if list size is less than or equal to the allowed number of elements to be printed return the original toString()
		if (listSize <= minElementsNeededToApplyLimit) {
			return list.toString();
		}

		// subList is a view, so the head is read from list without a copy.
		final List<T> firstItemsToPrint = list.subList(0, numberOfItemsToPrintFromStart);
		final String delimiter = ", ";

		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		// print first elements
		sb.append(StringUtils.join(firstItemsToPrint, delimiter));
		// A space separates the head from the ellipsis only when there is a head.
		if (!firstItemsToPrint.isEmpty()) {
			sb.append(' ');
		}
		// print ellipsis for the omitted elements
		sb.append("...");

		// Tail view; for [1, 2, 3, 4, 5, 6] with 2 from the start and 1 from the end, size 6
		// exceeds 3 and the result is "[1, 2 ... 6]", or "[... 6]" when 0 items come from the
		// start.
		final List<T> lastItemsToPrint = list.subList(listSize - numberOfItemsToPrintFromEnd, listSize);
		if (!lastItemsToPrint.isEmpty()) {
			sb.append(' ');
		}
		// join last elements
		sb.append(StringUtils.join(lastItemsToPrint, delimiter));

		sb.append(']');

		return sb.toString();
	}

	/**
	 * Like {@link #listLimitedToString(List, int, int)} but for a set, printing only its first items.
	 *
	 * @param set                     the set to be stringified
	 * @param maximumAllowedItemCount maximum number of items printed
	 * @param <T>                     Type parameter eg 'String'
	 * @return String
	 */
	@Nonnull
	public static <T> String setLimitedToString(@Nonnull Set<T> set, int maximumAllowedItemCount) {
		Preconditions2.checkNotNullWithDefaultMessage(set, "items");

		final int setSize = set.size();

		// if set size is less than or equal to the allowed number of elements to be printed return the original toString()
		if (setSize <= maximumAllowedItemCount) {
			return set.toString();
		}

		// Which items appear depends on the set's iteration order, which for a HashSet is
		// unspecified.
		final List<T> allowedItems = set.stream().limit(maximumAllowedItemCount).toList();
		final String delimiter = ", ";

		StringBuilder sb = new StringBuilder();
		sb.append('[');
		sb.append(StringUtils.join(allowedItems, delimiter));
		if (!allowedItems.isEmpty()) {
			sb.append(' ');
		}
		// Five items with a maximum of 2 give "[a, b ...]", and a maximum of 0 gives "[...]".
		sb.append("...");
		sb.append(']');

		return sb.toString();
	}

	// creates and returns a new ImmutableList containing item and items
	@SafeVarargs
	@Nonnull
	public static <T> ImmutableList<T> toImmutableList(@Nonnull T item, @Nonnull T... items) {
		// item comes first, then items in array order; the builder rejects null elements.
		return ImmutableList.<T>builderWithExpectedSize(items.length + 1).add(item).add(items).build();
	}

	@Nonnull
	public static <T> ImmutableList<T> toImmutableList(@Nonnull T item, @Nonnull Collection<? extends T> items) {
		// item first, followed by items in their iteration order.
		return ImmutableList.<T>builderWithExpectedSize(items.size() + 1).add(item).addAll(items).build();
	}

	@Nonnull
	public static <T> ImmutableList<T> toImmutableList(@Nonnull Collection<? extends T> items, @Nonnull T item) {
		// items in their iteration order, then item last.
		return ImmutableList.<T>builderWithExpectedSize(items.size() + 1).addAll(items).add(item).build();
	}

	@Nonnull
	public static <T> ImmutableList<T> toImmutableList(@Nonnull Collection<? extends T> items1, @Nonnull Collection<? extends T> items2) {
		// items1 precedes items2, and the expected size is the sum of both.
		return ImmutableList.<T>builderWithExpectedSize(items1.size() + items2.size()).addAll(items1).addAll(items2).build();
	}

	// creates and returns a new ImmutableSet containing item and items
	@SafeVarargs
	@Nonnull
	public static <T> ImmutableSet<T> toImmutableSet(@Nonnull T item, @Nonnull T... items) {
		// Duplicates collapse and keep their first position, so toImmutableSet(1, 2, 1) gives [1,
		// 2].
		return ImmutableSet.<T>builderWithExpectedSize(items.length + 1).add(item).add(items).build();
	}

	@Nonnull
	public static <T> ImmutableSet<T> toImmutableSet(@Nonnull T item, @Nonnull Collection<? extends T> items) {
		// toImmutableSet(1, [2, 1]) gives [1, 2], because item is added first.
		return ImmutableSet.<T>builderWithExpectedSize(items.size() + 1).add(item).addAll(items).build();
	}

	@Nonnull
	public static <T> ImmutableSet<T> toImmutableSet(@Nonnull Collection<? extends T> items, @Nonnull T item) {
		// item lands last unless items already holds it: toImmutableSet([2, 1], 1) gives [2, 1].
		return ImmutableSet.<T>builderWithExpectedSize(items.size() + 1).addAll(items).add(item).build();
	}

	@Nonnull
	public static <T> ImmutableSet<T> toImmutableSet(@Nonnull Collection<? extends T> items1, @Nonnull Collection<? extends T> items2) {
		// An element in both collections keeps its position from items1.
		return ImmutableSet.<T>builderWithExpectedSize(items1.size() + items2.size()).addAll(items1).addAll(items2).build();
	}

	@Nonnull
	public static <T> Set<T> newIdentityHashSet(Collection<T> collection) {
		// Compares with == rather than equals, so two equal but distinct String objects are both
		// kept.
		Set<T> rv = Sets.newIdentityHashSet();
		rv.addAll(collection);
		return rv;
	}

	@Nonnull
	public static <T> Set<T> newWeakHashSet() {
		// Elements are held through WeakHashMap keys and disappear once no longer strongly
		// reachable, so size and contents can change between calls; the set is not synchronized.
		return Collections.newSetFromMap(new WeakHashMap<>());
	}

	public static <V> long countValuesMatching(@Nonnull Map<?, V> map, @Nonnull Predicate<? super V> predicate) {
		Preconditions2.checkNotNullWithDefaultMessage(map, "map");
		// Counts over the values, so one value stored under several keys is counted once per key.
		return countMatching(map.values(), predicate);
	}

	@SuppressFBWarnings(value = "LII_LIST_INDEXED_ITERATING", justification = "to avoid allocating an Iterator")
	public static <E> long countMatching(@Nonnull Iterable<E> iterable, @Nonnull Predicate<? super E> predicate) {
		Preconditions2.checkNotNullWithDefaultMessage(iterable, "items");
		Preconditions2.checkNotNullWithDefaultMessage(predicate, "predicate");
		long count = 0;
		//noinspection Java8ListForEach,for performance reasons
		if (iterable instanceof List<E> list && iterable instanceof RandomAccess) {
			var size = list.size();
			for (var i = 0; i < size; i++) {
				if (predicate.test(list.get(i))) {
					count++;
				}
			}
		} else {
			for (E e : iterable) {
				if (predicate.test(e)) {
					count++;
				}
			}
		}
		return count;
	}

	public static <K, V> long sumMappedValues(@Nonnull Map<K, V> map, @Nonnull ToLongFunction<? super V> mapper) {
		Preconditions2.checkNotNullWithDefaultMessage(map, "map");
		// Sums over the values, once per key, in the map's iteration order.
		return sumMappedValues(map.values(), mapper);
	}

	@SuppressFBWarnings(value = "LII_LIST_INDEXED_ITERATING", justification = "to avoid allocating an Iterator")
	public static <E> long sumMappedValues(@Nonnull Iterable<E> iterable, @Nonnull ToLongFunction<? super E> mapper) {
		Preconditions2.checkNotNullWithDefaultMessage(iterable, "items");
		Preconditions2.checkNotNullWithDefaultMessage(mapper, "mapper");
		long sum = 0;
		//noinspection Java8ListForEach,for performance reasons
		if (iterable instanceof List<E> list && iterable instanceof RandomAccess) {
			var size = list.size();
			for (var i = 0; i < size; i++) {
				// For strings mapped by length, ["ab", "c"] gives 3.
				sum += mapper.applyAsLong(list.get(i));
			}
		} else {
			for (E e : iterable) {
				sum += mapper.applyAsLong(e);
			}
		}
		return sum;
	}

	@SuppressFBWarnings(value = "LII_LIST_INDEXED_ITERATING", justification = "to avoid allocating an Iterator")
	public static <E> boolean allMatch(@Nonnull Iterable<E> iterable, @Nonnull Predicate<? super E> predicate) {
		Preconditions2.checkNotNullWithDefaultMessage(iterable, "items");
		Preconditions2.checkNotNullWithDefaultMessage(predicate, "predicate");
		//noinspection Java8ListForEach,for performance reasons
		if (iterable instanceof List<E> list && iterable instanceof RandomAccess) {
			var size = list.size();
			for (var i = 0; i < size; i++) {
				if (!predicate.test(list.get(i))) {
					// Returns at the first failing item without testing the rest.
					return false;
				}
			}
		} else {
			for (E e : iterable) {
				if (!predicate.test(e)) {
					return false;
				}
			}
		}
		// An empty iterable reaches this line, so it counts as all matching.
		return true;
	}

	@SuppressFBWarnings(value = "LII_LIST_INDEXED_ITERATING", justification = "to avoid allocating an Iterator")
	public static <E> boolean anyMatch(@Nonnull Iterable<E> iterable, @Nonnull Predicate<? super E> predicate) {
		Preconditions2.checkNotNullWithDefaultMessage(iterable, "items");
		Preconditions2.checkNotNullWithDefaultMessage(predicate, "predicate");
		//noinspection Java8ListForEach,for performance reasons
		if (iterable instanceof List<E> list && iterable instanceof RandomAccess) {
			var size = list.size();
			for (var i = 0; i < size; i++) {
				if (predicate.test(list.get(i))) {
					// Stops at the first match.
					return true;
				}
			}
		} else {
			for (E e : iterable) {
				if (predicate.test(e)) {
					return true;
				}
			}
		}
		// An empty iterable reaches this line, so it never counts as matching.
		return false;
	}

	@Nonnull
	public static <E> Optional<E> getSingleItem(List<E> items) {
		// Only a list of exactly one element gives a value; sizes 0 and 2 or more give empty.
		if (items.size() == 1) {
			// Optional.of throws NullPointerException when that single element is null.
			return Optional.of(items.getFirst());
		}
		return Optional.empty();
	}

	@Nonnull
	public static <E> List<E> safeSubList(@Nonnull List<E> list, int from, int to) {
		final var listSize = list.size();
		// from is bounded by 0 and listSize first, because its adjusted value is then the lower
		// bound for to.
		from = Math2.clamp(from, 0, listSize);
		// Must follow the line above; bounding to by the raw from could leave to below from.
		to = Math2.clamp(to, from, listSize);
		// subList returns a view backed by list; a structural change to list made outside the view
		// leaves the view's behavior undefined.
		return list.subList(from, to);
	}

	@Nonnull
	public static <E> List<E> safeSubList(@Nonnull List<E> list, int toExclusive) {
		// Starts at 0, so only the upper end is adjusted.
		return safeSubList(list, 0, toExclusive);
	}

	@Nonnull
	public static <E> List<E> safeSubListAtEnd(@Nonnull List<E> list, int items) {
		var listSize = list.size();
		// With size 5 and items 2 the range is 3 to 5, the last two elements; asking for more than
		// the size gives a negative from, which safeSubList bounds.
		return safeSubList(list, listSize - items, listSize);
	}

	@Nonnull
	public static <T, U> U[] arrayOf(@Nonnull T[] items, @Nonnull IntFunction<U[]> arrayConstructor, @Nonnull Function<? super T, ? extends U> mapping) {
		// arrayConstructor receives the element count, so the array has exactly one slot per item.
		return Stream.of(items).map(mapping).toArray(arrayConstructor);
	}

	@Nonnull
	public static <T, U> U[] arrayOf(@Nonnull Collection<T> items, @Nonnull IntFunction<U[]> arrayConstructor, @Nonnull Function<? super T, ? extends U> mapping) {
		return items.stream().map(mapping).toArray(arrayConstructor);
	}

	@Nonnull
	public static <T> double[] doubleArrayOf(@Nonnull T[] items, @Nonnull ToDoubleFunction<? super T> mapping) {
		// One double per item, in array order.
		return Stream.of(items).mapToDouble(mapping).toArray();
	}

	@Nonnull
	public static <T> double[] doubleArrayOf(@Nonnull Collection<? extends T> items, @Nonnull ToDoubleFunction<? super T> mapping) {
		return items.stream().mapToDouble(mapping).toArray();
	}

	@Nonnull
	public static <T> int[] intArrayOf(@Nonnull T[] items, @Nonnull ToIntFunction<? super T> mapping) {
		return Stream.of(items).mapToInt(mapping).toArray();
	}

	@Nonnull
	public static <T> int[] intArrayOf(@Nonnull Collection<? extends T> items, @Nonnull ToIntFunction<? super T> mapping) {
		// One int per item, in the collection's iteration order.
		return items.stream().mapToInt(mapping).toArray();
	}

	@Nonnull
	public static <T> long[] longArrayOf(@Nonnull T[] items, @Nonnull ToLongFunction<? super T> mapping) {
		return Stream.of(items).mapToLong(mapping).toArray();
	}

	@Nonnull
	public static <T> long[] longArrayOf(@Nonnull Collection<? extends T> items, @Nonnull ToLongFunction<? super T> mapping) {
		return items.stream().mapToLong(mapping).toArray();
	}

	// returns a new ImmutableMap that contains all elements as `map` and additionally key->value
	@Nonnull
	public static <K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull Map<? extends K, ? extends V> map, K key, V value) {
		// putAll then put; if key is already in map, build throws IllegalArgumentException instead
		// of replacing, and a null key or value throws NullPointerException.
		return ImmutableMap.<K, V>builderWithExpectedSize(map.size() + 1).putAll(map).put(key, value).build();
	}

	private static void checkNotParallel(Stream<?> stream) {
		// A parallel stream makes checkArgument throw IllegalArgumentException with this message.
		Preconditions.checkArgument(!stream.isParallel(), "parallel streams are not supported");
	}

	public static void sort(List<String> list, Collator collator) {
		sort(list, Function.identity(), collator);
	}

	public static <T> void sort(List<T> list, Function<? super T, String> keyExtractor) {
		// Collator.getInstance uses the default locale.
		sort(list, keyExtractor, Collator.getInstance());
	}

	public static <T> void sort(List<T> list, Function<? super T, String> keyExtractor, Collator collator) {
		// Each string becomes a CollationKey once per item and keys are compared in their natural
		// order, which avoids collating the same strings again on every comparison.
		sortByExpensiveKey(list, item -> collator.getCollationKey(keyExtractor.apply(item)), Comparator.naturalOrder());
	}

	public static <T, K> void sortByExpensiveKey(List<T> list, Function<? super T, ? extends K> keyExtractor, Comparator<? super K> keyComparator) {
		// Pairs each item with its key, so keyExtractor runs once per item rather than once per
		// comparison; Map.entry rejects null, so a null item or null key throws
		// NullPointerException.
		Map.Entry<K, T>[] entries = list.stream()
				.map(item -> {
					K key = keyExtractor.apply(item);
					return Map.entry(key, item);
				}).toArray(Map.Entry[]::new);
		// parallelSort with a comparator is stable, so items with equal keys keep their list
		// order.
		Arrays.parallelSort(entries, Map.Entry.comparingByKey(keyComparator));
		// Writes back in place at the same indices, so list must support set; an unmodifiable list
		// throws UnsupportedOperationException here.
		for (int i = 0; i < list.size(); i++) {
			list.set(i, entries[i].getValue());
		}
	}

	public static void trimToSize(TDoubleList list, int trimmedSize) {
		var currentSize = list.size();
		if (currentSize > trimmedSize) {
			// remove takes an offset and a count, so size 10 trimmed to 4 calls remove(4, 6) and
			// leaves 4; a list already at or below trimmedSize is left alone.
			list.remove(trimmedSize, currentSize - trimmedSize);
		}
	}

	public static <E> List<E> toFixedSizeMutableList(@Nonnull Collection<E> c) {
		// toArray takes a snapshot, and asList wraps it: set works, add and remove throw
		// UnsupportedOperationException, and changes do not reach c.
		return Arrays.asList((E[]) c.toArray());
	}

	public static boolean isImmutable(@Nonnull List<?> c) {
		// Guava's ImmutableList is recognized by type.
		if (c instanceof ImmutableList) {
			return true;
		}
		String className = c.getClass().getName();
		// The JDK classes are matched by class name; any other list, such as an unmodifiable
		// wrapper, returns false.
		return className.equals("java.util.ImmutableCollections$List12") ||
				className.equals("java.util.ImmutableCollections$ListN");
	}

	@Nonnull
	public static <K, V> Map<K, String> mapPerEntryLimitedToString(@Nonnull Map<K, V> map, int maximumLengthOfEachValue) {
		Preconditions2.checkNotNullWithDefaultMessage(map, "map");

		// A LinkedHashMap keeps the source map's iteration order in the result.
		Map<K, String> result = LinkedHashMap.newLinkedHashMap(map.size());
		map.forEach((key, value) -> {
			// String.valueOf turns a null value into "null", which is then measured like any other
			// string.
			String valueString = String.valueOf(value);
			if (valueString.length() <= maximumLengthOfEachValue) {
				result.put(key, valueString);
				return;
			}
			// Keeps the first maximumLengthOfEachValue characters and appends the full length, so
			// "abcdefgh" with 3 gives "abc...(8 chars)".
			String limitedValueString = "%s...(%s chars)".formatted(valueString.substring(0, maximumLengthOfEachValue), valueString.length());
			result.put(key, limitedValueString);
		});

		return result;
	}

	@Nullable
	public static <T> T firstItemOrNull(@Nullable Collection<T> collection) {
		return switch (collection) {
			case null -> null;
			// A non-empty sequenced collection such as a List, Deque or LinkedHashSet answers
			// through getFirst; an empty one falls to default, whose stream is empty and so yields
			// null.
			case SequencedCollection<T> sequencedCollection when !sequencedCollection.isEmpty() ->
					sequencedCollection.getFirst();
			// Other collections give the first element of their iteration order, which for a
			// HashSet is unspecified.
			default -> collection.stream().findFirst().orElse(null);
		};
	}
}
