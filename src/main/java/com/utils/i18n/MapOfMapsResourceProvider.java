/*
 * Serves localization tables held in memory. create turns each entry of the outer map into a
 * MapResourceHolder, keyed by the base name and the locale parsed from the entry's key.
 * getResource looks a holder up by exact ResourceLocale, and addTo copies every holder into a
 * pool's cache.
 */
package com.utils.i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple Map-based inmemory L10N resource provider
 *
 */
public class MapOfMapsResourceProvider implements ResourceProvider {
    private final Map<ResourceLocale, MapResourceHolder> holders;

    private MapOfMapsResourceProvider(Map<ResourceLocale, MapResourceHolder> holders) {
        this.holders = holders;
    }

    public static MapOfMapsResourceProvider create(String baseName, Map<String, Map<String, String>> resourceMap) {
        final Map<ResourceLocale, MapResourceHolder> holders = HashMap.newHashMap(resourceMap.size());
        resourceMap.forEach((key, map) -> {
            final MapResourceHolder resource = MapResourceHolder.fromMap(key, map);
            // An entry key such as "hu_HU" is split on underscores into language and country, and
            // an empty key gives the root locale.
            holders.put(new ResourceLocale(baseName, key), resource);
        });
        return new MapOfMapsResourceProvider(holders);
    }

    @Override
    public ResourceHolder getResource(ResourceLocale rl) {
        // Gives null for a locale with no table, so ResourcePool moves on to its next provider.
        return holders.get(rl);
    }

    public void addTo(ResourcePool pool) {
        holders.forEach(pool::addResourceHolder);
    }
}
