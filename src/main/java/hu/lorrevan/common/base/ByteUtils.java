package hu.lorrevan.common.base;

import com.google.common.primitives.Bytes;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Shorts;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;

public final class ByteUtils {

  /**
   * Plain get/set through these views accepts any offset, aligned or not, and throws
   * IndexOutOfBoundsException when offset plus the value size runs past the array.
   */
  private static final VarHandle SHORT_BE = MethodHandles
    .byteArrayViewVarHandle(short[].class, ByteOrder.BIG_ENDIAN);

  private static final VarHandle SHORT_LE = MethodHandles
    .byteArrayViewVarHandle(short[].class, ByteOrder.LITTLE_ENDIAN);

  private static final VarHandle INT_BE = MethodHandles
    .byteArrayViewVarHandle(int[].class, ByteOrder.BIG_ENDIAN);

  private static final VarHandle INT_LE = MethodHandles
    .byteArrayViewVarHandle(int[].class, ByteOrder.LITTLE_ENDIAN);

  private static final VarHandle LONG_BE = MethodHandles
    .byteArrayViewVarHandle(long[].class, ByteOrder.BIG_ENDIAN);

  private static final VarHandle LONG_LE = MethodHandles
    .byteArrayViewVarHandle(long[].class, ByteOrder.LITTLE_ENDIAN);

  private ByteUtils() {
  }

  public static int unsigned4BytesToInt(byte[] buf, boolean bigEndian){
    return unsigned4BytesToInt(buf, 0, bigEndian);
  }

  public static int unsigned2BytesToInt(byte[] buf, int offset, boolean bigEndian){
    // The short is read signed and then widened without sign, so the result is always 0..65535,
    // e.g. big-endian bytes 0xFF 0xFE give 65534.
    return Short.toUnsignedInt((short) (bigEndian ? SHORT_BE : SHORT_LE).get(buf, offset));
  }

  public static int unsigned4BytesToInt(byte[] buf, int offset, boolean bigEndian){
    // The 32-bit pattern is returned as is, so a most significant byte of 0x80 or more gives a
    // negative int.
    return (int) (bigEndian ? INT_BE : INT_LE).get(buf, offset);
  }

  /**
   * @return if the highest bit is set, it will result in a negative value.
   */
  public static long unsigned8BytesToLong(byte[] buf, boolean bigEndian){
    return unsigned8BytesToLong(buf, 0, bigEndian);
  }

  /**
   * @return if the highest bit is set, it will result in a negative value.
   */
  public static long unsigned8BytesToLong(byte[] buf, int offset, boolean bigEndian){
    return (long) (bigEndian ? LONG_BE : LONG_LE).get(buf, offset);
  }

  /**
   * Works for any length, but only the last four bytes in significance order survive the shifts;
   * an empty array gives 0. Example: {0x01, 0x02} gives 258 big-endian and 513 little-endian.
   */
  public static int unsignedBytesToInt(byte[] buf, boolean bigEndian){
    int returnValue = 0;
    if (bigEndian){
      for (int i = 0; i < buf.length; i++) {
        returnValue <<= 8; // shift left in each step
        returnValue += Byte.toUnsignedInt(buf[i]);
      }
    } else {
      for (int i = buf.length-1; i >= 0; i--) {
        returnValue <<= 8; // shift left in each step
        returnValue += Byte.toUnsignedInt(buf[i]);
      }
    }
    return returnValue;
  }

  public static byte[] intTo4Bytes(int integer){
    // Defaults to little-endian order.
    return intTo4Bytes(integer, false);
  }

  /**
   * @param integer the 4 byte integer value to convert
   * @param bigEndian indicates the endianess of the target buffer
   * @return returns 4 bytes of an integer in the proper order
   */
  public static byte[] intTo4Bytes(int integer, boolean bigEndian){
    // Ints.toByteArray always writes big-endian, so reversing first yields little-endian, e.g.
    // 0x01020304 becomes {04, 03, 02, 01}.
    if (!bigEndian) {
      integer = Integer.reverseBytes(integer);
    }
    return Ints.toByteArray(integer);
  }

