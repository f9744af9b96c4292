package hu.lorrevan.common.base;

/**
 * Two-argument consumer whose accept may throw the checked exception E.
 */
@FunctionalInterface
public interface ThrowingBiConsumer<T, U, E extends Throwable> {
    /**
     * @param t the first input argument
     * @param u the second input argument
     */
    void accept(T t, U u) throws E;
}
