package hu.lorrevan.common.references;

import java.lang.ref.WeakReference;

/**
 * "Weak" reference implementation. Register this as {@code implements} to have a {@link Reference} wrapper with
 * {@code get()} method facilitating handling the reference.
 *
 */
public class WeakRef<E> implements Reference<E> {
	/**
	 * The referent can be cleared once no strong reference to it remains, and get() then returns
	 * null.
	 */
	private final WeakReference<E> ref;

	public WeakRef(E obj) {
		ref = new WeakReference<E>(obj);
	}

	@Override
	public E get() {
		return ref.get();
	}
}
