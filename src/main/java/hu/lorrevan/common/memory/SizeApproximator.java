/*
 * Estimates memory footprints in bytes. Class instance sizes are measured once with JOL into
 * static constants, and array sizes are computed from the base offsets and index scales supplied
 * by UnsafeConstants, rounded up to 8 bytes. The private backing arrays of String, ArrayList and
 * TDoubleArrayList are read through method handles. Trove collections are sized from their
 * internal arrays. Static initialization order matters: the JOL system property is set in the
 * first static block, before the constants below trigger any layout parsing, and init() exists
 * only to force that initialization early.
 */
package hu.lorrevan.common.memory;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import gnu.trove.impl.hash.TPrimitiveHash;
import gnu.trove.list.array.TDoubleArrayList;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TLongObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import hu.lorrevan.common.reflection.ReflectionUtils;
import hu.lorrevan.sysinfo.SystemInfo;
import hu.lorrevan.utils.unsafe.UnsafeConstants;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.openjdk.jol.info.ClassLayout;
import org.openjdk.jol.info.GraphLayout;

/**
 * Utility methods approximating the memory footprint of objects, arrays and some collections.
 */
@SuppressWarnings("WeakerAccess")
public class SizeApproximator implements UnsafeConstants {
	static {
		// set system property as soon as possible (before GraphLayout class is initialized)
		System.setProperty("jol.magicFieldOffset", "true");
	}

	/**
	 * These handles read private backing fields; the getValue, getElementData and getData helpers
	 * at the end cast their results and wrap any Throwable.
	 */
	private static final MethodHandle jStringValueGetter = ReflectionUtils.obtainFieldGetter(String.class, "value");
	private static final MethodHandle arrayListElementDataGetter = ReflectionUtils.obtainFieldGetter(ArrayList.class, "elementData");
	private static final MethodHandle tDoubleArrayListDataGetter = ReflectionUtils.obtainFieldGetter(TDoubleArrayList.class, "_data");

	/**
	 * These constants are measured once at class initialization, after the JOL property has been
	 * set. SIZE_OF_OBJECT is the deep size of a field-less object, that is, its header plus
	 * padding.
	 */
	public static final long SIZE_OF_OBJECT = deepSizeOf(new Object());
	/**
	 * The list type that Arrays.asList returns is obtained from an empty call so that
	 * isArrayAsList can compare classes by identity.
	 */
	private static final Class<?> ARRAY_AS_LIST_CLASS = Arrays.asList().getClass();
	private static final long SHALLOW_SIZE_STRING = shallowSizeOf(String.class);
	private static final long SHALLOW_SIZE_BITSET = shallowSizeOf(BitSet.class);
	private static final long SHALLOW_SIZE_ARRAYLIST = shallowSizeOf(ArrayList.class);
	private static final long SHALLOW_SIZE_ARRAY_AS_LIST = shallowSizeOf(ARRAY_AS_LIST_CLASS);
	/**
	 * Measured as the whole graph of an empty ImmutableList; sizeOf(Iterable) then adds one
	 * pointer per element.
	 */
	private static final long SHALLOW_SIZE_IMMUTABLELIST = deepSizeOf(ImmutableList.of());
	private static final long SHALLOW_SIZE_TDOUBLEARRAYLIST = shallowSizeOf(TDoubleArrayList.class);
	private static final long SHALLOW_SIZE_TINTHASHSET = shallowSizeOf(TIntHashSet.class);
	private static final long SHALLOW_SIZE_TINTDOUBLEHASHMAP = shallowSizeOf(TIntDoubleHashMap.class);
	private static final long SHALLOW_SIZE_TINTOBJECTHASHMAP = shallowSizeOf(TIntObjectHashMap.class);
	private static final long SHALLOW_SIZE_TLONGOBJECTHASHMAP = shallowSizeOf(TLongObjectHashMap.class);

	// only static hiding class here.
	private SizeApproximator() {
	}

	/**
	 * Forces initialization of this class and prints a message about it onto the console.
	 */
	public static void init() {
		// Calling any static method initializes the class, which runs the property-setting block
		// and all the measurements; the message goes to standard output.
		System.out.println(SizeApproximator.class.getSimpleName() + " initialized");
	}

	/**
	 * Returns the size reported by a {@link SizeApproximable} object, or 0 for null.
	 */
	public static long sizeOf(@Nullable SizeApproximable o) {
		if (o == null) {
			return 0;
		}
		return o.sizeBytes();
	}

	/**
	 * Returns the approximated size of a {@link String} including its backing byte array, or 0 for null.
	 */
	public static long sizeOf(@Nullable String s) {
		if (s == null) {
			return 0;
		}
		// Header plus the padded value array; for example, a value array of 5 bytes with a base
		// offset of 16 gives padTo8Bytes(21) = 24 bytes on top of SHALLOW_SIZE_STRING.
		return SHALLOW_SIZE_STRING + sizeOf(getValue(s));
	}

