/*
 * Covers UnsafeUtils off-heap memory access: allocation, zeroing, big-endian and native reads and
 * writes, bitwise updates, copies to and from heap arrays, and reallocation. It also checks
 * conversion between primitive arrays and native-order byte arrays. The off-heap block is freed in
 * a finally block so a failed assertion does not leak it.
 */
package hu.lorrevan.utils.unsafe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class UnsafeUtilsTest {

    @Test
    void rawMemoryRoundTrips() {
        long address = UnsafeUtils.allocateMemory(16);
        try {
            // Zeroing matters because the heap copy below reads bytes 6 and 7, which are otherwise
            // never written.
            UnsafeUtils.setMemory(address, 16, (byte) 0);
            // In big-endian order the most significant byte comes first, so the byte at the base
            // address is 1 on any host.
            UnsafeUtils.putIntBigEndian(address, 0x01020304);
            assertEquals(1, UnsafeUtils.getByte(address));
            assertEquals(0x01020304, UnsafeUtils.getIntBigEndian(address));
            UnsafeUtils.putLongBigEndian(address + 8, -2L);
            assertEquals(-2L, UnsafeUtils.getLongBigEndian(address + 8));
            UnsafeUtils.putShortBigEndian(address + 4, (short) 0x0506);
            assertEquals(0x0506, UnsafeUtils.getShortBigEndian(address + 4));
            // The bitwise operations act on the native int. On a little-endian host that reads
            // 0x04030201; OR gives 0xF4030201, and the AND then leaves 0xF0000001.
            UnsafeUtils.or(address, 0xF0000000);
            UnsafeUtils.and(address, 0xF00000FF);
            assertEquals(0xF0000001, UnsafeUtils.getInt(address));
            byte[] heap = new byte[4];
            UnsafeUtils.copyToHeap(address + 4, heap, 4);
            // Bytes 4 and 5 hold the big-endian short 0x0506; bytes 6 and 7 are still zero.
            assertArrayEquals(new byte[] {5, 6, 0, 0}, heap);
            UnsafeUtils.copyFromHeap(new byte[] {9, 9}, address, 2);
            assertEquals(9, UnsafeUtils.getByte(address + 1));
            UnsafeUtils.putDouble(address, 1.5);
            assertEquals(1.5, UnsafeUtils.getDouble(address));
            // The new address is stored back so finally frees the block that is live now. The
            // first 8 bytes must survive the move.
            address = UnsafeUtils.reallocateMemory(address, 32);
            assertEquals(1.5, UnsafeUtils.getDouble(address));
        } finally {
            UnsafeUtils.freeMemory(address);
        }
    }

    @Test
    void primitiveArraysAsBytesInNativeOrder() {
        int[] ints = {0x01020304, -1};
        byte[] bytes = UnsafeUtils.primitiveArrayToByteArray(ints);
        assertEquals(ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getInt(0), 0x01020304);
        int[] back = new int[2];
        UnsafeUtils.byteArrayToPrimitiveArray(bytes, back);
        assertArrayEquals(ints, back);
        // Only primitive arrays are accepted; an array of objects is rejected.
        assertThrows(IllegalArgumentException.class, () -> UnsafeUtils.primitiveArrayToByteArray(new String[0]));
        UnsafeUtils.clean(ByteBuffer.allocateDirect(8));
    }
}
