/*
 * Exercises the Collections3 builders and the Collectors2 limited-string collector. They map
 * elements into sets, lists, maps, multimaps, primitive collections and enum maps, make
 * type-checked copies, find duplicates, build length-limited text, count matches, cut safe
 * sublists and sort. Most cases run on the shared WORDS fixture, whose order and two words
 * starting with 'a' several expectations depend on.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.text.Collator;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Stream;

import gnu.trove.list.array.TDoubleArrayList;

import org.junit.jupiter.api.Test;

class Collections3Test {

    /**
     * "apple" and "avocado" share both first letter and nothing else, which is what the
     * duplicate-key cases rely on.
     */
    private static final List<String> WORDS = List.of("apple", "avocado", "banana");

    @Test
    void collectionsFromMappings() {
        // Both a-words map to 'a', so the set has two members.
        assertEquals(Set.of('a', 'b'), Collections3.setOf(WORDS, w -> w.charAt(0)));
        SortedSet<Integer> lengths = Collections3.sortedSetOf(WORDS, String::length);
        // The sorted set orders lengths 5, 6, 7, while listOf below keeps source order 5, 7, 6.
        assertEquals(List.of(5, 6, 7), new ArrayList<>(lengths));
        assertEquals(List.of(5, 7, 6), Collections3.listOf(WORDS, String::length));
        // Mapping results that are null are dropped, not stored.
        assertEquals(List.of("x"), Collections3.listOfNonNulls(List.of(1, 2), i -> i == 1 ? "x" : null));
        // The closed range includes 5. The long range below stops before 5 and yields only 3 and
        // 4.
        assertEquals(List.of(3, 4, 5), Collections3.listFromRangeClosed(3, 5, i -> i));
        assertEquals(List.of(3L, 4L), Collections3.listFromLongRange(3, 5, l -> l));
        // When two words share the key 'a', the later one, "avocado", replaces "apple". The
        // multimap keeps both in source order.
        assertEquals(Map.of('a', "avocado", 'b', "banana"), Collections3.mapFrom(WORDS, w -> w.charAt(0), w -> w));
        assertEquals(List.of("apple", "avocado"), Collections3.multimapFrom(WORDS, w -> w.charAt(0), w -> w).get('a'));
        assertEquals(Map.of(1, "1"), Collections3.mapOfKeys(new int[] {1}, Integer::toString));
        assertTrue(Collections3.intSetOf(WORDS, String::length).contains(7));
        // Keys are the lengths, so 6 leads to "banana".
        assertEquals("banana", Collections3.intMapOfValues(WORDS, String::length).get(6));
        assertTrue(Collections3.longSetOf(new String[] {"a"}, String::length).contains(1L));
        // An exception from the mapper reaches the caller unchanged.
        assertThrows(IllegalArgumentException.class,
            () -> Collections3.throwingSetOf(WORDS, w -> { throw new IllegalArgumentException(w); }));
    }

    @Test
    void immutableAndEnumMaps() {
        // Every constant of the enum gets a value, such as SUNDAY giving 7.
        EnumMap<DayOfWeek, Integer> values = Collections3.enumMapFrom(DayOfWeek.class, DayOfWeek::getValue);
        assertEquals(7, values.get(DayOfWeek.SUNDAY));
        ImmutableMap<DayOfWeek, String> names = Collections3.immutableEnumMapFrom(DayOfWeek.class, d -> d.name().substring(0, 2));
        assertEquals("MO", names.get(DayOfWeek.MONDAY));
        // The immutable enum map iterates in declaration order, starting at MONDAY.
        assertEquals(DayOfWeek.MONDAY, names.keySet().iterator().next());
        assertEquals(ImmutableMap.of("apple", 5, "avocado", 7, "banana", 6), Collections3.immutableMapOfKeys(WORDS, String::length));
        // The duplicate key 'a' is rejected here, unlike mapFrom above, which keeps the later
        // value.
        assertThrows(IllegalArgumentException.class, () -> Collections3.immutableMapOfValues(WORDS, w -> w.charAt(0)));
        // The extra key-value pair is added to a copy of the given map.
        assertEquals(ImmutableMap.of("a", 1, "b", 2), Collections3.immutableMapFrom(Map.of("a", 1), "b", 2));
        // toImmutableList puts the single value before the list. toImmutableSet merges both inputs
        // and drops the repeated 1.
        assertEquals(List.of(0, 1, 2), Collections3.toImmutableList(0, List.of(1, 2)));
        assertEquals(Set.of(1, 2), Collections3.toImmutableSet(List.of(1), List.of(2, 1)));
    }

    @Test
    void typeCheckedCopiesAndDuplicates() {
        List<Object> objects = List.of("b", "a");
        // The TreeSet copy sorts "b", "a" into "a", "b", while the immutable list keeps the input
        // order. Any element of the wrong class fails the copy.
        assertEquals(List.of("a", "b"), new ArrayList<>(Collections3.typeSafeCopyToTreeSet(objects, String.class)));
        assertEquals(List.of("b", "a"), Collections3.typeSafeCopyToImmutableList(objects, String.class));
        assertThrows(IllegalArgumentException.class, () -> Collections3.typeSafeCopyToArrayList(List.of("a", 1), String.class));
        // Scanning 1, 2, 3, 2, 1, the value 2 repeats at index 3 before 1 repeats at index 4, so 2
        // is returned.
        assertEquals(2, Collections3.getFirstDuplicate(List.of(1, 2, 3, 2, 1)));
        assertFalse(Collections3.containsDuplicates(List.of(1, 2)));
        // Each element whose key was already seen is returned. The ints give [1, 2] from their
        // second occurrences, and WORDS gives "avocado" because 'a' was first seen at "apple".
        assertEquals(List.of(1, 2), Collections3.getDuplicates(List.of(1, 2, 1, 2, 3), i -> i));
        assertEquals(List.of("avocado"), Collections3.getDuplicates(WORDS, w -> w.charAt(0)));
    }

    @Test
    void limitedToStrings() {
        // With a limit of 5, only the first two elements fit and the other three are summarized as
        // "...3 more".
        assertEquals("[1, 2, ...3 more]", Collections3.limitedToString(List.of(1, 2, 3, 4, 5), 5));
        assertEquals("[1, 2]", Collections3.limitedToString(new long[] {1, 2}, 100));
        assertEquals("[a=1]", Collections3.limitedToString(Map.of("a", 1), 100));
        assertEquals("[null, x]", Stream.of(null, "x").collect(Collectors2.limitedToString(100)));
        // Same limiting with a custom separator, prefix and suffix. A limit of 3 keeps "a" and
        // counts "b".
        assertEquals("<a|...1 more>", Stream.of("a", "b").collect(Collectors2.limitedToString("|", "<", ">", 3)));
        List<Integer> ten = Collections3.listFromRange(0, 10, i -> i);
        // Keeps the first 2 and the last 3 elements with " ... " between them. With 0 and 1 only
        // the last element remains, and a list no longer than head plus tail is printed in full.
        assertEquals("[0, 1 ... 7, 8, 9]", Collections3.listLimitedToString(ten, 2, 3));
        assertEquals("[... 9]", Collections3.listLimitedToString(ten, 0, 1));
        assertEquals("[1, 2]", Collections3.listLimitedToString(List.of(1, 2), 1, 1));
        assertEquals("[1 ...]", Collections3.setLimitedToString(new LinkedHashSet<>(List.of(1, 2)), 1));
        // Each value is cut to 3 characters, followed by its full length, such as "abcde" becoming
        // "abc...(5 chars)".
        assertEquals(Map.of("k", "abc...(5 chars)"), Collections3.mapPerEntryLimitedToString(Map.of("k", "abcde"), 3));
    }

    @Test
    void countingSubListsAndSorting() {
        assertEquals(2, Collections3.countMatching(WORDS, w -> w.startsWith("a")));
        assertEquals(2, Collections3.countValuesMatching(Map.of(1, "a", 2, "a"), "a"::equals));
        // The lengths 5 + 7 + 6 sum to 18.
        assertEquals(18, Collections3.sumMappedValues(new LinkedHashSet<>(WORDS), String::length));
        assertTrue(Collections3.allMatch(WORDS, w -> w.length() > 4));
        assertFalse(Collections3.anyMatch(new LinkedHashSet<>(WORDS), String::isEmpty));
        assertEquals(List.of(8, 9), Collections3.safeSubListAtEnd(List.of(7, 8, 9), 2));
        // Bounds are clamped: -5 becomes 0 and 50 becomes the size. A start after the end yields
        // an empty list instead of an exception.
        assertEquals(List.of(7, 8, 9), Collections3.safeSubList(List.of(7, 8, 9), -5, 50));
        assertEquals(List.of(), Collections3.safeSubList(List.of(7, 8, 9), 2, 1));
        assertEquals("x", Collections3.getSingleItem(List.of("x")).orElseThrow());
        // More than one element yields empty rather than picking one.
        assertTrue(Collections3.getSingleItem(WORDS).isEmpty());
        assertNull(Collections3.firstItemOrNull(null));
        assertEquals("apple", Collections3.firstItemOrNull(WORDS));
        assertEquals(1, Collections3.firstItemOrNull(Set.of(1)));
        assertTrue(Collections3.isImmutable(List.of(1)) && !Collections3.isImmutable(new ArrayList<>()));
        assertTrue(Collections3.isEmpty(java.util.Optional.of(List.of())));

        List<String> names = new ArrayList<>(List.of("Ödön", "Zoltán", "Olga", "Ádám"));
        // The Hungarian collator puts Ádám with the A words, before Olga, and Ödön after Olga.
        Collections3.sort(names, Collator.getInstance(Locale.of("hu")));
        assertEquals(List.of("Ádám", "Olga", "Ödön", "Zoltán"), names);
        List<Integer> numbers = new ArrayList<>(List.of(30, 4, 200));
        // The keys compare as text: "200" < "30" < "4", so numeric order is not kept.
        Collections3.sortByExpensiveKey(numbers, String::valueOf, String::compareTo);
        assertEquals(List.of(200, 30, 4), numbers);
        TDoubleArrayList doubles = new TDoubleArrayList(new double[] {1, 2, 3});
        // Only the first element is left.
        Collections3.trimToSize(doubles, 1);
        assertEquals(1, doubles.size());
        // The result allows set but rejects any change of size.
        List<Integer> fixed = Collections3.toFixedSizeMutableList(Arrays.asList(1, 2));
        fixed.set(0, 5);
        assertThrows(UnsupportedOperationException.class, () -> fixed.add(3));
        assertEquals(List.of(2, 4), Arrays.stream(Collections3.intArrayOf(List.of(1, 2), i -> i * 2)).boxed().toList());
    }
}