	public static long sizeOf(@Nullable BitSet bitSet) {
		if (bitSet == null) {
			return 0;
		}
		// BitSet.size() reports the bits of storage in use, so dividing by 8 gives the bytes of
		// its long array; a default BitSet holds 64 bits, which is 8 bytes plus the array header.
		return SHALLOW_SIZE_BITSET + padTo8Bytes(ARRAY_LONG_BASE_OFFSET + bitSet.size() / 8);
	}

	public static long sizeOf(@Nullable Iterable<? extends SizeApproximable> items) {
		if (items == null) {
			return 0;
		}
		long size = 0;
		// Null items count as 0, and an object referenced twice is counted twice.
		for (SizeApproximable item : items) {
			size += sizeOf(item);
		}
		// Container overhead is added only for the recognised list types. The ArrayList case must
		// come before the generic List case, and any other Iterable contributes only its elements'
		// sizes.
		size += switch (items) {
			// Counts the backing array's full capacity, not the list's size; for example, a list
			// holding 3 items in a 10-slot array is charged for all 10 reference slots.
			case ArrayList<?> arrayList -> shallowSizeOf(getElementData(arrayList)) + SHALLOW_SIZE_ARRAYLIST;
			case ImmutableList<?> list -> list.size() * SystemInfo.POINTER_SIZE + SHALLOW_SIZE_IMMUTABLELIST;
			// Computed from list.size() slots of object references rather than by reading the
			// wrapped array.
			case List<?> list when isArrayAsList(list) -> padTo8Bytes(ARRAY_OBJECT_BASE_OFFSET + list.size() * ARRAY_OBJECT_INDEX_SCALE) + SHALLOW_SIZE_ARRAY_AS_LIST;
			default -> 0L;
		};
		return size;
	}

	private static boolean isArrayAsList(List<?> list) {
		// Uses exact class identity, so only lists produced by Arrays.asList match.
		return list.getClass() == ARRAY_AS_LIST_CLASS;
	}

	public static long sizeOf(@Nullable SizeApproximable[] array) {
		if (array == null) {
			return 0;
		}
		long size = shallowSizeOf(array);
		for (SizeApproximable item: array) {
			size += sizeOf(item);
		}
		return size;
	}

	/**
	 * A null passed explicitly as the varargs array is tolerated and contributes nothing beyond
	 * first.
	 */
	public static long sizeOf(@Nullable SizeApproximable first, @Nullable SizeApproximable... others) {
		long size = sizeOf(first);
		if (others != null) {
			for (SizeApproximable item: others) {
				size += sizeOf(item);
			}
		}
		return size;
	}

	public static long sizeOf(@Nullable String first, @Nullable String... others) {
		long size = sizeOf(first);
		if (others != null) {
			for (String item: others) {
				size += sizeOf(item);
			}
		}
		return size;
	}

