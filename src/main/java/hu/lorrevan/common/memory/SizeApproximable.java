/*
 * Lets an object report its approximate byte size, with an int variant that saturates at the int
 * bounds.
 */
package hu.lorrevan.common.memory;

import com.google.common.primitives.Ints;

public interface SizeApproximable {

	long sizeBytes();

	default int sizeBytesInt() {
		return Ints.saturatedCast(sizeBytes());
	}
}
