/*
 * Receives uncaught throwables in two ways: as a thread's uncaught-exception handler, with source
 * "regular", and through the source-taking interface, which uses the current thread. Both paths
 * meet in uncaughtExceptionImpl. That method narrows the throwable to the first Error in its cause
 * chain and checks a fixed list of ignore rules, logging ignored ones at info level. Anything else
 * is logged at error level with the MDC and counted through the metrics, split into errors and
 * exceptions. The only mutable state is the OutOfMemoryError flag, which all threads using one
 * instance share.
 */
package com.utils.xreport;

import com.lorrevan.exception.AlreadyShutdownException;
import com.lorrevan.exception.HandledRestApiException;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.utils.LoginUtils;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * This class handles uncaught exceptions of threads and of other sources, logs them and counts them in metrics.
 */
public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler, AdvancedUncaughtExceptionHandler {

  private static Logger logger = LoggerFactory.getLogger(UncaughtExceptionLogger.class);

  @Nonnull
  private final UncaughtExceptionMetrics metrics;

  /**
   * Set by the first OutOfMemoryError that reaches its rule. It is never reset, so every later one
   * is ignored for the life of this instance; compareAndSet lets only one concurrent caller win.
   */
  private final AtomicBoolean outOfMemoryErrorAlreadyEncountered = new AtomicBoolean(false);

  /**
   * Counts go to Micrometer's global registry.
   */
  public UncaughtExceptionLogger() {
    this.metrics = new UncaughtExceptionMicrometerMetrics();
  }

  public UncaughtExceptionLogger(@Nonnull MeterRegistry meterRegistry) {
    this.metrics = new UncaughtExceptionMicrometerMetrics(meterRegistry);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    uncaughtExceptionImpl(thread, throwable, "regular");
  }

  @Override
  public void handleUncaughtException(@Nonnull Throwable throwable, @Nonnull String source) {
    Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
    Preconditions2.checkNotBlankWithDefaultMessage(source, "source");
    Thread currentThread = Thread.currentThread();
    uncaughtExceptionImpl(currentThread, throwable, source);
  }

  /**
   * Returns the first Error found while walking from the throwable down its cause chain, or the
   * throwable itself when there is none. For example, an ExecutionException caused by a
   * StackOverflowError yields the StackOverflowError.
   */
  @Nonnull
  private Throwable firstErrorOrThrowable(@Nonnull Throwable throwable) {
    Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
    Error firstErrorThrowable = ExceptionUtils.throwableOfType(throwable, Error.class);
    if (firstErrorThrowable == null) {
      return throwable;
    } else {
      return firstErrorThrowable;
    }
  }

  private void uncaughtExceptionImpl(@Nonnull Thread thread, @Nonnull Throwable throwable, @Nonnull String source) {
    Preconditions2.checkNotNullWithDefaultMessage(thread, "thread");
    Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
    Preconditions2.checkNotBlankWithDefaultMessage(source, "source");

    // From here on, logging and metrics use the narrowed throwable, so a wrapper's message and
    // frames are dropped from the error line.
    Throwable errorOrThrowable = firstErrorOrThrowable(throwable);
    if (isIgnoredThrowable(errorOrThrowable)) {
      logger.info("Thread [{}], ignored uncaught exception: {}, source: {}", thread.getName(), errorOrThrowable.getMessage(), source);
      // Only this debug line carries the full original chain, wrapper included.
      if (logger.isDebugEnabled()) {
        logger.debug("Thread [{}], ignored uncaught exception: {}, source: {}", thread.getName(), errorOrThrowable.getMessage(), source, throwable);
      }
      return;
    }

    Map<String, String> mdc = MDC.getCopyOfContextMap();
    logger.error("Thread [{}] UNCAUGHT EXCEPTION: {}, MDC: {}, source: {}", thread.getName(), errorOrThrowable.getMessage(), mdc, source, errorOrThrowable);
    // Error subclasses are counted under type error, and everything else under type exception.
    if (errorOrThrowable instanceof Error error) {
      metrics.error(error);
    } else {
      metrics.exception(errorOrThrowable);
    }
  }

  /**
   * Rules run in order and the first match wins. As a result, a throwable caught by an earlier
   * rule never touches the OutOfMemoryError flag.
   */
  private boolean isIgnoredThrowable(Throwable throwable) {
    if (hu.lorrevan.common.exception.ExceptionUtils.containsCause(throwable, AlreadyShutdownException.class)) {
      return true;
    }
    if (LoginUtils.isLoginCancelledException(throwable)) {
      return true;
    }
    if (hu.lorrevan.common.exception.ExceptionUtils.containsCauseWithPartialMessage(throwable, IllegalArgumentException.class, "Expected at most 1 targetOptions, but found")) {
      return true;
    }
    if (hu.lorrevan.common.exception.ExceptionUtils.containsCause(throwable, OutOfMemoryError.class)) {
      // only the first OutOfMemoryError is reported, later ones are ignored
      boolean outOfMemoryErrorFirstEncountered = outOfMemoryErrorAlreadyEncountered.compareAndSet(false, true);
      if (!outOfMemoryErrorFirstEncountered) {
        return true;
      }
    }
    // Matched on simple class name alone, so a class of that name in any package counts. Only the
    // narrowed throwable itself is checked, not its causes.
    if (throwable.getClass().getSimpleName().equals("ClientAbortException")) {
      return true;
    }
    if (hu.lorrevan.common.exception.ExceptionUtils.containsCauseWithSuperClass(throwable, HandledRestApiException.class)) {
      return true;
    }
    return false;
  }


}
