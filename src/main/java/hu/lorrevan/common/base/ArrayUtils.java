package hu.lorrevan.common.base;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import hu.lorrevan.common.io.UnsafeByteArrayOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.IntConsumer;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class ArrayUtils {
	private static final Random random = new Random();

	/**
	 * The range [fromIndex, toIndex) must be sorted ascending, and bounds are not checked. Returns
	 * the index of the key, or -(insertion point + 1). For example, searching 2.0 in {1.0, 3.0}
	 * gives -2.
	 */
	public static int binarySearch(double[] a, int fromIndex, int toIndex, double key) {
		int low = fromIndex;
		int high = toIndex - 1;

		while (low <= high) {
			// Because + binds tighter than >>>, this is (low + high) >>> 1. The unsigned shift
			// keeps the midpoint correct even when the sum overflows int.
			int mid = low + high >>> 1;
			double midVal = a[mid];
			int cmp;
			if (midVal < key) {
				cmp = -1;
			} else if (midVal > key) {
				cmp = 1;
			} else {
				// Neither less nor greater means equal, NaN, or 0.0 against -0.0. Bit comparison
				// puts -0.0 before 0.0 and NaN after everything, which matches the order of
				// Arrays.sort.
				long midBits = Double.doubleToLongBits(midVal);
				long keyBits = Double.doubleToLongBits(key);
				cmp = (midBits == keyBits ? 0 : (midBits < keyBits ? -1 : 1));
			}

			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp <= 0) {
				return mid;
			} else {
				high = mid - 1;
			}
		}

		return -(low + 1);
	}

	/**
	 * Same contract and the same NaN and -0.0 ordering as the double version.
	 */
	public static int binarySearch(float[] a, int fromIndex, int toIndex, float key) {
		int low = fromIndex;
		int high = toIndex - 1;

		while (low <= high) {
			int mid = low + high >>> 1;
			float midVal = a[mid];
			int cmp;
			if (midVal < key) {
				cmp = -1;
			} else if (midVal > key) {
				cmp = 1;
			} else {
				int midBits = Float.floatToIntBits(midVal);
				int keyBits = Float.floatToIntBits(key);
				cmp = (midBits == keyBits ? 0 : (midBits < keyBits ? -1 : 1));
			}

			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp <= 0) {
				return mid;
			} else {
				high = mid - 1;
			}
		}

		return -(low + 1);
	}

	public static int binarySearch(long[] a, int fromIndex, int toIndex, long key) {
		int low = fromIndex;
		int high = toIndex - 1;

		while (low <= high) {
			int mid = low + high >>> 1;
			long midVal = a[mid];
			if (midVal < key) {
				low = mid + 1;
			} else if (midVal <= key) {
				return mid;
			} else {
				high = mid - 1;
			}
		}

		return -(low + 1);
	}

	public static boolean containsOrdered(long[] a, long key) {
		return containsOrdered(a, 0, a.length, key);
	}

	/**
	 * Same search as binarySearch, but answers only whether the key is present. The range must be
	 * sorted.
	 */
	public static boolean containsOrdered(long[] a, int fromIndex, int toIndex, long key) {
		int low = fromIndex;
		int high = toIndex - 1;

		while (low <= high) {
			int mid = low + high >>> 1;
			long midVal = a[mid];
			if (midVal < key) {
				low = mid + 1;
			} else if (midVal <= key) {
				return true;
			} else {
				high = mid - 1;
			}
		}

		return false;
	}

	public static int binarySearch(int[] a, int fromIndex, int toIndex, int key) {
		int low = fromIndex;
		int high = toIndex - 1;

		while (low <= high) {
			int mid = low + high >>> 1;
			int midVal = a[mid];
			if (midVal < key) {
				low = mid + 1;
			} else if (midVal <= key) {
				return mid;
			} else {
				high = mid - 1;
			}
		}

		return -(low + 1);
	}

	/**
	 * Every element in the range must be Comparable to the key. A null element fails at compareTo.
	 */
	public static int binarySearch(Object[] a, int fromIndex, int toIndex, Object key) {
		int low = fromIndex;
		int high = toIndex - 1;

		while (low <= high) {
			int mid = low + high >>> 1;
			@SuppressWarnings("unchecked")
			Comparable<Object> midVal = (Comparable<Object>) a[mid];
			int cmp = midVal.compareTo(key);
			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp <= 0) {
				return mid;
			} else {
				high = mid - 1;
			}
		}

		return -(low + 1);
	}

	public static boolean contains(int[] array, int key) {
		return array != null && Ints.contains(array, key);
	}

    public static boolean containsSubString(String[] array, String key) {
        // A null array gives false. A null element or a null key throws, and an empty key matches
        // any element.
        if(array == null) return false;

        for(String i : array) {
            if(i.contains(key)){
                return true;
            }
        }

        return false;
    }

	/**
	 * Converts a byte into its hexadecimal string representation of two hexadecimal digits.
	 *
	 * @param raw the byte
	 * @return the hexadecimal string representation
	 */
	@Nonnull
	public static String toHexString(byte raw) {
		return HexFormat.of().toHexDigits(raw);
	}

	/**
	 * Converts a byte-array into a hexadecimal string representation where each byte is presented by two hexadecimal digits.
	 *
	 * @param raw the byte array
	 * @return the hexadecimal string representation
	 */
	@Nonnull
	public static String toHexString(@Nonnull byte[] raw) {
		return HexFormat.of().formatHex(raw);
	}

	/**
	 * Converts a byte-array into a hexadecimal string representation where each byte is presented by two hexadecimal digits.
	 *
	 * @param d the byte array
	 * @param start start index
	 * @param num number of elements to convert
	 * @return the hexadecimal string representation
	 */
	@Nonnull
	public static String toHexString(@Nonnull byte[] d, int start, int num) {
		// num is a count, so the exclusive end index is start + num.
		return HexFormat.of().formatHex(d, start, start + num);
	}

	/**
	 * Converts a byte-array into a hexadecimal string representation where each byte is presented by two hexadecimal digits followed by a separator except after the last byte.
	 *
	 * @param raw the byte array
	 * @param separator to separate hex-encoded bytes from each other
	 * @return the hexadecimal string representation
	 */
	@Nonnull
	public static String toHexString(byte[] raw, char separator) {
		// The separator appears only between bytes, never at the ends.
		return HexFormat.ofDelimiter(String.valueOf(separator)).formatHex(raw);
	}

	/**
	 * Converts a hex char to int.
	 *
	 * @param ch hex char
	 * @return int value, or -1 if the char is not a hex digit
	 */
	public static int fromHex(char ch) {
		return switch (ch) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':{
				yield ch - '0';
			}

			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':{
				yield ch - 'a' + 10;
			}

			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':{
				yield ch - 'A' + 10;
			}

			default: {
				yield -1;
			}
		};
	}

	/**
	 * Converts a hex string to bytes. Chars that are not hex digits are skipped; a single hex digit that is followed by
	 * such a char or ends the string becomes a byte of its own.
	 *
	 * @param hexString the hex string to convert to byte array
	 * @return the byte array derived from the hex string
	 */
	@Nonnull
	public static byte[] fromHexString(@Nonnull CharSequence hexString) {
		Preconditions2.checkNotNullWithDefaultMessage(hexString, "hexString");
		// Worked example: "a1:b" gives {0xA1, 0x0B} and "abc" gives {0xAB, 0x0C}. Pairs always
		// start at the next hex digit after a skipped char.
		try (UnsafeByteArrayOutputStream baos = new UnsafeByteArrayOutputStream(hexString.length() / 2)) {
			int l = hexString.length();
			int b = -1;
			for (int i = 0; i < l; i++) {
				int n = fromHex(hexString.charAt(i));
				if (n != -1) {
					b = n;
					// Consumes the second digit here; the loop's own i++ then moves past it.
					if (++i >= l)
						break;
					n = fromHex(hexString.charAt(i));
					if (n == -1) {
						baos.write(b);
						b = -1;// reset b to use it also as the "hit indicator"
					} else {
						baos.write(b << 4 | n);
						b = -1;
					}
				}
			}
			// A lone hex digit at the end becomes its own byte.
			if (b != -1)
				baos.write(b);
			return baos.toByteArray();
		}
	}

	/**
	 * Creates a hex string separated by a character from a byte array range.
	 *
	 * @param d the array
	 * @param start the first index of the range to convert
	 * @param num the number of values to convert
	 * @param separator to separate hex-encoded bytes from each other
	 * @return the hex string
	 */
	@Nonnull
	public static String toHexString(byte[] d, int start, int num, char separator) {
		return HexFormat.ofDelimiter(String.valueOf(separator)).formatHex(d, start, start + num);
	}

	/**
	 * Compares two objects for equality. 'almost equality' is used for operands of type float, double, float[] and double[].
	 *
	 * @param o1 the first operand
	 * @param o2 the second operand
	 * @param epsilonEquals the epsilon for float, double, float[] and double[].
	 * @return true if the operands are equal
	 */
	public static boolean objectAlmostEquals(Object o1, Object o2, double epsilonEquals) {
		if (o1 == o2)
			return true;
		if (o1 == null || o2 == null) {
			return false;
		}

		if (o1 instanceof boolean[] booleans1 && o2 instanceof boolean[] booleans2) {
			return Arrays.equals(booleans1, booleans2);
		} else if (o1 instanceof int[] ints1 && o2 instanceof int[] ints2) {
			return Arrays.equals(ints1, ints2);
		} else if (o1 instanceof long[] longs1 && o2 instanceof long[] longs2) {
			return Arrays.equals(longs1, longs2);
		} else if (o1 instanceof byte[] bytes1 && o2 instanceof byte[] bytes2) {
			return Arrays.equals(bytes1, bytes2);
		} else if (o1 instanceof float[] floats1 && o2 instanceof float[] floats2) {
			// An epsilon of 0 means exact comparison via Arrays.equals.
			if (epsilonEquals == 0) {
				return Arrays.equals(floats1, floats2);
			}
			int length = floats1.length;
			if (length != floats2.length) {
				return false;
			}
			for (int i = 0; i < length; i++) {
				// The difference must be strictly below epsilon. With epsilon 0.1, 1.0 and 1.05
				// are equal, while a difference of exactly 0.1 is not.
				if (Math.abs(floats1[i] - floats2[i]) >= epsilonEquals) {
					return false;
				}
			}
			return true;
		} else if (o1 instanceof double[] doubles1 && o2 instanceof double[] doubles2) {
			if (epsilonEquals == 0) {
				return Arrays.equals(doubles1, doubles2);
			}
			int length = doubles1.length;
			if (length != doubles2.length) {
				return false;
			}
			for (int i = 0; i < length; i++) {
				if (Math.abs(doubles1[i] - doubles2[i]) >= epsilonEquals) {
					return false;
				}
			}
			return true;
		} else if (o1 instanceof short[] shorts1 && o2 instanceof short[] shorts2) {
			return Arrays.equals(shorts1, shorts2);
		} else if (o1 instanceof char[] chars1 && o2 instanceof char[] chars2) {
			return Arrays.equals(chars1, chars2);
		} else if (o1 instanceof Object[] objects1 && o2 instanceof Object[] objects2) {
			// With epsilon 0, nested arrays are compared by reference. With a nonzero epsilon they
			// are compared recursively.
			if (epsilonEquals == 0) {
				return Arrays.equals(objects1, objects2);
			}
			int length = objects1.length;
			if (length != objects2.length) {
				return false;
			}
			for (int i = 0; i < length; i++) {
				if (!objectAlmostEquals(objects1[i], objects2[i], epsilonEquals)) {
					return false;
				}
			}
			return true;
		} else if ((o1 instanceof Float && o2 instanceof Float) || (o1 instanceof Double && o2 instanceof Double)) {
			// Equal values count as equal even with an epsilon of 0, as in the array branches.
			return o1.equals(o2) || Math.abs(((Number) o1).doubleValue() - ((Number) o2).doubleValue()) < epsilonEquals;
		} else {
			return o1.equals(o2);
		}
	}

	public static String toStringOrNull(int[] array, char separator) {
		if (array == null) {
			return null;
		}
		return toString(array, separator);
	}

	public static String toString(int[] array, char separator) {
		StringBuilder sb = new StringBuilder();
		for (int i : array) {
			// Every number appends at least one char, so a non-empty builder means a value was
			// already written. An empty array gives "".
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(i);
		}
		return sb.toString();
	}

	public static String toString(byte[] array, char separator) {
		StringBuilder stringBuilder = new StringBuilder();
		for (byte i: array) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(separator);
			}
			// Bytes print unsigned, so -1 prints as 255.
			stringBuilder.append(Byte.toUnsignedInt(i));
		}
		return stringBuilder.toString();
	}

	public static String toString(long[] array, char separator) {
		StringBuilder sb = new StringBuilder();
		for (long l : array) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(l);
		}
		return sb.toString();
	}

	public static String toStringOrNull(byte[][] array, char separator) {
		if (array == null) {
			return null;
		}
		return toString(array, separator);
	}

	public static String toString(byte[][] array, char separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			// Each inner array is written as hex with no delimiter inside it.
			sb.append(toHexString(array[i]));
			if (i < array.length - 1) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	public static int[] parseIntArray(String s, char separator) {
		// Adjacent separators yield no empty entry, so "1,,2" parses as {1, 2}.
		String[] parts = StringUtils.split(s, separator);
		return Collections3.intArrayOf(parts, Integer::parseInt);
	}

	public static long[] parseLongArray(String s, char separator) {
		String[] parts = StringUtils.split(s, separator);
		return Collections3.longArrayOf(parts, Long::parseLong);
	}

	public static byte[][] parseByteArrays(String s, String separator) {
		// Every char of separator is a delimiter and empty tokens are skipped. Each token is
		// decoded by fromHexString.
		StringTokenizer st = new StringTokenizer(s, separator);
		List<byte[]> list = new ArrayList<>(st.countTokens());
		while (st.hasMoreTokens()) {
			list.add(fromHexString(st.nextToken()));
		}
		return list.toArray(new byte[0][]);
	}

	/**
	 * Replaces nulls in the given array itself and returns that same array. A null input gives a
	 * new empty array.
	 */
	public static String[] nullToEmpty(String[] input) {
		if (input == null) {
			return new String[0];
		}
		for (int i = 0; i < input.length; i++) {
			input[i] = Strings.nullToEmpty(input[i]);
		}
		return input;
	}

	public static <T> List<T> toTypedList(Object inputArray, Class<T> typeClazz) {
		if (inputArray == null) {
			return new ArrayList<>();
		}
		// Arrays of primitives are rejected because they are not Object[].
		Preconditions.checkArgument(inputArray instanceof Object[], "inputArray should be Object[], currently: %s", inputArray);
		Object[] inputValues = (Object[]) inputArray;

		List<T> result = new ArrayList<>(inputValues.length);
		// Lets the message be formatted only if a check fails.
		Object lazyArrayToString = lazyArrayToString(inputValues);
		for (Object value: inputValues) {
			Preconditions.checkNotNull(value, "inputArray must not contain null values: %s", lazyArrayToString);
			Preconditions.checkArgument(typeClazz.isInstance(value), "Cannot cast '%s' (%s) to %s", value, value.getClass(), typeClazz);
			result.add((T) value);
		}
		return result;

	}

	public static Set<Integer> intArrayToSet(int[] array) {
		if(array == null) {
			return  new HashSet<>();
		}
		Set<Integer> set = HashSet.newHashSet(array.length);
		for (int i : array) {
			set.add(i);
		}
		return set;
	}

	public static Object[] concat(Object firstElement, Object[] others) {
		// A null others yields just the leading elements.
		return org.apache.commons.lang3.ArrayUtils.addAll(new Object[]{firstElement}, others);
	}

	public static Object[] concat(Object firstElement, Object secondElement, Object[] others) {
		return org.apache.commons.lang3.ArrayUtils.addAll(new Object[]{firstElement, secondElement}, others);
	}

	/**
	 * Instead of writing <code>new String[]{"x", "y", "z"}</code> , <br/>
	 * You can use <code>arrayOf("x", "y", "z")</code> for readability.
	 *
	 * @param elements to embed into an array
	 * @param <T> type
	 * @return the given values in an array.
	 */
	@SafeVarargs
	public static <T> T[] arrayOf(T... elements) {
		// Returns the varargs array itself, without copying.
		return elements;
	}

	/**
	 * @return the last element of the array
	 * @throws ArrayIndexOutOfBoundsException if the array is empty
	 */
	public static int last(int[] array) {
		return array[array.length - 1];
	}

	/**
	 * @return the last element of the array
	 * @throws ArrayIndexOutOfBoundsException if the array is empty
	 */
	public static long last(long[] array) {
		return array[array.length - 1];
	}

	/**
	 * @return the last element of the array
	 * @throws ArrayIndexOutOfBoundsException if the array is empty
	 */
	public static <T> T last(T[] array) {
		return array[array.length - 1];
	}

	/**
	 * Converts a double array to a float array.
	 *
	 * @param array double[] array to convert to float array
	 * @return float[] converted values
	 */
	public static float[] toFloatArray(double[] array) {
		int size = array.length;
		float[] floatArray = new float[size];
		for (int i = 0; i < size; i++) {
			// Narrowing loses precision, and magnitudes beyond float range become infinite.
			floatArray[i] = (float) array[i];
		}
		return floatArray;
	}

	/**
	 * This is a utility method used to simply create a random byte array of the given length.
	 *
	 * @param length the expected length of the byte array
	 * @return the generated byte array
	 */
	public static byte[] createRandomByteArray(int length) {
		// A negative length throws NegativeArraySizeException.
		byte[] array = new byte[length];
		random.nextBytes(array);

		return array;
	}

    /**
	 * Creates an object that calls {@link org.apache.commons.lang3.ArrayUtils#toString(Object)} only when its own
	 * toString() is called, so the array is formatted lazily.
	 */
	public static Object lazyArrayToString(final Object[] array) {
		return new Object() {
			@Override
			public String toString() {
				return org.apache.commons.lang3.ArrayUtils.toString(array);
			}
		};
	}

	public static void forEach(int[] array, IntConsumer consumer) {
		for (int e : array) {
			consumer.accept(e);
		}
	}
}
