package hu.lorrevan.common.references;

/**
 * "Hard" reference implementation. Register this as {@code implements} to have a {@link Reference} wrapper with
 * {@code get()} method facilitating handling the reference.
 *
 */
public class HardRef<E> implements Reference<E> {
	/**
	 * Strong reference: the object stays reachable for as long as this wrapper is.
	 */
	private E object;

	public HardRef (E object) {
		this.object = object;
	}

	@Override
	public E get() {
		return object;
	}
}
