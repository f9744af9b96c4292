package com.utils.i18n;

/**
 * Thrown when a resource key is found neither in a holder nor in its parents.
 */
public class ResourceNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String message) {
		super(message);
	}
}
