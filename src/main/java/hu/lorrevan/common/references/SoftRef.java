package hu.lorrevan.common.references;

import java.lang.ref.SoftReference;

/**
 * "Soft" reference implementation. Register this as {@code implements} to have a {@link Reference} wrapper with
 * {@code get()} method facilitating handling the reference.
 *
 */
public class SoftRef<E> implements Reference<E> {
	/**
	 * The collector may clear the referent under memory pressure, and get() then returns null.
	 */
	private final SoftReference<E> ref;

	public SoftRef (E obj) {
		ref = new SoftReference<>(obj);
	}

	@Override
	public E get() {
		return ref.get();
	}
}
