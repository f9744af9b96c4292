/*
 * Checks SecureListenerList, which holds listeners and passes an event to each through a
 * caller-supplied lambda that takes the listener and one or two arguments. forEachCatching logs a
 * listener's exception and carries on; forEach lets the exception propagate. The second test
 * expects listeners to be held weakly.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.utils.log.LogCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SecureListenerListTest {

    private static final Logger logger = LoggerFactory.getLogger(SecureListenerListTest.class);

    @Test
    void listenersAreCalledWithArgumentsAndFailuresCaughtOnlyWhenAsked() {
        SecureListenerList<Consumer<String>> listeners = new SecureListenerList<>();
        List<String> calls = new ArrayList<>();
        Consumer<String> failing = s -> {
            throw new IllegalStateException("listener failed");
        };
        Consumer<String> recording = calls::add;
        // failing is added first, so the recording listener receives the event only if dispatch
        // continues past the failure.
        listeners.add(failing);
        listeners.add(recording);
        assertEquals(2, listeners.size());

        try (LogCapture log = new LogCapture(SecureListenerListTest.class)) {
            listeners.forEachCatching(Consumer::accept, "event", logger);
            // LogCapture listens on the same logger that forEachCatching is given, so the single
            // expected line is the logged failure.
            assertEquals(List.of("ERROR Listener threw exception"), log.lines());
        }
        assertEquals(List.of("event"), calls);
        // Without catching, the first listener's exception ends the dispatch.
        assertThrows(IllegalStateException.class, () -> listeners.forEach(Consumer::accept, "again"));

        assertTrue(listeners.remove(failing));
        // In the two-argument form the lambda joins both arguments, so the remaining listener
        // records xy.
        listeners.forEach((listener, a, b) -> listener.accept(a + b), "x", "y");
        assertTrue(calls.contains("xy"));
        assertThrows(NullPointerException.class, () -> listeners.add(null));
    }

    @Test
    void listenersAreHeldWeakly() throws InterruptedException {
        SecureListenerList<Runnable> listeners = new SecureListenerList<>();
        Runnable kept = () -> { };
        listeners.add(kept);
        // Unlike kept, the anonymous Runnable has no other strong reference, so garbage collection
        // may clear it.
        listeners.add(new Runnable() {
            @Override
            public void run() {
            }
        });
        // System.gc is only a request, so the loop retries up to 50 times, about one second of
        // sleeps, until the cleared entry drops out of size().
        for (int i = 0; i < 50 && listeners.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(1, listeners.size());
        assertTrue(listeners.contains(kept));
    }
}
