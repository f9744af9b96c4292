/*
 * Callback interface taking two primitive double values and returning nothing.
 */
package hu.lorrevan.common.base;

@FunctionalInterface
public interface DoubleBiConsumer {

  void accept(double t, double u);

}
