package com.utils.i18n;

import java.util.Iterator;
import java.util.Map;

/**
 * ResourceHolders are able to return Results.
 *
 */
public interface ResourceHolder extends Iterable<Map.Entry<String, String>> {
	/** Returns String from the list of resources */
	String getString(String key);

	/** Returns Object from list of Strings. If not found, throws ResourceNotFoundException */
	String getObject(String key);

	/** Returns iterator of this resource and its parents. */
	Iterator<Map.Entry<String, String>> deepIterator();

	/** Returns Map from resources. Map is unmodifiable. */
	Map<String, String> asMap();

	/** Returns Map from resources, including the parents. */
	Map<String, String> asDeepMap();


	/**
	 * Null-returning variant of getObject, for a key missing here and in all parents.
	 */
	String getObjectOrNull(String key);

	ResourceHolder getParent();

	/**
	 * Replaces the current parent. A null parent ends the chain.
	 */
	void setParent(ResourceHolder parent);

	int deepSize();
}