	public static long sizeOf(@Nullable String[] array) {
		// A null array gives 0 through shallowSizeOfArray; String[] is an Object[], so the
		// reference-array overload applies before the elements are added.
		long size = shallowSizeOf(array);
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				size += sizeOf(array[i]);
			}
		}
		return size;
	}

	public static long sizeOf(@Nullable boolean[] array) {
		// For primitive arrays the index scale is the element width, and there are no referenced
		// objects to follow.
		return shallowSizeOfArray(array, ARRAY_BOOLEAN_BASE_OFFSET, 1);
	}

	public static long sizeOf(@Nullable byte[] array) {
		return shallowSizeOfArray(array, ARRAY_BYTE_BASE_OFFSET, 1);
	}

	public static long sizeOf(@Nullable char[] array) {
		return shallowSizeOfArray(array, ARRAY_CHAR_BASE_OFFSET, 2);
	}

	public static long sizeOf(@Nullable short[] array) {
		return shallowSizeOfArray(array, ARRAY_SHORT_BASE_OFFSET, 2);
	}

	public static long sizeOf(@Nullable int[] array) {
		return shallowSizeOfArray(array, ARRAY_INT_BASE_OFFSET, 4);
	}

	public static long sizeOf(@Nullable long[] array) {
		return shallowSizeOfArray(array, ARRAY_LONG_BASE_OFFSET, 8);
	}

	public static long sizeOf(@Nullable float[] array) {
		return shallowSizeOfArray(array, ARRAY_FLOAT_BASE_OFFSET, 4);
	}

	public static long sizeOf(@Nullable double[] array) {
		return shallowSizeOfArray(array, ARRAY_DOUBLE_BASE_OFFSET, 8);
	}

	public static long shallowSizeOf(@Nullable Object[] array) {
		return shallowSizeOfArray(array, ARRAY_OBJECT_BASE_OFFSET, ARRAY_OBJECT_INDEX_SCALE);
	}

	public static long sizeOf(@Nullable TDoubleArrayList list) {
		if (list == null) {
			return 0;
		}
		return SHALLOW_SIZE_TDOUBLEARRAYLIST + sizeOf(getData(list));
	}

	public static long sizeOf(@Nullable TIntHashSet map) {
		if (map == null) {
			return 0;
		}
		// Sums the shell plus Trove's internal key array (_set) and state array (_states), each
		// sized through the primitive-array overloads.
		return SHALLOW_SIZE_TINTHASHSET + sizeOf(map._set) + sizeOf(map._states);
	}

	public static long sizeOf(@Nullable TIntDoubleHashMap map) {
		if (map == null) {
			return 0;
		}
		return SHALLOW_SIZE_TINTDOUBLEHASHMAP + sizeOf(map._set) + sizeOf(map._states) + map._set.length * 8;
	}

	public static <T extends SizeApproximable> long sizeOf(@Nullable TIntObjectHashMap<T> map) {
		if (map == null) {
			return 0;
		}
		// shallowSizeOf(map) resolves to the TIntObjectHashMap overload below, and the values are
		// then summed through the Iterable overload.
		return shallowSizeOf(map) + sizeOf(map.valueCollection());
	}

	public static <T extends SizeApproximable> long sizeOf(@Nullable TLongObjectHashMap<T> map) {
		if (map == null) {
			return 0;
		}
		return shallowSizeOf(map) + sizeOf(map.valueCollection());
	}

	public static long shallowSizeOf(@Nullable TIntObjectHashMap<?> map) {
		if (map == null) {
			return 0;
		}
		return SHALLOW_SIZE_TINTOBJECTHASHMAP + sizeOf(map._set) + sizeOf(map._states) + shallowSizeOfValuesArray(map);
	}

	public static long shallowSizeOf(@Nullable TLongObjectHashMap<?> map) {
		if (map == null) {
			return 0;
		}
		return SHALLOW_SIZE_TLONGOBJECTHASHMAP + sizeOf(map._set) + sizeOf(map._states) + shallowSizeOfValuesArray(map);
	}

	/**
	 * The values array is not read directly; its length is taken as capacity(), with one reference
	 * slot per entry.
	 */
	private static long shallowSizeOfValuesArray(TPrimitiveHash hash) {
		return padTo8Bytes(ARRAY_OBJECT_BASE_OFFSET + hash.capacity() * ARRAY_OBJECT_INDEX_SCALE);
	}

	private static long shallowSizeOfArray(@Nullable Object array, long baseOffset, long indexScale) {
		if (array == null) {
			return 0;
		}
		int length = Array.getLength(array);
		// length is an int and indexScale a long, so the product is computed in long arithmetic.
		return padTo8Bytes(baseOffset + length * indexScale);
	}

	/**
	 * @return the shallow instance size, in bytes, of the class from which this method is called.
	 */
	public static long shallowSizeOfThisClass() {
		// RETAIN_CLASS_REFERENCE is required for getDeclaringClass. Wrapping this call in another
		// helper would shift the frame that gets reported.
		Class<?> callerClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(SizeApproximator::getCallerClass);
		return shallowSizeOf(callerClass);
	}

	private static Class<?> getCallerClass(Stream<StackWalker.StackFrame> stackFrames) {
		// The first frame belongs to shallowSizeOfThisClass itself, so skipping one frame reaches
		// its caller; orElseThrow fires only if no caller frame exists.
		return stackFrames.skip(1).findFirst().map(StackWalker.StackFrame::getDeclaringClass).orElseThrow();
	}

	/**
	 * @return the amount of memory, in bytes, used by a class which each instance will include.
	 */
	public static long shallowSizeOf(@Nonnull Class<?> clazz) {
		ClassLayout classLayout = ClassLayout.parseClass(clazz);
		// The instance size covers the header, the class's own fields and the alignment padding,
		// but none of the objects it references.
		return classLayout.instanceSize();
	}

	@VisibleForTesting
	static long padTo8Bytes(long size) {
		// Rounds up to a multiple of 8: 21 gives 28 & ~7 = 24, while 24 and 0 stay unchanged.
		return (size + 7L) & ~7L;
	}

	/**
	 * @return the total size of all objects reachable from the given one
	 */
	public static long deepSizeOf(@Nullable Object o) {
		if (o == null) {
			return 0;
		}
		// JOL walks every object reachable from o and sums their sizes.
		GraphLayout graphLayout = GraphLayout.parseInstance(o);
		return graphLayout.totalSize();
	}

	private static byte[] getValue(@Nonnull String s) {
		try {
			// MethodHandle.invoke declares Throwable, so every failure, including a
			// ClassCastException if the field is not a byte[], surfaces as a RuntimeException
			// carrying the cause.
			return (byte[])jStringValueGetter.invoke(s);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	private static Object[] getElementData(@Nonnull ArrayList<?> arrayList) {
		try {
			return (Object[])arrayListElementDataGetter.invoke((ArrayList<?>)arrayList);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	private static double[] getData(@Nonnull TDoubleArrayList list) {
		try {
			return (double[])tDoubleArrayListDataGetter.invoke(list);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
