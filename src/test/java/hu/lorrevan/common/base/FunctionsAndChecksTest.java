/*
 * Covers function composition and memoizing in Functions, OptionalLong and Optional helpers in
 * OptionalUtils, shallow cloning in ObjectUtils, argument checks in Preconditions2, and
 * StackTraces and Threads. The assertions pin down which exception type and message each check
 * raises, and how empty, null, NaN, zero and boundary inputs are treated. The thread test starts a
 * real worker and always stops it before returning.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class FunctionsAndChecksTest {

    /**
     * A boss chain that ends in null feeds the null-safe joins.
     */
    record Person(String name, Person boss) {
    }

    @Test
    void joinedNullSafeAndMemoizingFunctions() {
        Person boss = new Person("Boss", null);
        // The second function runs only when the first returns non-null. Ann's boss gives "Boss",
        // while Boss has no boss and yields null.
        Function<Person, String> bossName = Functions.nullSafeJoin(Person::boss, Person::name);
        assertEquals("Boss", bossName.apply(new Person("Ann", boss)));
        assertNull(bossName.apply(boss));
        assertNull(Functions.nullSafe(Person::name).apply(null));

        List<String> seen = new ArrayList<>();
        // The first function turns the Person into its name, then the name and the extra argument
        // "!" go to the consumer. The null-safe variant sees Boss's null boss and never calls its
        // consumer, so "?" is not recorded.
        Functions.<Person, String, String>join(Person::name, (name, suffix) -> seen.add(name + suffix)).accept(boss, "!");
        Functions.<Person, Person, String>nullSafeJoin(Person::boss, (b, suffix) -> seen.add(b.name() + suffix)).accept(boss, "?");
        assertEquals(List.of("Boss!"), seen);
        // A null consumer yields a null composite rather than one that fails later.
        assertNull(Functions.nullSafeJoin(Person::boss, (java.util.function.BiConsumer<Person, String>) null));

        AtomicInteger calls = new AtomicInteger();
        // Results are cached per argument pair. The second (2, 3) comes from the cache and (3, 4)
        // is computed, so the wrapped function runs twice.
        BiFunction<Integer, Integer, Integer> sum = Functions.memoizing((a, b) -> {
            calls.incrementAndGet();
            return a + b;
        });
        assertEquals(5, sum.apply(2, 3));
        assertEquals(5, sum.apply(2, 3));
        assertEquals(7, sum.apply(3, 4));
        assertEquals(2, calls.get());
    }

    @Test
    void optionalHelpers() {
        OptionalLong empty = OptionalLong.empty();
        // Empty values are ignored, so min(5, 2) = 2. Only all-empty inputs give an empty result.
        assertEquals(OptionalLong.of(2), OptionalUtils.min(OptionalLong.of(5), empty, OptionalLong.of(2)));
        assertEquals(OptionalLong.of(5), OptionalUtils.max(empty, OptionalLong.of(5)));
        assertEquals(empty, OptionalUtils.min(empty, empty));
        // With a plain long as fallback, an empty optional yields the fallback, and a present one
        // is compared with it.
        assertEquals(3L, OptionalUtils.min(empty, 3L));
        assertEquals(9L, OptionalUtils.max(OptionalLong.of(9), 3L));
        assertEquals(OptionalLong.of(6), OptionalUtils.add(OptionalLong.of(5), 1));
        assertEquals("n/a", OptionalUtils.toString(empty, "n/a"));
        assertEquals(Optional.of(3), OptionalUtils.merge(Optional.of(1), Optional.of(2), Integer::sum));
        // If one side is null, the other is returned. nullableOp below returns null instead.
        assertEquals(2, OptionalUtils.nullableMerge(null, 2, Integer::sum));
        assertNull(OptionalUtils.nullableOp(1, null, Integer::sum));
        assertEquals(7, OptionalUtils.toNonnull((Integer) null, 7));
        assertEquals("d", OptionalUtils.toNonnull(null, "d"));
        assertTrue(OptionalUtils.anyPresent(Optional.empty(), Optional.of(1)));
        assertTrue(OptionalUtils.anyEmpty(Optional.empty(), Optional.of(1)));
        assertFalse(OptionalUtils.allEmpty(Optional.of(1)));
        // With no arguments at all, allPresent is true.
        assertTrue(OptionalUtils.allPresent());
        assertEquals(Duration.ofSeconds(5), OptionalUtils.max(Duration.ofSeconds(1), Optional.of(Duration.ofSeconds(5))));
        assertEquals(OptionalLong.empty(), OptionalUtils.ofNullable((Long) null));
    }

    @Test
    void clonesAreShallowCopies() {
        int[][] nested = {{1}, {2}};
        // Only the outer array is new. The inner arrays are shared, since assertEquals on arrays
        // compares references.
        int[][] copy = ObjectUtils.cloneArray(nested);
        assertNotSame(nested, copy);
        assertArrayEquals(nested, copy);
        assertEquals(nested[0], copy[0]);
        ArrayList<String> list = new ArrayList<>(List.of("a"));
        // The copy is a separate list, so adding "b" leaves the original unchanged.
        ArrayList<String> listCopy = ObjectUtils.clone(list);
        listCopy.add("b");
        assertEquals(List.of("a"), list);
        assertThrows(IllegalArgumentException.class, () -> ObjectUtils.cloneArray("not an array"));
        // Returns the exception rather than throwing it, so callers can throw it themselves.
        assertTrue(ObjectUtils.onlyUseIdentity(this).getMessage().endsWith("must be compared based on their identity"));
    }

    @Test
    void argumentChecks() {
        assertEquals("x", Preconditions2.checkNotBlank("x", "message"));
        assertEquals("x must be set", assertThrows(IllegalStateException.class, () -> Preconditions2.checkSet(null, "x")).getMessage());
        // A blank string is rejected by checkNotBlank. checkNotEmpty below accepts " ", because it
        // only rejects emptiness.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotBlank(" ", "blank %s", "value"));
        // Null gives NullPointerException with a built message, while a blank string gives
        // IllegalArgumentException.
        assertEquals("name cannot be null", assertThrows(NullPointerException.class,
            () -> Preconditions2.checkNotBlankWithDefaultMessage(null, "name")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotBlankWithDefaultMessage(" ", "name"));
        assertEquals(" ", Preconditions2.checkNotEmpty(" ", "name"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotEmpty(Map.of(), "map"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotEmpty(List.of(), "list"));
        assertThrows(NullPointerException.class, () -> Preconditions2.checkNotEmpty((Object[]) null, "array"));
        // Port 0 is outside the accepted range and 65535 is inside it.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkPort(0));
        assertEquals(65535, Preconditions2.checkPort(65535));
        // NaN fails the latitude check, and -180 is an accepted longitude bound.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkLatitude(Double.NaN));
        assertEquals(-180.0, Preconditions2.checkLongitude(-180.0));
        // The message prints bound 1.0 as "1" but the value as "3.0".
        assertEquals("value must be in range [1, 2.5], but was 3.0", assertThrows(IllegalArgumentException.class,
            () -> Preconditions2.checkInRange(3.0, "value", 1.0, 2.5)).getMessage());
        // A lower bound above the upper bound is itself rejected.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkInRange(1, "value", 2, 1));
        assertEquals(0, Preconditions2.checkNotNegative(0, "n"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotNegative(-1L, "n"));
        // NaN counts as invalid, not as non-negative.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotNegative(Double.NaN, "n"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotNegative(Duration.ofSeconds(-1), "d"));
        // Zero fails every positive check. The supplier overload decides which exception type is
        // thrown.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkPositive(Duration.ZERO, "d"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkPositive(0.0, "d"));
        assertThrows(IllegalStateException.class, () -> Preconditions2.checkPositive(0L, "n", IllegalStateException::new));
        assertThrows(ClassCastException.class, () -> Preconditions2.checkTypeWithDefaultMessage(1, String.class));
        assertThrows(IllegalStateException.class, () -> Preconditions2.checkNotNullReturned(null, "result"));
        assertThrows(NullPointerException.class, () -> Preconditions2.checkNotNullWithDefaultMessageNonReturned(null, "ref"));
    }

    @Test
    void stackTracesAndThreads() throws InterruptedException {
        Exception exception = new Exception("rebuilt");
        // Each line is parsed as class.method(file:line). "Native Method" marks a native frame,
        // and a name without a dot gets "?" as its method.
        StackTraces.fillStackTrace(exception, List.of("a.B.run(B.java:42)", "java.lang.Thread.sleep(Native Method)", "Main(Unknown Source)"));
        StackTraceElement[] trace = exception.getStackTrace();
        assertEquals(new StackTraceElement("a.B", "run", "B.java", 42), trace[0]);
        assertTrue(trace[1].isNativeMethod());
        assertEquals("?", trace[2].getMethodName());

        // Called before any thread is created or looked up through Threads.
        Threads.init();
        // The long sleep keeps the worker alive during the lookups, and interrupting it ends the
        // sleep.
        Thread worker = Threads.create("threads-test-worker", () -> {
            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                // ends the worker
            }
        });
        worker.start();
        try {
            // Expects only this worker to carry the prefix.
            assertEquals(List.of(worker), Threads.getThreadsWithNamePrefix("threads-test-"));
            assertEquals(worker, Threads.getThreadWithId(worker.threadId()));
            // An id that no thread has yields null.
            assertNull(Threads.getThreadWithId(-1));
        } finally {
            // Interrupt and join sit in finally so the worker ends even if an assertion fails.
            worker.interrupt();
            worker.join();
        }
    }
}
