/*
 * Supplies a non-null Instant on demand; usable as a lambda.
 */
package hu.lorrevan.common.time;

import java.time.Instant;

import javax.annotation.Nonnull;

@FunctionalInterface
public interface InstantProvider {
    @Nonnull
    Instant getInstant();
}
