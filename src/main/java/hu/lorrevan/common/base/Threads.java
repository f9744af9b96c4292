/*
 * Finds live threads by name prefix or id, and creates threads in a shared group. init stores the
 * calling thread's group in a volatile field, and lookups without a group argument use that group,
 * or the caller's own group until init has run. create passes the field as it stands, so its group
 * depends on whether init ran first.
 */
package hu.lorrevan.common.base;

import java.util.ArrayList;
import java.util.List;

public class Threads {
    private static volatile ThreadGroup rootGroup;

    public static void init() {
        rootGroup = Thread.currentThread().getThreadGroup();
    }

    public static ThreadGroup getRootThreadGroup() {
        if (rootGroup == null) {
            return Thread.currentThread().getThreadGroup();
        }

        return rootGroup;
    }

    public static Thread create(String name, Runnable run) {
        return new Thread(rootGroup, run, name);
    }

    public static List<Thread> getThreads(ThreadGroup group) {
        int maxLen = 100;
        // enumerate fills the whole array when it may be too small, so grow it and retry
        while (maxLen <= 10_000_000) {
            Thread[] threads = new Thread[maxLen];
            int n = group.enumerate(threads);
            // Sizes tried are 100, 1000 and so on up to 10,000,000; a count equal to the array
            // size may mean threads were cut off, so after six full arrays the loop ends in the
            // exception.
            if (n == maxLen) {
                maxLen *= 10;
            } else {
                List<Thread> ret = new ArrayList<>(n);
                for (int i = 0; i < n; ++i)
                    ret.add(threads[i]);

                return ret;
            }
        }

        throw new IllegalStateException("Too many threads?");
    }

    public static List<Thread> getThreadsWithNamePrefix(ThreadGroup group, String namePrefix) {
        List<Thread> threads = getThreads(group);
        List<Thread> ret = new ArrayList<>();
        for (Thread thread : threads) {
            if (thread.getName().startsWith(namePrefix)) {
                ret.add(thread);
            }
        }

        return ret;
    }

    public static List<Thread> getThreadsWithNamePrefix(String namePrefix) {
        return getThreadsWithNamePrefix(getRootThreadGroup(), namePrefix);
    }

    public static Thread getThreadWithId(ThreadGroup group, long id) {
        List<Thread> threads = getThreads(group);
        for (Thread thread : threads) {
            if (thread.threadId() == id) {
                return thread;
            }
        }

        // An id matching no thread in the group yields null, not an exception.
        return null;

    }

    public static Thread getThreadWithId(long id) {
        return getThreadWithId(getRootThreadGroup(), id);
    }
}
