/*
 * Runs every public method of the interner under the instance's lock, so a probe or table
 * expansion inside intern never interleaves with another call on the same object.
 */
package hu.lorrevan.common.intern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class SynchronizedStringInterner extends StringInterner {
    @Override
    @Nullable
    public synchronized String intern(@Nullable String s) {
        return super.intern(s);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized long sizeBytes() {
        return super.sizeBytes();
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
}
