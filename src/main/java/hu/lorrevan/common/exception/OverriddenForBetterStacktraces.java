package hu.lorrevan.common.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a method which is implemented for better stacktrace
 * e.g. asserting equality of object leads to much more readable stack trace
 * than if we would just do {@code assertThat(obj.equals(otherObj)).isTrue())}.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface OverriddenForBetterStacktraces {
}
