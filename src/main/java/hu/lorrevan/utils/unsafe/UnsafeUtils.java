/*
 * Wraps sun.misc.Unsafe in static helpers that turn primitive arrays into raw bytes and back, read
 * and write primitives at absolute off-heap addresses or at byte offsets inside heap objects, and
 * manage off-heap memory blocks. One Unsafe instance, obtained in the static initializer, is
 * shared by every method. No method here checks bounds, addresses or alignment. Offsets into
 * arrays are byte offsets that already include the array base offset. Multi-byte values use native
 * byte order except in the BigEndian variants, which swap bytes.
 */
package hu.lorrevan.utils.unsafe;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

import sun.misc.Unsafe;

/** Facilitates usage of different unsafe operations like copying memory or manipulating raw bytes. */
public class UnsafeUtils implements UnsafeConstants {
	
	private static final Unsafe unsafe;
	
	static {
		
		try {
			// The singleton is read from Unsafe's private static field. Any failure is rethrown
			// unchecked, which aborts class initialization, and later uses of this class then fail
			// with NoClassDefFoundError.
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			unsafe = (Unsafe) field.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static void copyMemory(Object src, long srcOffset, Object dst, long dstOffset, long sizeInBytes) {
		unsafe.copyMemory(src, srcOffset, dst, dstOffset, sizeInBytes);
	}
	
	/**
	 * The byte count is the element count times the element size. For example, an int[3] gives 3 *
	 * 4 = 12 bytes, copied in native order into a new array.
	 */
	private static byte[] toByteArray(Object src, long srcOffset, int elementSizeInBytes) {
		int length = Array.getLength(src);
		int sizeInBytes = length * elementSizeInBytes;
		byte[] output = new byte[sizeInBytes];
		copyMemory(src, srcOffset, output, ARRAY_BYTE_BASE_OFFSET, sizeInBytes);
		return output;
	}
	
	/**
	 * Maps the supported primitive array types to their base offsets. byte[] is included because
	 * it can be a copy target, while Object arrays and non-arrays throw.
	 */
	private static long getArrayBaseOffset(@Nonnull Object array) {
		
		return switch (array) {
			case byte[] byteArray -> ARRAY_BYTE_BASE_OFFSET;
			case boolean[] booleanArray -> ARRAY_BOOLEAN_BASE_OFFSET;
			case short[] shortArray -> ARRAY_SHORT_BASE_OFFSET;
			case char[] charArray -> ARRAY_CHAR_BASE_OFFSET;
			case int[] intArray -> ARRAY_INT_BASE_OFFSET;
			case long[] longArray -> ARRAY_LONG_BASE_OFFSET;
			case float[] floatArray -> ARRAY_FLOAT_BASE_OFFSET;
			case double[] doubleArray -> ARRAY_DOUBLE_BASE_OFFSET;
			default -> throw new IllegalArgumentException("Unsupported array component type: " + array.getClass().getComponentType());
		};
	}
	
	public static byte[] primitiveArrayToByteArray(@Nonnull Object array) {

		return switch (array) {
			// A byte[] is returned as the very same array, not a copy, so writes to the result
			// change the input.
			case byte[] bytes -> bytes;
			case boolean[] booleanArray -> toByteArray(array, ARRAY_BOOLEAN_BASE_OFFSET, 1);
			case short[] shortArray -> toByteArray(array, ARRAY_SHORT_BASE_OFFSET, 2);
			case char[] charArray -> toByteArray(array, ARRAY_CHAR_BASE_OFFSET, 2);
			case int[] intArray -> toByteArray(array, ARRAY_INT_BASE_OFFSET, 4);
			case long[] longArray -> toByteArray(array, ARRAY_LONG_BASE_OFFSET, 8);
			case float[] floatArray -> toByteArray(array, ARRAY_FLOAT_BASE_OFFSET, 4);
			case double[] doubleArray -> toByteArray(array, ARRAY_DOUBLE_BASE_OFFSET, 8);
			default -> throw new IllegalArgumentException("Unsupported array component type: " + array.getClass().getComponentType());
		};
	}
	
	/**
	 * Copies byteArray.length bytes into output starting at its first element, so output must hold
	 * at least that many bytes. For example, 8 bytes fill an int[2] exactly, while 6 bytes fill
	 * the first element and half of the second.
	 */
	public static void byteArrayToPrimitiveArray(@Nonnull byte[] byteArray, @Nonnull Object output) {
		copyMemory(byteArray, ARRAY_BYTE_BASE_OFFSET, output, getArrayBaseOffset(output), byteArray.length);
	}
	
	public static void putByte(long address, byte value) {
		unsafe.putByte(address, value);
	}
	
	public static void putByte(Object object, long offset, byte value) {
		unsafe.putByte(object, offset, value);
	}
	
	public static void putShort(long address, short value) {
		unsafe.putShort(address, value);
	}
	
	public static void putShortBigEndian(long address, short value) {
		// Short.reverseBytes always swaps the bytes, and the store then uses native order, so the
		// result is big-endian on little-endian hardware.
		putShort(address, Short.reverseBytes(value));
	}
	
	public static void putShortBigEndian(Object object, long offset, short value) {
		unsafe.putShort(object, offset, Short.reverseBytes(value));
	}
	
	public static void putInt(long address, int value) {
		unsafe.putInt(address, value);
	}
	
	public static void putIntBigEndian(long address, int value) {
		// For example, 0x01020304 reversed is 0x04030201, which a little-endian store writes as
		// the bytes 01 02 03 04.
		putInt(address, Integer.reverseBytes(value));
	}
	
	public static void putIntBigEndian(Object object, long offset, int value) {
		unsafe.putInt(object, offset, Integer.reverseBytes(value));
	}
	
	public static void putLong(long address, long value) {
		unsafe.putLong(address, value);
	}
	
	public static void putLongBigEndian(long address, long value) {
		putLong(address, Long.reverseBytes(value));
	}
	
	public static void putLongBigEndian(Object object, long offset, long value) {
		unsafe.putLong(object, offset, Long.reverseBytes(value));
	}
	
	public static void putFloat(long address, float value) {
		unsafe.putFloat(address, value);
	}
	
	public static void putDouble(long address, double value) {
		unsafe.putDouble(address, value);
	}
	
	public static byte getByte(long address) {
		return unsafe.getByte(address);
	}
	
	public static byte getByte(Object object, long offset) {
		return unsafe.getByte(object, offset);
	}
	
	public static short getShort(long address) {
		return unsafe.getShort(address);
	}
	
	public static short getShortBigEndian(long address) {
		return Short.reverseBytes(getShort(address));
	}
	
	public static short getShortBigEndian(Object object, long offset) {
		return Short.reverseBytes(unsafe.getShort(object, offset));
	}
	
	public static int getInt(long address) {
		return unsafe.getInt(address);
	}
	
	public static int getIntBigEndian(long address) {
		return Integer.reverseBytes(getInt(address));
	}
	
	public static int getIntBigEndian(Object object, long offset) {
		return Integer.reverseBytes(unsafe.getInt(object, offset));
	}
	
	public static long getLong(long address) {
		return unsafe.getLong(address);
	}
	
	public static long getLongBigEndian(long address) {
		return Long.reverseBytes(getLong(address));
	}
	
	public static long getLongBigEndian(Object object, long offset) {
		return Long.reverseBytes(unsafe.getLong(object, offset));
	}
	
	public static float getFloat(long address) {
		return unsafe.getFloat(address);
	}
	
	public static double getDouble(long address) {
		return unsafe.getDouble(address);
	}
	
	public static void copyFromHeap(byte[] array, long address, long bytes) {
		// Copies from the start of the heap array (object plus base offset) to an absolute
		// address, where the null object means the offset is a raw address.
		unsafe.copyMemory(array, ARRAY_BYTE_BASE_OFFSET, null, address, bytes);
	}
	
	public static void copyToHeap(long address, byte[] array, long bytes) {
		// This is the reverse of copyFromHeap: it copies from the raw address into the array from
		// its first element, and the array must hold at least bytes elements.
		unsafe.copyMemory(null, address, array, ARRAY_BYTE_BASE_OFFSET, bytes);
	}
	
	public static void setMemory(long baseAddress, long bytes, byte value) {
		unsafe.setMemory(baseAddress, bytes, value);
	}
	
	public static long allocateMemory(long bytes) {
		// The returned block's contents are not initialized, and it stays allocated until
		// freeMemory is called with this address.
		return unsafe.allocateMemory(bytes);
	}
	
	public static void freeMemory(long address) {
		unsafe.freeMemory(address);
	}
	
	public static long reallocateMemory(long address, long bytes) {
		// The block may move, so only the returned address is valid afterwards; the old one must
		// not be used again.
		return unsafe.reallocateMemory(address, bytes);
	}
	
	/**
	 * offset is a byte offset from the array object's start, so element i sits at
	 * ARRAY_INT_BASE_OFFSET + 4 * i.
	 */
	public static int getInt(int[] array, long offset) {
		return unsafe.getInt(array, offset);
	}
	
	public static void putInt(int[] array, long offset, int value) {
		unsafe.putInt(array, offset, value);
	}
	
	public static long getLong(int[] array, long offset) {
		// Reads eight bytes, so it spans two adjacent int elements starting at the byte offset.
		return unsafe.getLong(array, offset);
	}
	
	public static void and(long address, int value) {
		// Reads the int, combines it and writes it back as two separate accesses. For example,
		// 0xFF0F & 0x00FF stores 0x000F.
		putInt(address, getInt(address) & value);
	}
	
	public static void or(long address, int value) {
		putInt(address, getInt(address) | value);
	}
	
	public static void clean(ByteBuffer byteBuffer) {
		
		// invokeCleaner rejects non-direct buffers, so a heap buffer is simply ignored. Calling
		// this frees the native memory, and the buffer must not be used afterwards.
		if (!byteBuffer.isDirect()) return;
		
		unsafe.invokeCleaner(byteBuffer);
	}
}
