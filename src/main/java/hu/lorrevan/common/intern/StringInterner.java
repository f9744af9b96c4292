/*
 * Returns one shared instance for each distinct string value, kept in an open-addressing table
 * whose length stays a power of two. intern probes from the hash slot: a match returns the stored
 * instance, while an empty slot stores the argument, adds its approximate size to stringBytes and
 * may call expand, which rehashes into a table twice as long. sizeBytes adds that running total to
 * the table's own size, and clear starts over.
 */
package hu.lorrevan.common.intern;

import hu.lorrevan.common.memory.SizeApproximable;
import hu.lorrevan.common.memory.SizeApproximator;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class StringInterner implements SizeApproximable {

    private static final long SHALLOW_SIZE = SizeApproximator.shallowSizeOfThisClass();

    private static final int INITIAL_CAPACITY = 16; // must be a power of 2

    /**
     * Open addressing hash table
     */
    private String[] data;

    private int size;

    private long stringBytes;

    public StringInterner() {
        data = new String[INITIAL_CAPACITY];
    }

    @Nullable
    public String intern(@Nullable String s) {
        if (s == null) {
            return s;
        }
        int mask = data.length - 1;
        // The mask works because the length is a power of two; probe steps grow by 1, 2, 3, so the
        // offsets are triangular numbers, which reach every slot of such a table.
        int index = s.hashCode() & mask;
        int growth = 1;
        while (true) {
            String prevValue = data[index];
            if (prevValue == null) {
                data[index] = s;
                stringBytes += SizeApproximator.sizeOf(s);
                size++;
                // With 16 slots the table doubles to 32 once the fifth string is stored, so it
                // stays at most a quarter full and a probe always reaches an empty slot.
                if (size > (data.length >> 2)) { // 25% loadFactor
                    expand();
                }
                return s;
            }
            if (s.equals(prevValue)) {
                return prevValue;
            }
            index = (index + (growth++)) & mask;// quadratic probing
        }
    }

    private void expand() {
        String[] oldData = data;
        data = new String[oldData.length * 2];

        int mask = data.length - 1;

        for (String s : oldData) {
            // Stored strings are already distinct, so rehashing only needs to find an empty slot.
            if (s != null) { // no string equality needed
                int index = s.hashCode() & mask;
                int growth = 1;
                while (data[index] != null) { // no string equality needed
                    index = (index + (growth++)) & mask;// quadratic probing
                }
                data[index] = s;
            }
        }
    }


    public int size() {
        return size;
    }

    @Override
    public long sizeBytes() {
        return SHALLOW_SIZE + SizeApproximator.shallowSizeOf(data) + stringBytes;
    }

    public void clear() {
        data = new String[INITIAL_CAPACITY];
        size = 0;
        stringBytes = 0;
    }
}
