/*
 * Rebuilds a throwable's stack trace from text lines shaped like printed trace frames, one
 * StackTraceElement per line, in list order. fillStackTrace checks the throwable, leaves it
 * unchanged when Collections3.isEmpty reports the list empty, and otherwise parses every line and
 * replaces the whole trace.
 */
package hu.lorrevan.common.base;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class StackTraces {
    private StackTraces() {
    }

    public static void fillStackTrace(
            @Nonnull Throwable throwable,
            @Nullable List<String> stackTrace
    ) {
        Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
        if (Collections3.isEmpty(stackTrace)) {
            return;
        }

        StackTraceElement[] array = stackTrace.stream()
                .map(StackTraces::parseStackTraceElement)
                .toArray(StackTraceElement[]::new);
        throwable.setStackTrace(array);
    }

    private static StackTraceElement parseStackTraceElement(String stackTraceString) {
        // Any of '(', ')' and ':' separates, with adjacent separators merged, so
        // "a.B.m(B.java:12)" gives "a.B.m", "B.java" and "12".
        String[] fields = StringUtils.split(stackTraceString, "():");
        String classAndMethod = fields[0];
        int index = classAndMethod.lastIndexOf('.');
        String declaringClass;
        String methodName;
        // With no dot past the first character, the whole text becomes the class and the method is
        // "?".
        if (index > 0) {
            declaringClass = classAndMethod.substring(0, index);
            methodName = classAndMethod.substring(index + 1);
        } else {
            declaringClass = classAndMethod;
            methodName = "?";
        }
        String fileName = fields[1];

        int lineNumber;
        switch (fileName) {
            // -2 is the line number StackTraceElement treats as a native method; -1 below marks an
            // unknown line when no number follows the file name.
            case "Native Method": {
                lineNumber = -2;
                break;
            }
            default: {
                if (fields.length > 2) {
                    lineNumber = Integer.parseInt(fields[2]);
                } else {
                    lineNumber = -1;
                }
                break;
            }
        }

        return new StackTraceElement(
                declaringClass,
                methodName,
                fileName,
                lineNumber
        );
    }
}
