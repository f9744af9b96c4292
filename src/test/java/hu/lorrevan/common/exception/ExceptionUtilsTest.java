/*
 * Exercises the exception helpers against one fixed three-level cause chain shared by the tests,
 * and checks the login-cancel signal from LoginUtils. The tests search the chain by exact class,
 * by superclass, and by exact or partial message. They also build message lists and stack-trace
 * text, turn checked exceptions into unchecked ones, and rewrite a reflective-access failure into
 * a hint.
 */
package hu.lorrevan.common.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lorrevan.utils.LoginUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InaccessibleObjectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExceptionUtilsTest {

    /**
     * IllegalStateException "outer" wraps IOException "middle", which wraps SocketTimeoutException
     * "inner".
     */
    private final Exception chain = new IllegalStateException("outer", new IOException("middle", new SocketTimeoutException("inner")));

    @Test
    void causeChainsAreSearched() {
        assertTrue(ExceptionUtils.containsCause(chain, SocketTimeoutException.class));
        // The top IllegalStateException is a RuntimeException subclass, yet this is false, so
        // containsCause does not match by subtype.
        assertFalse(ExceptionUtils.containsCause(chain, RuntimeException.class));
        // SocketTimeoutException extends InterruptedIOException, so only the superclass-aware
        // search finds it here.
        assertTrue(ExceptionUtils.containsCauseWithSuperClass(chain, java.io.InterruptedIOException.class));
        assertTrue(ExceptionUtils.containsCauseWithMessage(chain, IOException.class, "middle"));
        // "nne" is a substring of "inner"; a null fragment gives false instead of throwing.
        assertTrue(ExceptionUtils.containsCauseWithPartialMessage(chain, SocketTimeoutException.class, "nne"));
        assertFalse(ExceptionUtils.containsCauseWithPartialMessage(chain, SocketTimeoutException.class, null));
        // The IOException link itself is returned, the one nearest the top.
        assertSame(chain.getCause(), ExceptionUtils.findOutermostCauseWithClass(chain, IOException.class));
        assertNull(ExceptionUtils.findOutermostCauseWithClass(null, IOException.class));
        // Messages are listed from the outermost exception inward.
        assertEquals(Arrays.asList("outer", "middle", "inner"), ExceptionUtils.getExceptionMessageChain(chain));
        assertTrue(ExceptionUtils.stackTraceToString(chain).contains("Caused by: java.net.SocketTimeoutException: inner"));
        // A null stack trace argument yields an exception whose stack trace is empty.
        assertEquals(0, ExceptionUtils.createExceptionWithStackTrace("empty", null).getStackTrace().length);
    }

    @Test
    void conversionsToUncheckedExceptions() {
        RuntimeException runtime = new IllegalStateException();
        // Runtime exceptions come back unchanged, IOExceptions become UncheckedIOException, and
        // any other checked exception is wrapped in exactly RuntimeException.
        assertSame(runtime, ExceptionUtils.toRuntimeException(runtime));
        assertTrue(ExceptionUtils.toRuntimeException(new FileNotFoundException()) instanceof UncheckedIOException);
        assertEquals(RuntimeException.class, ExceptionUtils.toRuntimeException(new Exception()).getClass());
        // The InaccessibleObjectException is found one level down and rethrown with an add-opens
        // hint.
        RuntimeException hint = assertThrows(RuntimeException.class, () -> ExceptionUtils.checkIllegalReflectiveAccess(new RuntimeException(
            new InaccessibleObjectException("Unable to make field accessible: module java.base does not \"opens java.lang\" to unnamed module @1"))));
        assertEquals("Illegal reflective access, try running with \"--add-opens=java.base/java.lang=ALL-UNNAMED\"", hint.getMessage());
        // A chain without that exception returns normally.
        ExceptionUtils.checkIllegalReflectiveAccess(chain);
    }

    @Test
    void loginCancelSignalIsRecognizedThroughWrappers() {
        // loginCancelled always throws, and the thrown exception is kept to build the wrapped case
        // below.
        RuntimeException cancelled = assertThrows(RuntimeException.class, LoginUtils::loginCancelled);
        // The signal is still recognized when it sits one level down as a cause.
        assertTrue(LoginUtils.isLoginCancelledException(new IllegalStateException(cancelled)));
        assertFalse(LoginUtils.isLoginCancelledException(chain));
        assertEquals(List.of("Login action cancelled"), List.of(cancelled.getMessage()));
    }
}
