package hu.lorrevan.common.exception;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.base.Preconditions2;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.InaccessibleObjectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.output.StringBuilderWriter;
import org.apache.commons.lang3.Strings;

/**
 * Static helpers for walking cause chains and turning throwables into unchecked ones. The class
 * cannot be instantiated.
 */
public class ExceptionUtils {

    private ExceptionUtils() {
    }


    /**
     * Builds an IllegalStateException that carries a stack trace supplied by the caller. A null
     * trace becomes an empty one, because Throwable.setStackTrace rejects null.
     */
    public static Exception createExceptionWithStackTrace(String message, StackTraceElement[] stackTrace) {
        Exception exception = new IllegalStateException(message);
        if (stackTrace == null) {
            exception.setStackTrace(new StackTraceElement[0]);
        } else {
            exception.setStackTrace(stackTrace);
        }
        return exception;
    }

    /**
     * Tests if {@code predicate} {@link Predicate#test(Object) matches} any cause
     * in the given {@code throwable}'s {@link Throwable#getCause()}.
     * The given {@code throwable} itself is included in the match.
     *
     * @param throwable may be null
     * @param predicate may not be null
     * @return {@code true} if {@code predicate.test(t)} returns true
     * for some {@code t} that is a cause of the given {@code throwable}
     * or is equal to {@code throwable} itself.
     */
    public static boolean anyCauseMatches(Throwable throwable, @Nonnull Predicate<Throwable> predicate) {
        Preconditions.checkNotNull(predicate, "predicate can't be null");
        // Stops at the first match. A null throwable yields false without calling the predicate. A
        // throwable whose cause is itself reports a null cause, which ends the loop.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            boolean matches = predicate.test(cause);
            if (matches) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the outermost {@link Throwable#getCause() cause} in the
     * cause chain of the given {@code throwable} (which can be null) that is an instance of
     * {@code expectedClass}. If no such cause exists, null is returned.
     * {@code throwable} itself is counted as well.
     *
     * @param throwable     the given cause chain to search for the given {@code
     *                      expectedClass}, may be null
     * @param expectedClass the type to search for, may not be null
     * @return null if {@code throwable} does not contain a throwable of
     * type {@code expectedClass}
     */
    @Nullable
    public static <T extends Throwable> T findOutermostCauseWithClass(@Nullable Throwable throwable, @Nonnull Class<T> expectedClass) {
        Preconditions2.checkNotNullWithDefaultMessage(expectedClass, "expectedClass");
        // Walks from the outside in, so a wrapper wins over an inner cause of the same type.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            if (expectedClass.isInstance(cause)) {
                return expectedClass.cast(cause);
            }
        }
        return null;
    }


    /**
     * Returns {@code true} if {@code throwable} has a {@link Throwable} of exactly the given {@code
     * exceptionClass} and a {@link Throwable#getMessage()} equal to {@code message} somewhere in its
     * {@link Throwable#getCause() cause} chain.
     */
    public static boolean containsCauseWithMessage(Throwable throwable,
                                                   Class<? extends Throwable> exceptionClass,
                                                   @Nullable String message) {
        // Only the exact class matches, not subclasses. A null message matches only a cause whose
        // message is also null.
        return anyCauseMatches(throwable,
                cause -> cause.getClass() == exceptionClass && Objects.equals(cause.getMessage(), message));
    }

    public static boolean containsCauseWithPartialMessage(Throwable throwable,
                                                          Class<? extends Throwable> exceptionClass,
                                                          @Nullable String message) {
        // Case-sensitive substring test. A null on either side never matches.
        return anyCauseMatches(throwable,
                cause -> cause.getClass() == exceptionClass && Strings.CS.contains(cause.getMessage(), message));
    }

    public static boolean containsCause(Throwable throwable, Class<? extends Throwable> exceptionClass) {
        // Compares the exact class. Use containsCauseWithSuperClass to include subclasses.
        return anyCauseMatches(throwable, cause -> cause.getClass() == exceptionClass);
    }

    public static boolean containsCauseWithSuperClass(@Nonnull Throwable throwable, @Nonnull Class<? extends Throwable> exceptionClass) {
        Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
        Preconditions2.checkNotNullWithDefaultMessage(exceptionClass, "clazz");
        // isInstance also accepts subclasses. Unlike its siblings, this method rejects a null
        // throwable up front.
        return anyCauseMatches(throwable, exceptionClass::isInstance);
    }

    /**
     * Returns a stack trace as a String.
     *
     * @param e the throwable whose stack trace is returned
     * @return Stack trace returned as a String
     */
    public static String stackTraceToString(Throwable e) {
        // A PrintWriter over a plain Writer adds no buffer, so the text is complete without a
        // flush.
        StringBuilderWriter sw = new StringBuilderWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static List<String> getExceptionMessageChain(Throwable throwable) {
        List<String> result = new ArrayList<>();
        // One entry per link, outermost first. Null messages stay as null entries, and a null
        // throwable gives an empty list.
        while (throwable != null) {
            result.add(throwable.getMessage());
            throwable = throwable.getCause();
        }
        return result;
    }

    /**
     * If throwable is instance of RuntimeException, then it is returned intact.
     * If it is an IOException, then it is converted to UncheckedIOException.
     * Otherwise throwable is wrapped in RuntimeException and this RuntimeException is returned.
     */
    public static RuntimeException toRuntimeException(@Nonnull Throwable throwable) {
        // RuntimeException must be tested first so it is never wrapped again. Errors and checked
        // exceptions other than IOException fall to default and get wrapped. A null throwable
        // throws NullPointerException from the switch.
        return switch (throwable) {
            case RuntimeException e -> e;
            case IOException e -> new UncheckedIOException(e);
            default -> new RuntimeException(throwable);
        };
    }

    // If the cause chain contains an InaccessibleObjectException, it is converted to a RuntimeException
    // whose message suggests the JVM option needed to open the module to the unnamed module.
    public static void checkIllegalReflectiveAccess(Throwable throwable) {
        // A message like module java.base does not "opens java.lang" to unnamed module yields the
        // hint --add-opens=java.base/java.lang=ALL-UNNAMED.
        Pattern pattern = Pattern.compile(".*module (.+) does not \"(.+) (.+)\" to unnamed module.*");
        // The predicate never returns true; throwing from it is what ends the walk. If nothing
        // matches, the method returns normally.
        anyCauseMatches(throwable, cause -> {
            if (!(cause instanceof InaccessibleObjectException)) {
                return false;
            }
            String message = cause.getMessage();
            if (message == null) {
                return false;
            }
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                String moduleName = matcher.group(1);
                String accessType = matcher.group(2);
                String packageName = matcher.group(3);
                // Keeps the whole original throwable as the cause, not just the matching link.
                throw new RuntimeException("Illegal reflective access, "
                        + "try running with \"--add-" + accessType + "=" + moduleName + "/" + packageName + "=ALL-UNNAMED\"", throwable);
            }
            return false;
        });
    }
}
