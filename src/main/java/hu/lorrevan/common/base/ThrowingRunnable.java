package hu.lorrevan.common.base;

/**
 * Runnable whose run may throw E or F; both may be checked exceptions.
 */
@FunctionalInterface
public interface ThrowingRunnable<E extends Throwable,F extends Throwable> {

  /**
   * Runs an action that may throw either of two exception types.
   */
  void run()
    throws E, F;
}