  public static void intTo4Bytes(int value, byte[] buf, int offset, boolean bigEndian) {
    (bigEndian ? INT_BE : INT_LE).set(buf, offset, value);
  }

  public static byte[] shortTo2Bytes(short shortValue, boolean bigEndian){
    if (!bigEndian) {
      shortValue = Short.reverseBytes(shortValue);
    }
    return Shorts.toByteArray(shortValue);
  }

  public static int unsigned2BytesToInt(byte[] buf, boolean bigEndian){
    return unsigned2BytesToInt(buf, 0, bigEndian);
  }

  public static int unsigned2BytesToInt(byte upper, byte lower){
    return Byte.toUnsignedInt(upper)<<8 | Byte.toUnsignedInt(lower);
  }

  public static byte complementByte(byte b){
    // Same as a bitwise NOT of the byte, e.g. 0x0F becomes 0xF0.
    return (byte)(0xFF ^ (b & 0xFF));
  }

  public static byte[] appendArrays(byte[] a, byte[] b){
    return Bytes.concat(a, b);
  }

  public static boolean maskedValue(byte b, int mask){
    // The byte is sign-extended to int, so for a negative byte any mask bits above bit 7 also
    // match.
    return ((b)&(mask))!=0;
  }

  public static String byteToBitString(byte b) {
    // Most significant bit first, e.g. 5 gives "00000101".
    String ret = maskedValue(b, 128) ? "1" : "0";
    ret += maskedValue(b, 64) ? "1" : "0";
    ret += maskedValue(b, 32) ? "1" : "0";
    ret += maskedValue(b, 16) ? "1" : "0";
    ret += maskedValue(b, 8) ? "1" : "0";
    ret += maskedValue(b, 4) ? "1" : "0";
    ret += maskedValue(b, 2) ? "1" : "0";
    ret += maskedValue(b, 1) ? "1" : "0";

    return ret;
  }

  public static long setBit(long l, int bitIndex){
    // Shift binds tighter than OR; Java uses only the low 6 bits of bitIndex, so 64 acts like 0.
    return l | 1L << bitIndex;
  }

  public static long clearBit(long l,int bitIndex){
    return l & (~(1L << bitIndex));
  }

  public static boolean isBitSet(long l, int bitIndex){
    return (l & 1L << bitIndex) != 0L;
  }

  public static boolean isBitCleared(long l, int bitIndex){
    return !isBitSet(l, bitIndex);
  }

  public static int pack4BytesIntoInt(int b0, int b1, int b2, int b3) {
    // b0 is the lowest byte, e.g. (1, 2, 3, 4) gives 0x04030201. Arguments are not masked, so
    // values outside 0..255 spill into the neighbouring bytes.
    return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
  }

  public static int unpackUnsignedByteFromInt(int i, int pos) {
    // pos 0 is the lowest byte; the mask discards sign bits pulled in by the arithmetic shift.
    return (i >> (pos * 8)) & 0xFF;
  }

  /**
   * Swaps the bits of parameter number at position1 with position2
   * @param number number of the 32 bits to work with
   * @param position1 first bit to swap, beginning from the right
   * @param position2 second bit to swap, beginning from the right
   * @return the swapped number
   * @see #swapBits(long, int, int)
   */
  public static int swapBits(int number, int position1, int position2) {
    return (int) swapBits((long) number, position1, position2);
  }

  /**
   * Swaps the bits of parameter number at position1 with position2
   * @param number number of the 64 bits to work with
   * @param position1 first bit to swap, beginning from the right
   * @param position2 second bit to swap, beginning from the right
   * @return the swapped number
   */
  public static long swapBits(long number, int position1, int position2) {
    // xor is 1 only when the two bits differ; flipping both then swaps them, e.g. 0b10 with
    // positions 0 and 1 gives 0b01. Equal bits or equal positions leave the number unchanged.
    long xor = ((number >> position1) ^ (number >> position2)) & 1;
    return (number ^ (xor << position1)) ^ (xor << position2);
  }

 }
