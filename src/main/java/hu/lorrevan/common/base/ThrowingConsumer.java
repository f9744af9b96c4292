package hu.lorrevan.common.base;

/**
 * Consumer whose accept may throw E, so lambdas can propagate checked exceptions.
 */
@FunctionalInterface
public interface ThrowingConsumer<T, E extends Throwable> {
    /**
     * @param t the input argument
     */
    void accept(T t) throws E;

}
