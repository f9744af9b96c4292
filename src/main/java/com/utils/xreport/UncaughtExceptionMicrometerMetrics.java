/*
 * Counts reported throwables in Micrometer as one counter named uncaught_exception. The counter is
 * tagged with type error or exception, depending on which method was called, and with subtype, the
 * simple class name of the root cause. Each call looks up or registers the counter for that tag
 * pair, then increments it.
 */
package com.utils.xreport;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.base.Preconditions2;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Metrics;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class UncaughtExceptionMicrometerMetrics implements UncaughtExceptionMetrics {

  @Nonnull
  public static final String UNCAUGHT_EXCEPTION_METRIC_NAME = "uncaught_exception";
  @Nonnull
  public static final String TYPE_EXCEPTION = "exception";
  @Nonnull
  public static final String TYPE_ERROR = "error";
  @Nonnull
  public static final String TYPE_TAG = "type";
  @Nonnull
  public static final String SUBTYPE_TAG = "subtype";
  @Nonnull
  private final MeterRegistry meterRegistry;

  /**
   * Without a registry argument, counts go to Micrometer's global registry.
   */
  UncaughtExceptionMicrometerMetrics() {
    this(Metrics.globalRegistry);
  }

  UncaughtExceptionMicrometerMetrics(@Nonnull MeterRegistry meterRegistry) {
    Preconditions2.checkNotNullWithDefaultMessage(meterRegistry, "meterRegistry");
    this.meterRegistry = meterRegistry;
  }

  @Override
  public void error(@Nonnull Error error) {
    Preconditions2.checkNotNullWithDefaultMessage(error, "error");
    String subtype = getSubtype(error);
    Counter errorCounter = getOrCreateCounter(TYPE_ERROR, subtype);
    errorCounter.increment();
  }

  @Override
  public void exception(@Nonnull Throwable throwable) {
    Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
    String subtype = getSubtype(throwable);
    Counter exceptionCounter = getOrCreateCounter(TYPE_EXCEPTION, subtype);
    exceptionCounter.increment();
  }

  /**
   * Uses the deepest cause's simple name. For example, an ExceptionInInitializerError caused by a
   * NullPointerException is counted under type error with subtype NullPointerException.
   */
  private String getSubtype(@Nonnull Throwable throwable) {
    Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
    Throwable rootCause = ExceptionUtils.getRootCause(throwable);
    Preconditions.checkState(rootCause != null, "rootCause cannot be null for nonnull throwable input: %s", throwable);
    Class<? extends Throwable> clazz = rootCause.getClass();
    return clazz.getSimpleName();
  }

  /**
   * Micrometer's register returns the existing counter when one with the same name and tags is
   * already registered. Repeated calls therefore increment a single counter per type and subtype.
   */
  private Counter getOrCreateCounter(String type, String subtype) {
    return Counter.builder(UNCAUGHT_EXCEPTION_METRIC_NAME)
            .tag(TYPE_TAG, type)
            .tag(SUBTYPE_TAG, subtype)
            .register(meterRegistry);
  }
}
