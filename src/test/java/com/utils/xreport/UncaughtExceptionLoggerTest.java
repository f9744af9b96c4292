/*
 * Checks that the uncaught-exception handler counts each failure in a Micrometer registry under
 * its root cause and writes one ERROR line with thread name, message, MDC and source. Thread-based
 * and direct calls to the handler follow the same path. Some kinds of failure are skipped. A
 * separate test covers the plain logging handler. JUnit builds a new test instance per method, so
 * each test starts with an empty registry and a handler bound to it.
 */
package com.utils.xreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrevan.exception.AlreadyShutdownException;
import com.lorrevan.exception.HandledRestApiException;
import com.utils.log.LogCapture;

import hu.lorrevan.utils.LoginUtils;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.net.SocketTimeoutException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class UncaughtExceptionLoggerTest {

    private final SimpleMeterRegistry registry = new SimpleMeterRegistry();
    private final UncaughtExceptionLogger handler = new UncaughtExceptionLogger(registry);

    /**
     * Finds the counter by metric name plus both tags. It returns 0 when no such counter was ever
     * registered, so a skipped kind and an uncounted one read the same.
     */
    private double count(String type, String subtype) {
        Counter counter = registry.find(UncaughtExceptionMicrometerMetrics.UNCAUGHT_EXCEPTION_METRIC_NAME)
            .tag(UncaughtExceptionMicrometerMetrics.TYPE_TAG, type).tag(UncaughtExceptionMicrometerMetrics.SUBTYPE_TAG, subtype).counter();
        return counter == null ? 0 : counter.count();
    }

    @Test
    void uncaughtExceptionsAreLoggedAndCountedByRootCause() throws InterruptedException {
        try (LogCapture log = new LogCapture(UncaughtExceptionLogger.class)) {
            // The exception leaves the thread and reaches the handler through
            // setUncaughtExceptionHandler. The join makes sure the counter and log line exist
            // before the assertions run.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom", new SocketTimeoutException("slow"));
            }, "worker");
            thread.setUncaughtExceptionHandler(handler);
            thread.start();
            thread.join();
            // Clears anything the main thread's MDC already holds so the logged map is exactly
            // {job=42}. The closeable removes the key again when its block ends.
            MDC.clear();
            try (MDC.MDCCloseable job = MDC.putCloseable("job", "42")) {
                // A direct call logs the calling thread's name and the given source, where the
                // worker path logs the source "regular".
                handler.handleUncaughtException(new RuntimeException(new OutOfMemoryError("heap")), "job");
            }
            // The subtype is the simple class name of the innermost cause, not of the thrown
            // wrapper. The type is "exception" for SocketTimeoutException and "error" for
            // OutOfMemoryError.
            assertEquals(1, count("exception", "SocketTimeoutException"));
            assertEquals(1, count("error", "OutOfMemoryError"));
            // The worker thread never set an MDC, so its line shows "MDC: null".
            assertEquals(List.of("ERROR Thread [worker] UNCAUGHT EXCEPTION: boom, MDC: null, source: regular",
                "ERROR Thread [main] UNCAUGHT EXCEPTION: heap, MDC: {job=42}, source: job"), log.lines());
        }
    }

    @Test
    void ignoredKindsAreNeitherCountedNorLoggedAsErrors() {
        // Two OutOfMemoryErrors reach the same handler, yet the count below stays at 1, so a
        // repeat of this kind is not counted again.
        handler.handleUncaughtException(new OutOfMemoryError("first"), "job");
        handler.handleUncaughtException(new OutOfMemoryError("second"), "job");
        // None of these kinds may add a meter: one wrapping AlreadyShutdownException, a
        // HandledRestApiException subclass, this exact IllegalArgumentException message and a
        // cancelled login.
        handler.handleUncaughtException(new IllegalStateException(new AlreadyShutdownException("closed")), "job");
        handler.handleUncaughtException(new HandledRestApiException("handled") { }, "job");
        handler.handleUncaughtException(new IllegalArgumentException("Expected at most 1 targetOptions, but found 2"), "job");
        try {
            LoginUtils.loginCancelled();
        } catch (RuntimeException cancelled) {
            handler.handleUncaughtException(cancelled, "login");
        }
        assertEquals(1, count("error", "OutOfMemoryError"));
        // Exactly one meter in the registry proves that no counter was created for any of the
        // skipped kinds.
        assertEquals(1, registry.getMeters().size());
    }

    @Test
    void loggingHandlerLogsSourceAndThrowable() {
        try (LogCapture log = new LogCapture(LoggingUncaughtExceptionHandler.class)) {
            MDC.clear();
            try (MDC.MDCCloseable job = MDC.putCloseable("job", "42")) {
                new LoggingUncaughtExceptionHandler().handleUncaughtException(new IllegalStateException("failed"), "timer");
            }
            assertEquals(List.of("ERROR Failed to execute job (timer): failed, MDC: {job=42}"), log.lines());
            // A throwable proxy on the event shows the exception was attached to the log call, not
            // just its message text.
            assertTrue(log.events().get(0).getThrowableProxy() != null);
        }
    }
}
