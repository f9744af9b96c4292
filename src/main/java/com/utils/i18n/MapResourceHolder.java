/*
 * Looks keys up in its own map first and then up a chain of parent holders. getString falls back
 * to the key itself, getObject throws when a key is missing, and getObjectOrNull returns null. The
 * deep views merge the maps along the chain. Parent links are read and written under one
 * class-wide lock, and setParent refuses any link that would form a loop.
 */
package com.utils.i18n;

import com.google.common.collect.Iterators;

import hu.lorrevan.common.base.Preconditions2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ResourceHolder backed by its own map
 *
 */
public class MapResourceHolder implements ResourceHolder {
	private final static Logger logger = LoggerFactory.getLogger(MapResourceHolder.class);
	private final String name;
	private final Map<String, String> map;
	private ResourceHolder parent;

	/**
	 * Object lookups on this holder throw an exception; getString returns the key itself
	 * @return Resource holder that has no resources
	 *
	 */
	public static ResourceHolder empty() {
		// The overridden getObjectOrNull also makes getObject throw, while getString hands back
		// the key without any lookup.
		return new MapResourceHolder("empty", Collections.<String, String> emptyMap()) {
			@Override
			public String getObjectOrNull(String key) {
				throw new ResourceNotFoundException("Resource not found: key=" + key);
			}

			@Override
			public String getString(String key) {
				return key;
			}
		};
	}

	public static MapResourceHolder fromMap(String name, Map<String, String> map) {
		return new MapResourceHolder(name, map);
	}

	protected MapResourceHolder(String name, @Nonnull Map<String, String> map) {
		this.name = name;
		this.map = Preconditions2.checkNotNullWithDefaultMessage(map, "map");
	}

	/** {@inheritDoc} */
	@Override
	public String getString(String key) {
		String ret = getObjectOrNull(key);
		if (ret != null) {
			return ret;
		}

		// return key if resource not found
		return key;
	}

	/** {@inheritDoc} */
	@Override
	public String getObject(String key) {
		String ret = getObjectOrNull(key);
		if (ret != null) {
			return ret;
		}
		throw new ResourceNotFoundException("Resource not found: key=" + key);
	}

	/** {@inheritDoc} */
	@Override
	public String getObjectOrNull(String key) {
		// Own entries shadow the parent's, and a key stored with a null value counts as missing,
		// so the search goes on to the parent.
		String obj = map.get(key);
		if (obj != null) {
			return obj;
		}

		// not found
		ResourceHolder parent = getParent();
		if (parent == null) {
			logger.debug("Localization object {}, no further parents", key);
			// A null here makes getString return the key and makes getObject throw.
			return null;
		}

		logger.debug("Localization object {}, searching parent", key);
		return parent.getObjectOrNull(key);
	}

	/** {@inheritDoc} */
	@Override
	public Iterator<Map.Entry<String, String>> iterator() {
		// The read-only view stops callers from removing entries through the iterator.
		return Collections.unmodifiableMap(map).entrySet().iterator();
	}

	/** {@inheritDoc} */
	@Override
	public Iterator<Map.Entry<String, String>> deepIterator() {
		// Own entries come first, so a key overridden here appears twice, once from this map and
		// once from a parent.
		return Iterators.concat(iterator(), getParentIterator());
	}

	private Iterator<Map.Entry<String, String>> getParentIterator() {
		ResourceHolder localParent = getParent();
		if (localParent == null) {
			return Collections.emptyIterator();
		}
		return localParent.deepIterator();
	}

	/** {@inheritDoc} */
	@Override
	public int deepSize() {
		// Duplicates are counted again: 2 own keys plus 3 parent keys, one of them shared, gives
		// 5, although asDeepMap holds 4.
		int size = map.size();
		ResourceHolder localParent = getParent();
		if (localParent != null) {
			size += localParent.deepSize();
		}
		return size;
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, String> asMap() {
		return Collections.unmodifiableMap(map);
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, String> asDeepMap() {
		Map<String, String> ret = new HashMap<>();
		ResourceHolder localParent = getParent();
		if (localParent != null) {
			// The parent's entries go in first so that this holder's own values overwrite them.
			ret.putAll(localParent.asDeepMap());
		}
		ret.putAll(asMap());
		return ret;
	}

	/** {@inheritDoc} */
	@Override
	public ResourceHolder getParent() {
		// The lock is on ResourcePool.class rather than on the instance, so parent access is
		// serialized across all holders.
		synchronized (ResourcePool.class) {
			return this.parent;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setParent(ResourceHolder newParent) {
		synchronized (ResourcePool.class) {
			ResourceHolder lastParent = newParent;
			// Walks up from the new parent. Reaching this holder means a loop, which would make
			// lookups recurse forever. For example, with A's parent set to B, B.setParent(A)
			// reaches B through A and throws. Null detaches the parent.
			while (lastParent != null) {
				if (lastParent == this) {
					throw new IllegalArgumentException("Cycle detected when setting parent to " + newParent
							+ " in " + this);
				}
				lastParent = lastParent.getParent();
			}
			this.parent = newParent;
		}
	}

	@Override
	public String toString() {
		return "MapResourceHolder[name=" + name + "]";
	}
}
