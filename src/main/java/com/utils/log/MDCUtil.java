/*
 * Keeps a per-thread nesting count for each MDC key, so nested pushes of one key share a single
 * MDC entry. The first push stores the value. Later pushes while the entry exists only raise the
 * count and drop their values. Each pop lowers the count, and the entry is removed once the count
 * is one or below. AutoPop pairs a push with a pop through try-with-resources, and exceptions
 * inside push and pop are swallowed.
 */
package com.utils.log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.Preconditions2;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.MDC;

@SuppressFBWarnings("DMC_DUBIOUS_MAP_COLLECTION")
public class MDCUtil {

    public static final String TARGET_ID_MDC_KEY = "targetId";

    public static AutoPop autoPushTargetId(int targetId) {
        return autoPush(TARGET_ID_MDC_KEY, targetId);
    }

    public static AutoPop autoPush(@Nonnull String key, int value) {
        return autoPush(key, Integer.toString(value));
    }

    public static AutoPop autoPush(@Nonnull String key, String value) {
        // The key check in the AutoPop constructor runs before anything is pushed.
        AutoPop autoPop = new AutoPop(key);
        push(key, value);
        return autoPop;
    }

    public static final class AutoPop implements AutoCloseable {

        @Nonnull
        private final String key;

        private AutoPop(@Nonnull String key) {
            this.key = Preconditions2.checkNotNullWithDefaultMessage(key, "key");
        }

        @Override
        public void close() {
            pop(key);
        }
    }

    /**
     * Per-thread map from key to nesting depth, created lazily by setLevel.
     */
    private static class MDCTL {
        private final Map<String, Integer> pushed = new HashMap<>();
    }

    private static final ThreadLocal<MDCTL> mdctl = new ThreadLocal<>();

    /**
     * Returns 0 when the thread has no map yet or the key has no count.
     */
    private static int getLevel(String key) {
        MDCTL mdcctx = mdctl.get();
        if (mdcctx == null) {
            return 0;
        } else {
            return mdcctx.pushed.getOrDefault(key, 0);
        }
    }

    private static void setLevel(String key, Integer level) {
        MDCTL mdcctx = mdctl.get();
        if (mdcctx == null) {
            mdcctx = new MDCTL();
            mdctl.set(mdcctx);
        }

        // A null level removes the key's count entirely.
        if (level != null) {
            mdcctx.pushed.put(key, level);
        } else {
            mdcctx.pushed.remove(key);
        }
    }

    public static void push(String key, String value) {
        try {
            String current = MDC.get(key);
            if (current == null) {
                MDC.put(key, value);
                setLevel(key, 1);
            } else {
                int level = getLevel(key);
                // A present value with depth 0 was set outside this class; it is overwritten and
                // counting starts at 1.
                if (level == 0) {
                    MDC.put(key, value);
                    setLevel(key, 1);
                } else {
                    // The new value is discarded and the outer value stays visible.
                    setLevel(key, level + 1);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void pop(String key) {
        try {
            int level = getLevel(key);
            // Example: two pushes give depth 2, the first pop leaves depth 1, and the second pop
            // removes the entry. If the entry disappeared from MDC, the count is dropped as well.
            if (level > 1 && MDC.get(key) != null) {
                setLevel(key, level - 1);
            } else {
                MDC.remove(key);
                setLevel(key, null);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void replace(String key, String value) {
        // At depth 2 or more, the pop and push only restore the count and the new value is not
        // stored; at depth 1 the value is replaced.
        pop(key);
        push(key, value);
    }

    public static String getTargetId() {
        return MDC.get(TARGET_ID_MDC_KEY);
    }

}
