/*
 * Holds one value behind a swappable Reference delegate so its strength can change at runtime.
 * changeType reads the value from the current delegate and rewraps it in a new hard, soft or weak
 * one.
 */
package hu.lorrevan.common.references;

import javax.annotation.Nonnull;

/**
 * Mutable {@link Reference} which facilitates switching between the reference types.
 *
 */
public class MutableReference<E> implements Reference<E> {
	public enum Type {
		HARD, SOFT, WEAK
	}

	@Nonnull
	private Reference<E> ref;

	public MutableReference (E obj, Type type) {
		ref = createReference(obj, type);
	}

	@Nonnull
	private Reference<E> createReference(E obj, Type type) {
		return switch (type) {
			case HARD -> new HardRef<>(obj);
			case SOFT -> new SoftRef<>(obj);
			case WEAK -> new WeakRef<>(obj);
		};
	}

	/**
	 * Returns the value read before the switch. If a soft or weak delegate was already cleared,
	 * that value is null, and null is what gets rewrapped.
	 */
	public E changeType(Type type) {
		E obj = ref.get();
		ref = createReference(obj, type);
		return obj;
	}

	@SuppressWarnings("unused")
	public String getType() {
		return ref.getClass().getSimpleName();
	}

	@Override
	public E get() {
		return ref.get();
	}
}
