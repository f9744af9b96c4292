package hu.lorrevan.common.base;

/**
 * Function whose apply may throw E, so lambdas can propagate checked exceptions.
 */
@FunctionalInterface
public interface ThrowingFunction<T, R, E extends Throwable> {
    /**
     * @param message the function argument
     */
    R apply(T message) throws E;

}
