/*
 * Callback taking one primitive double that may throw a checked IOException.
 */
package hu.lorrevan.common.base;

import java.io.IOException;

@FunctionalInterface
public interface DoubleIOConsumer {

  void accept(double t) throws IOException;

}
