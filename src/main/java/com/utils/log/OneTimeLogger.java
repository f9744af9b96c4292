package com.utils.log;

import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;

/**
 * Logger wrapper that only logs the first message passed to it; every later call is ignored.
 */
public class OneTimeLogger {

    /**
     * Logger to use
     */
    private final Logger logger;

    /**
     * Whether a message has already been logged
     */
    private volatile boolean used = false;

    /**
     * Constructor.
     *
     * @param logger logger to use.  Cannot be {@code null}.
     * @throws NullPointerException iff {@code logger} is {@code null}
     */
    @SuppressFBWarnings(value = "LO_SUSPECT_LOG_PARAMETER", justification = "by design")
    protected OneTimeLogger(Logger logger) {
        // Protected, so instances come through OneTimeLoggerFactory or a subclass.
        this.logger = Preconditions.checkNotNull(logger, "logger cannot be null");
    }

    /**
     * Logs an info message.  If this is the first time a message was logged, delegates the message to the
     * logger originally provided.
     *
     * @param format the format for this message
     * @param arg1   the argument for this message
     */
    public void info(String format, Object arg1) {
        if (used) {
            return;
        }

        logger.info(format, arg1);
        // Set only after the delegate returns. If the logger throws, the next call tries again.
        used = true;
    }

    /**
     * Logs an info message.  If this is the first time a message was logged, delegates the message to the
     * logger originally provided.
     *
     * @param format    the format for this message
     * @param arguments the arguments for this message
     */
    public void info(String format, Object... arguments) {
        if (used) {
            return;
        }

        logger.info(format, arguments);
        used = true;
    }

    /**
     * Same as {@link #info(String, Object...)}, but adds the current call stack as a trailing exception argument.
     *
     * @param format    the format for this message
     * @param arguments the arguments for this message
     */
    public void infoWithStack(String format, Object... arguments) {
        // Checked early so no stack-capturing exception is built once a message was already
        // logged.
        if (used) {
            return;
        }

        // Created here so its stack trace shows this call site. SLF4J prints a trailing Throwable
        // that no placeholder consumes as the exception with its trace.
        Exception callStack = new Exception("call stack");
        Object[] argumentsWithStacktrace = ArrayUtils.add(arguments, callStack);
        // Object[] is more specific than Object, so this resolves to the varargs overload and the
        // array is spread into separate arguments.
        info(format, argumentsWithStacktrace);
    }

    /**
     * The same as {@link #info(String, Object)}, but on the warn level
     *
     * @param format the format for this message
     * @param arg1   the argument for this message
     */
    public void warn(String format, Object arg1) {
        if (used) {
            return;
        }

        logger.warn(format, arg1);
        used = true;
    }

    /**
     * The same as {@link #info(String, Object)}, but on the warn level
     *
     * @param format the format for this message
     * @param arg1   the 1st argument for this message
     * @param arg2   the 2nd argument for this message
     */
    public void warn(String format, Object arg1, Object arg2) {
        if (used) {
            return;
        }

        logger.warn(format, arg1, arg2);
        used = true;
    }

    /**
     * The same as {@link #info(String, Object)}, but on the warn level
     *
     * @param format the format for this message
     * @param arg1   the 1st argument for this message
     * @param arg2   the 2nd argument for this message
     * @param arg3   the 3rd argument for this message
     */
    public void warn(String format, Object arg1, Object arg2, Object arg3) {
        if (used) {
            return;
        }

        logger.warn(format, arg1, arg2, arg3);
        used = true;
    }

    /**
     * The same as {@link #info(String, Object)}, but on the warn level
     *
     * @param format the format for this message
     * @param arg1   the 1st argument for this message
     * @param arg2   the 2nd argument for this message
     * @param arg3   the 3rd argument for this message
     * @param arg4   the 4th argument for this message
     */
    public void warn(String format, Object arg1, Object arg2, Object arg3, Object arg4) {
        if (used) {
            return;
        }

        logger.warn(format, arg1, arg2, arg3, arg4);
        used = true;
    }

    /**
     * The same as {@link #info(String, Object[])}, but on the warn level
     *
     * @param format the format for this message
     * @param args   the arguments for this message
     */
    public void warn(String format, Object... args) {
        if (used) {
            return;
        }

        logger.warn(format, args);
        used = true;
    }

    /**
     * The same as {@link #infoWithStack(String, Object[])}, but on the warn level
     *
     * @param format    the format for this message
     * @param arguments the arguments for this message
     */
    public void warnWithStack(String format, Object... arguments) {
        if (used) {
            return;
        }

        Exception callStack = new Exception("call stack");
        Object[] argumentsWithStacktrace = ArrayUtils.add(arguments, callStack);
        // With two arguments only warn(String, Object) and the varargs overload apply. The array
        // argument picks the varargs one, so the call stack stays the trailing argument.
        warn(format, argumentsWithStacktrace);
    }

}
