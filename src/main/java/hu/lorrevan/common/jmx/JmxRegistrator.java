/*
 * Declares a single registration call that takes a non-null name and a non-null object, leaving
 * what registration means to implementations.
 */
package hu.lorrevan.common.jmx;

import javax.annotation.Nonnull;

public interface JmxRegistrator {
	void registerObject(@Nonnull String name, @Nonnull Object object);
}
