/*
 * Compares SizeApproximator's estimates with object graph sizes measured by JOL on the running
 * JVM. The cases cover strings, primitive and object arrays, BitSet and Trove collections. A
 * second test checks that elements implementing SizeApproximable count with their self-reported
 * sizeBytes in place of their measured layout. Expected values follow the current JVM's object
 * layout, not fixed numbers.
 */
package hu.lorrevan.common.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gnu.trove.list.array.TDoubleArrayList;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openjdk.jol.info.GraphLayout;

class SizeApproximatorTest {

    /**
     * Total size of everything reachable from o, including o itself.
     */
    private static long jol(Object o) {
        return GraphLayout.parseInstance(o).totalSize();
    }

    /** A SizeApproximable that reports a fixed size (a class: JOL cannot lay out records). */
    static final class Sized implements SizeApproximable {
        /**
         * Returned as is; it may exceed the int range, as the final sizeBytesInt check relies on.
         */
        private final long sizeBytes;

        Sized(long sizeBytes) {
            this.sizeBytes = sizeBytes;
        }

        @Override
        public long sizeBytes() {
            return sizeBytes;
        }
    }

    @Test
    void sizesMatchTheObjectLayout() {
        String text = "árvíztűrő tükörfúrógép";
        assertEquals(jol(text), SizeApproximator.sizeOf(text));
        assertEquals(jol(new int[10]), SizeApproximator.sizeOf(new int[10]));
        assertEquals(jol(new double[3]), SizeApproximator.sizeOf(new double[3]));
        BitSet bits = new BitSet(130);
        assertEquals(jol(bits), SizeApproximator.sizeOf(bits));
        TDoubleArrayList doubles = new TDoubleArrayList(20);
        assertEquals(jol(doubles), SizeApproximator.sizeOf(doubles));
        TIntHashSet ints = new TIntHashSet(new int[] {1, 2, 3});
        assertEquals(jol(ints), SizeApproximator.sizeOf(ints));
        String[] strings = {"a", "bb"};
        assertEquals(jol(strings), SizeApproximator.sizeOf(strings));
        // SIZE_OF_OBJECT must equal the measured size of a bare Object.
        assertEquals(jol(new Object()), SizeApproximator.SIZE_OF_OBJECT);
        // An array holding only nulls references nothing, so its deep and shallow sizes agree.
        assertEquals(SizeApproximator.deepSizeOf(new Object[2]), SizeApproximator.shallowSizeOf(new Object[2]));
        assertEquals(0, SizeApproximator.sizeOf((String) null));
    }

    @Test
    void approximablesAddTheirOwnSizesToTheContainer() {
        Sized big = new Sized(100);
        Sized small = new Sized(20);
        // Measured size of the two Sized objects, to be replaced by their reported 100 + 20.
        long elements = jol(big) + jol(small);
        List<Sized> list = new ArrayList<>(List.of(big, small));
        // The expected value is the container's measured graph without the measured elements, plus
        // their reported sizes.
        assertEquals(120 + jol(list) - elements, SizeApproximator.sizeOf(list));
        List<Sized> fixed = Arrays.asList(big, small);
        assertEquals(120 + jol(fixed) - elements, SizeApproximator.sizeOf(fixed));
        // The varargs form sums the reported sizes only, with no container overhead.
        assertEquals(120, SizeApproximator.sizeOf(new Sized(100), new Sized(20)));
        // For an array: the shallow array size plus the elements' reported sizes.
        assertEquals(120 + SizeApproximator.shallowSizeOf(new Sized[2]), SizeApproximator.sizeOf(new Sized[] {new Sized(100), new Sized(20)}));
        TIntObjectHashMap<Sized> map = new TIntObjectHashMap<>();
        map.put(1, new Sized(100));
        assertEquals(SizeApproximator.shallowSizeOf(map) + 100, SizeApproximator.sizeOf(map));
        // Rounds up to the next multiple of 8, so 13 becomes 16.
        assertEquals(16, SizeApproximator.padTo8Bytes(13));
        // 3_000_000_000 exceeds Integer.MAX_VALUE (2_147_483_647), so the int view clamps to it.
        assertEquals(Integer.MAX_VALUE, new Sized(3_000_000_000L).sizeBytesInt());
    }
}
