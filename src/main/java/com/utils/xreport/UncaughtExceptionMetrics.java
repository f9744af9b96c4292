/*
 * Counting sink for reported throwables, with errors kept apart from exceptions.
 */
package com.utils.xreport;

import javax.annotation.Nonnull;

interface UncaughtExceptionMetrics {

  void exception(@Nonnull Throwable throwable);

  void error(@Nonnull Error error);

}
