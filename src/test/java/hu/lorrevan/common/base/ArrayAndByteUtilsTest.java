/*
 * Exercises the static helpers in ArrayUtils and ByteUtils. The cases cover ranged binary search
 * with insertion-point results, hex and delimited text conversion in both directions, epsilon
 * comparison of numbers and nested arrays, packing integers into bytes in either byte order, and
 * single-bit operations. Each test builds its own arrays and shares no state.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ArrayAndByteUtilsTest {

    @Test
    void binarySearchesFindKeysOrInsertionPoints() {
        // NaN sits last and is found at index 2, so NaN orders as the largest double. The float
        // case shows -0.0f and 0.0f are told apart.
        double[] doubles = {1.0, 3.0, Double.NaN};
        assertEquals(1, ArrayUtils.binarySearch(doubles, 0, 3, 3.0));
        // A missing key gives -(insertion point) - 1. For example, 2.0 belongs at index 1, giving
        // -2, and 10 belongs after all three longs, giving -(3) - 1 = -4.
        assertEquals(-2, ArrayUtils.binarySearch(doubles, 0, 3, 2.0));
        assertEquals(2, ArrayUtils.binarySearch(doubles, 0, 3, Double.NaN));
        assertEquals(0, ArrayUtils.binarySearch(new float[] {-0.0f, 0.0f}, 0, 2, -0.0f));
        assertEquals(-4, ArrayUtils.binarySearch(new long[] {1, 5, 9}, 0, 3, 10L));
        // The search covers indices 1 to 3, and the returned index 2 is counted from the array
        // start, not from the range start.
        assertEquals(2, ArrayUtils.binarySearch(new int[] {1, 5, 9}, 1, 3, 9));
        assertEquals(-2, ArrayUtils.binarySearch(new Object[] {"a", "c"}, 0, 2, "b"));
        assertTrue(ArrayUtils.containsOrdered(new long[] {1, 5, 9}, 5));
        // The range 0 to 1 holds only the value 1, so 5 is not found even though the array
        // contains it.
        assertFalse(ArrayUtils.containsOrdered(new long[] {1, 5, 9}, 0, 1, 5));
        assertTrue(ArrayUtils.contains(new int[] {4, 2}, 2));
        // A null array yields false instead of an exception.
        assertFalse(ArrayUtils.contains(null, 2));
        // An element only has to contain the text, as "beta" contains "et".
        assertTrue(ArrayUtils.containsSubString(new String[] {"alpha", "beta"}, "et"));
    }

    @Test
    void hexTextAndBack() {
        byte[] bytes = {(byte) 0xA1, 0x0B, (byte) 0xFF};
        // Each byte becomes two lowercase digits, with a leading zero kept, as 0x0B gives "0b".
        assertEquals("a10bff", ArrayUtils.toHexString(bytes));
        // Selects the two bytes from index 1 and puts the separator only between them.
        assertEquals("0b:ff", ArrayUtils.toHexString(bytes, 1, 2, ':'));
        assertEquals("a1 0b ff", ArrayUtils.toHexString(bytes, ' '));
        assertEquals("ff", ArrayUtils.toHexString((byte) -1));
        // The ':' separates groups and a lone digit becomes a whole byte: "a1:b" gives 0xA1, 0x0B.
        // Likewise "ABc" gives 0xAB, 0x0C, and upper case is accepted.
        assertArrayEquals(new byte[] {(byte) 0xA1, 0x0B}, ArrayUtils.fromHexString("a1:b"));
        assertArrayEquals(new byte[] {(byte) 0xAB, 0x0C}, ArrayUtils.fromHexString("ABc"));
        // A character that is not a hex digit gives -1 rather than an exception.
        assertEquals(-1, ArrayUtils.fromHex('g'));
        // The ";" delimiter splits the text into hex groups, and joining with ';' must rebuild the
        // original text.
        byte[][] arrays = ArrayUtils.parseByteArrays("a10b;ff", ";");
        assertEquals("a10b;ff", ArrayUtils.toString(arrays, ';'));
    }

    @Test
    void almostEqualsWithinEpsilon() {
        // |1.05 - 1.0| = 0.05 is within 0.1, but |1.2 - 1.0| = 0.2 is not. An epsilon of 0 demands
        // exact equality.
        assertTrue(ArrayUtils.objectAlmostEquals(new double[] {1.0, 2.0}, new double[] {1.05, 2.0}, 0.1));
        assertFalse(ArrayUtils.objectAlmostEquals(new float[] {1.0f}, new float[] {1.2f}, 0.1));
        assertFalse(ArrayUtils.objectAlmostEquals(new double[] {1.0}, new double[] {1.05}, 0));
        // Nested arrays are compared element by element with the same epsilon, while other
        // elements use equals.
        assertTrue(ArrayUtils.objectAlmostEquals(new Object[] {new double[] {1.0}, "x"}, new Object[] {new double[] {1.01}, "x"}, 0.1));
        assertTrue(ArrayUtils.objectAlmostEquals(Double.valueOf(2.0), Double.valueOf(2.0), 0));
        assertTrue(ArrayUtils.objectAlmostEquals(1.0f, 1.05f, 0.1));
        // A Double and a Float differ in type, so they are unequal even though 1.0 is within 0.1
        // of 1.0f.
        assertFalse(ArrayUtils.objectAlmostEquals(1.0, 1.0f, 0.1));
        assertTrue(ArrayUtils.objectAlmostEquals(new int[] {1}, new int[] {1}, 0.5));
        assertFalse(ArrayUtils.objectAlmostEquals(null, new int[] {1}, 0.5));
    }

    @Test
    void arraysToTextAndBack() {
        assertEquals("1,-2,3", ArrayUtils.toString(new int[] {1, -2, 3}, ','));
        // Bytes are written unsigned, so -1 prints as 255.
        assertEquals("255;1", ArrayUtils.toString(new byte[] {-1, 1}, ';'));
        assertEquals("", ArrayUtils.toString(new long[0], ','));
        assertNull(ArrayUtils.toStringOrNull((int[]) null, ','));
        // The empty field between the two commas is skipped, not read as 0.
        assertArrayEquals(new int[] {1, 2}, ArrayUtils.parseIntArray("1,,2", ','));
        // 5,000,000,000 exceeds the int range and must survive as a long.
        assertArrayEquals(new long[] {5_000_000_000L}, ArrayUtils.parseLongArray("5000000000", ','));
        assertArrayEquals(new String[] {"a", ""}, ArrayUtils.nullToEmpty(new String[] {"a", null}));
        assertEquals(List.of("a", "b"), ArrayUtils.toTypedList(new Object[] {"a", "b"}, String.class));
        // An element of the wrong class makes the whole conversion fail with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ArrayUtils.toTypedList(new Object[] {1}, String.class));
        assertEquals(Set.of(1, 2), ArrayUtils.intArrayToSet(new int[] {1, 2, 1}));
        // The leading single values come first, then the array's elements.
        assertArrayEquals(new Object[] {1, 2, 3}, ArrayUtils.concat(1, 2, new Object[] {3}));
        assertEquals(9L, ArrayUtils.last(new long[] {1, 9}));
        assertArrayEquals(new float[] {1.5f}, ArrayUtils.toFloatArray(new double[] {1.5}));
        assertEquals(7, ArrayUtils.createRandomByteArray(7).length);
        assertEquals("{a,b}", ArrayUtils.lazyArrayToString(new Object[] {"a", "b"}).toString());
    }

    @Test
    void multiByteNumbersInByteArrays() {
        byte[] buffer = new byte[8];
        // Writes 01 02 03 04 big-endian into buffer[2..5]. Reading those bytes little-endian gives
        // 0x04030201, and the one-argument intTo4Bytes writes little-endian.
        ByteUtils.intTo4Bytes(0x01020304, buffer, 2, true);
        assertEquals(0x01020304, ByteUtils.unsigned4BytesToInt(buffer, 2, true));
        assertEquals(0x04030201, ByteUtils.unsigned4BytesToInt(buffer, 2, false));
        assertArrayEquals(new byte[] {4, 3, 2, 1}, ByteUtils.intTo4Bytes(0x01020304));
        assertArrayEquals(new byte[] {1, 2}, ByteUtils.shortTo2Bytes((short) 0x0102, true));
        // Big-endian 0xFF, 0xFE gives 255 * 256 + 254 = 65534, kept positive as an unsigned value.
        assertEquals(65534, ByteUtils.unsigned2BytesToInt(new byte[] {(byte) 0xFF, (byte) 0xFE}, true));
        assertEquals(65534, ByteUtils.unsigned2BytesToInt((byte) 0xFF, (byte) 0xFE));
        // Eight 0xFF bytes overflow the signed long and come back as -1. In the next case the
        // first byte is the lowest in little-endian order.
        assertEquals(-1L, ByteUtils.unsigned8BytesToLong(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1}, false));
        assertEquals(0x0100000000000002L, ByteUtils.unsigned8BytesToLong(new byte[] {2, 0, 0, 0, 0, 0, 0, 1}, false));
        // Bytes {1, 2} give 1 * 256 + 2 = 258 big-endian, and 2 * 256 + 1 = 513 little-endian.
        assertEquals(258, ByteUtils.unsignedBytesToInt(new byte[] {1, 2}, true));
        assertEquals(513, ByteUtils.unsignedBytesToInt(new byte[] {1, 2}, false));
        assertArrayEquals(new byte[] {1, 2, 3}, ByteUtils.appendArrays(new byte[] {1}, new byte[] {2, 3}));
    }

    @Test
    void bitAndByteManipulation() {
        assertEquals((byte) 0xF0, ByteUtils.complementByte((byte) 0x0F));
        // The bit string starts with the most significant bit.
        assertEquals("10000101", ByteUtils.byteToBitString((byte) 0x85));
        // Bit 63 is the sign bit of a long.
        long bits = ByteUtils.setBit(0L, 63);
        assertTrue(ByteUtils.isBitSet(bits, 63));
        assertTrue(ByteUtils.isBitCleared(ByteUtils.clearBit(bits, 63), 63));
        // The first argument becomes the lowest byte.
        assertEquals(0x04030201, ByteUtils.pack4BytesIntoInt(1, 2, 3, 4));
        // Index 3 selects the top byte, returned unsigned as 254 rather than -2.
        assertEquals(0xFE, ByteUtils.unpackUnsignedByteFromInt(0xFE000000, 3));
        assertEquals(0b01, ByteUtils.swapBits(0b10, 0, 1));
        // Moving bit 0 into bit 31 sets the int's sign bit.
        assertEquals(0x80000000, ByteUtils.swapBits(1, 0, 31));
    }
}
