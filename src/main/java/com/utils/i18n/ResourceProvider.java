package com.utils.i18n;

/**
 * Supplies the ResourceHolder of one base name and locale to a ResourcePool.
 */
public interface ResourceProvider {
	/** Returns the holder for the given base name and locale, or null when this provider has none. */
	ResourceHolder getResource(ResourceLocale rl);
}
