package hu.lorrevan.common.references;

/**
 * Shared functionality interface implemented by all reference types.
 *
 */
public interface Reference<E> {
	/**
	 * May return null once a soft or weak referent has been cleared.
	 */
	E get();
}
