/*
 * Checks two utilities. MapCollection maps each key to a collection made by a CollectionFactory.
 * NoAllocStringTokenizer splits a string on any of a set of delimiter characters and parses the
 * tokens as numbers. Deprecation warnings are suppressed for the whole class.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class CollectionsAndTokenizerTest {

    @Test
    void mapCollectionKeepsOneCollectionPerKey() {
        // With ArrayList values a repeated put keeps both copies, so key a holds [1, 1].
        MapCollection<String, Integer, ArrayList<Integer>> lists =
            MapCollection.newHashMapCollection(CollectionFactories.getArrayListCollectionFactory());
        lists.put("a", 1);
        lists.put("a", 1);
        lists.put("b", 2);
        assertEquals(List.of(1, 1), lists.get("a"));
        assertTrue(lists.contains("b", 2));
        assertTrue(lists.remove("b", 2));
        // Removing b's only value is expected to drop the key, so one key is left. getNotNull
        // still returns an empty collection for b, not null.
        assertEquals(1, lists.uniqueKeysCount());
        assertTrue(lists.getNotNull("b").isEmpty());
        // removeValue removes one occurrence of 1, so values() still holds a single 1.
        assertTrue(lists.removeValue(1));
        assertEquals(List.of(1), lists.values());

        // With a tree map and hash sets, the duplicate put collapses to one element. forceAllocate
        // creates an empty set for a, and toString lists the keys in sorted order.
        MapCollection<String, Integer, HashSet<Integer>> sets =
            MapCollection.newTreeMapCollection(CollectionFactories.getHashSetCollectionFactory());
        sets.put("z", 1);
        sets.put("z", 1);
        sets.forceAllocate("a");
        assertEquals(Set.of(1), sets.get("z"));
        assertEquals("{a=[], z=[1]}", sets.toString());
        assertTrue(CollectionFactories.<Integer>getTreeSetCollectionFactory().getCollection().isEmpty());
        assertTrue(CollectionFactories.<Integer>getLinkedListAsListCollectionFactory().getCollection().isEmpty());
    }

    @Test
    void tokenizerParsesNumbersBetweenDelimiterRuns() {
        // A run of delimiters counts as one separator and the leading space gives no empty token,
        // so there are four tokens: 12, -7, ff and 9000000000.
        NoAllocStringTokenizer tokenizer = new NoAllocStringTokenizer(" 12,,-7; ff 9000000000", " ,;");
        assertEquals(4, tokenizer.countTokens());
        assertEquals(12, tokenizer.nextInt());
        assertEquals(-7, tokenizer.nextInt());
        // ff is read as hexadecimal: 15 * 16 + 15 = 255.
        assertEquals(255L, tokenizer.nextUnsignedLongHex());
        assertTrue(tokenizer.hasMoreTokens());
        assertEquals(9_000_000_000L, tokenizer.nextLong());
        assertFalse(tokenizer.hasMoreTokens());
        // countTokens counts only the tokens still unread, so it returns 0 once all are consumed.
        assertEquals(0, tokenizer.countTokens());
        // 9000000000 is above Integer.MAX_VALUE (2147483647), so nextInt throws instead of
        // wrapping.
        assertThrows(NumberFormatException.class, () -> new NoAllocStringTokenizer("9000000000", ",").nextInt());
    }
}
