/*
 * Checks that the interner hands back one canonical instance for equal strings. It does this in a
 * single thread while the table fills to 100 entries, and for the synchronized subclass under four
 * concurrent threads. Null input, size counted in entries and in bytes, and clearing are covered
 * as well.
 */
package hu.lorrevan.common.intern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lorrevan.common.memory.SizeApproximator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class StringInternerTest {

    @Test
    void equalStringsShareOneInstanceThroughGrowth() {
        StringInterner interner = new StringInterner();
        String first = new String("key-0");
        // The first instance interned becomes the canonical one itself.
        assertSame(first, interner.intern(first));
        // Adds 99 more distinct keys, which brings the count to the 100 checked below.
        for (int i = 1; i < 100; i++) {
            interner.intern("key-" + i);
        }
        String again = new String("key-0");
        assertNotSame(first, again);
        // An equal but separately allocated string maps back to the first instance.
        assertSame(first, interner.intern(again));
        assertEquals(100, interner.size());
        assertNull(interner.intern(null));
        // This is only a lower bound: every key is at least as large as "key-0".
        assertTrue(interner.sizeBytes() > 100 * SizeApproximator.sizeOf("key-0"));
        interner.clear();
        assertEquals(0, interner.size());
        // After clear the old canonical instance is forgotten, so the new one takes its place.
        assertSame(again, interner.intern(again));
    }

    @Test
    void synchronizedInternerGivesOneInstanceAcrossThreads() throws Exception {
        // Used through the base type, so the synchronized subclass must keep the same contract.
        StringInterner interner = new SynchronizedStringInterner();
        ExecutorService executor = Executors.newFixedThreadPool(4);
        try {
            List<Future<List<String>>> results = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                results.add(executor.submit(() -> {
                    List<String> interned = new ArrayList<>();
                    for (int i = 0; i < 500; i++) {
                        // Each thread allocates its own instances, so any sharing across threads
                        // can only come from the interner.
                        interned.add(interner.intern(new String("s" + i)));
                    }
                    return interned;
                }));
            }
            // Thread 0's results serve as the reference; every thread must get the identical
            // instance at each index.
            List<String> reference = results.get(0).get();
            for (Future<List<String>> result : results) {
                List<String> interned = result.get();
                for (int i = 0; i < 500; i++) {
                    assertSame(reference.get(i), interned.get(i));
                }
            }
            // The 2000 calls cover only 500 distinct values.
            assertEquals(500, interner.size());
        } finally {
            // The pool is shut down in finally so its threads stop even if an assertion fails.
            executor.shutdown();
        }
    }
}
