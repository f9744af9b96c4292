package com.utils.i18n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool of ResourceHolders, cached per base name and locale. The holders of a base name are
 * chained root / language / exact locale through their parents. The caches are guarded by the
 * ResourcePool lock, so a synchronized map is not needed.
 *
 */
public final class ResourcePool {
    private static final Logger logger = LoggerFactory.getLogger(ResourcePool.class);
    /**
     * The default provider reads resourceLoader through a supplier, so setResourceLoader affects
     * later lookups that are not yet cached.
     */
    private static final ResourcePool GLOBAL_INSTANCE = createDefaultInstance();
    /**
     * Once full, misses are no longer remembered, and the providers are asked again on every
     * lookup.
     */
    private static final int NEGATIVE_CACHE_MAX_SIZE = 50;
    private ClassLoader resourceLoader = ClassLoader.getSystemClassLoader();
    @GuardedBy("this")
    private final Map<ResourceLocale, ResourceHolder> cache = new HashMap<>();
    @GuardedBy("this")
    private final Set<ResourceLocale> negativeCache = new HashSet<>();
    /**
     * Providers are asked in registration order; the first non-null holder wins.
     */
    private final Vector<ResourceProvider> resprovs = new Vector<>();

    private static ResourcePool createDefaultInstance() {
        final ResourcePool pool = new ResourcePool();
        pool.registerResourceProvider(new Utf8PropertyResourceProvider(() -> pool.resourceLoader));
        return pool;
    }

    public static ResourcePool getInstance() {
        return GLOBAL_INSTANCE;
    }

    public ClassLoader getResourceLoader() {
        return resourceLoader;
    }

    /**
     * Sets resource loader used by the default resource provider
     *
     * @param resourceLoader Resource loader
     *
     */
    public void setResourceLoader(ClassLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * Register resource provider to this ResourcePool
     *
     * @param resprov the resource provider to be registered
     *
     */
    public void registerResourceProvider(ResourceProvider resprov) {
        resprovs.add(resprov);
    }

    /**
     * Gives back the default resource for a base name
     *
     * @param baseName base name of resource
     * @return a resource for a base name
     *
     */
    public static ResourceHolder getResource(String baseName) {
        return getInstance().getResourceImpl(baseName);
    }

    /**
     * Gives back the default resource for a base name
     *
     * @param baseName base name of resource
     * @return a resource for a base name
     *
     */
    public ResourceHolder getResourceImpl(String baseName) {
        return getResource(resprovs, baseName, Locale.getDefault());
    }

    /**
     * Gives back the default resource for a base name
     *
     * @param baseName base name of resource
     * @param locale Locale
     * @return a resource for a base name and the given Locale
     *
     */
    public ResourceHolder getResource(String baseName, Locale locale) {
        return getResource(resprovs, baseName, locale);
    }

    /**
     * Gives back the default resource for a base name
     *
     * @param baseName base name of resource
     * @param locale Locale
     * @return a resource for a base name and the given Locale
     *
     */
    public static ResourceHolder getResourceWithLocale(String baseName, Locale locale) {
        return getInstance().getResourceImpl(baseName, locale);
    }

    /**
     * Gives back the default resource for a base name
     *
     * @param baseName base name of resource
     * @param locale Locale
     * @return a resource for a base name and the given Locale
     *
     */
    public ResourceHolder getResourceImpl(String baseName, Locale locale) {
        return getResource(resprovs, baseName, locale);
    }

    /**
     * Gives back the default resource for a base name
     *
     * @param baseName base name of resource
     * @param c class whose class loader is searched for the .lang file first
     * @return a resource for the parameter aClass
     *
     */
    public ResourceHolder getResource(String baseName, Class<?> c) {
        // The class's own loader is tried before the registered providers.
        List<ResourceProvider> localResprovs = new ArrayList<>();
        localResprovs.add(new Utf8PropertyResourceProvider(c::getClassLoader));
        localResprovs.addAll(resprovs);

        return getResource(localResprovs, baseName, Locale.getDefault());
    }

    /**
     * Gives back the default resource for a baseName (the classname) and the class loader of this class
     * Also goes along parent classes.
     *
     * @param c class for which the .lang file is searched (className + extension, or
     *            packageName + fileName)
     * @return a resource for the parameter aClass
     *
     */
    public ResourceHolder getResource(Class<?> c) {
        // Reentrant: the nested getResource calls take this same lock.
        synchronized (this) {
            // First get default resource for this class
            ResourceHolder ret = getResource(c.getName(), c.getClassLoader());
            if (ret == null) {
                throw new IllegalArgumentException();
            }

            // See if there is a resource for a superclass and set it as parent.
            nextclass: for (c = c.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
                // Get superclass resource
                ResourceHolder ret2 = getResource(c.getName(), c.getClassLoader());
                // If has no resources, skip it
                if (ret2.iterator().hasNext()) {
                    // Walk the parent chain of ret
                    ResourceHolder lastParent = ret;
                    do {
                        // End of the chain: attach the superclass resource
                        // and continue with the next superclass
                        if (lastParent.getParent() == null) {
                            // Cached holders are shared, so attaching here changes the chain for
                            // every user of that base name and locale.
                            lastParent.setParent(ret2);
                            continue nextclass;
                        }
                        // If parent is already set and equals ret2, then
                        // we can skip every else
                        if (lastParent.getParent() == ret2) {
                            // The superclass holder is already linked from an earlier call, so the
                            // rest of the hierarchy is assumed to be in place.
                            return ret;
                        }
                        lastParent = lastParent.getParent();
                    } while (lastParent != null);
                }
            }
            return ret;
        }
    }

    /**
     * Gives back the default resource for a base name and classloader.
     *
     * @param baseName base name of resource
     * @param cl class loader of resource
     * @return a resource for a base name and the given class loader
     *
     */
    public ResourceHolder getResource(String baseName, ClassLoader cl) {
        // Only the given loader is used. A null loader means no providers, so only cached entries
        // or an empty holder can result.
        Vector<ResourceProvider> rp = new Vector<>();
        if (cl != null) {
            rp.add(new Utf8PropertyResourceProvider(() -> cl));
        }
        return getResource(rp, baseName, Locale.getDefault());
    }

    /**
     * Looks up the resource for the exact base name and locale, using the caches first and then
     * the resource providers.
     *
     * @param resp      List of ResourceProvider
     * @param baseName  base name of resource
     * @param locale    the locale, the cache should be filled
     *
     */
    @GuardedBy("this")
    private ResourceHolder getResourceInLocale(List<ResourceProvider> resp, String baseName,
                                               Locale locale) {
        // Found holders are cached by base name and locale only, whichever providers were passed
        // in. Misses are remembered for the registered providers alone, as another provider, such
        // as a class's loader, may still find the file.
        ResourceLocale rl = new ResourceLocale(baseName, locale);
        ResourceHolder holder = cache.get(rl);
        if (holder != null) {
            return holder;
        } else if (resp == resprovs && negativeCache.contains(rl)) {
            return null;
        }


        for (ResourceProvider rp : resp) {
            holder = rp.getResource(rl);
            if (holder != null) {
                // Only found holders are cached. Misses go to the bounded negative cache.
                cache.put(rl, holder);
                break;
            }
        }
        if (holder == null && resp == resprovs) {
            if (negativeCache.size() >= NEGATIVE_CACHE_MAX_SIZE) {
                logger.warn("negativeCache is full. Cannot add resourceLocale={} Negative cache content: {}", rl, negativeCache);
            } else {
                negativeCache.add(rl);
            }
        }
        return holder;
    }

    /**
     * Builds a parent structure starting with root, language-local, EXACT locale file:
     * <tt>/ hu / hu-HU / hu-HU-EURO</tt>
     *
     * @param resp A List of ResourceProviders that want to contribute to the build of the parent
     *            structure
     * @param baseName Name of resource
     * @param locale Locale for which the Resource should be loaded
     * @return Returns resource for baseName with the given Locale
     *
     */
    public ResourceHolder getResource(List<ResourceProvider> resp, String baseName, Locale locale) {
        synchronized (this) {

            // Locale.of("", "") is the root locale, i.e. a file with no locale suffix.
            ResourceHolder rh_root = getResourceInLocale(resp, baseName, Locale.of("", ""));
            ResourceHolder result = rh_root;

            ResourceHolder rh_spec1 = getResourceInLocale(resp, baseName, Locale.of(locale.getLanguage(), ""));
            // With an empty language this is the root holder again. The identity check keeps it
            // from becoming its own parent, which setParent would reject.
            if (rh_spec1 != null && rh_spec1 != rh_root) {
                // Parents are reassigned on every call. Without a root holder the parent attached
                // earlier, e.g. a superclass holder, is kept.
                if (rh_root != null) {
                    rh_spec1.setParent(rh_root);
                }
                result = rh_spec1;
            }
            ResourceHolder rh_spec2 = getResourceInLocale(resp, baseName, locale);
            // For hu_HU the chain becomes hu_HU, then hu, then root. A language-only locale gives
            // the same holder as rh_spec1 and is skipped.
            if (rh_spec2 != null && rh_spec2 != rh_spec1) {
                // Without a language-level resource, fall back to the root one
                ResourceHolder rh_spec2Parent = rh_spec1 != null ? rh_spec1 : rh_root;
                if (rh_spec2Parent != null) {
                    rh_spec2.setParent(rh_spec2Parent);
                }
                result = rh_spec2;
            }

            if (result == null) {
                // No resource found: use an empty holder
                result = new MapResourceHolder("empty", new HashMap<>());
            }

            return result;
        }
    }

    /**
     * Add a resource holder to the pool
     * @param rl resource locale, containing base name and locale
     * @param holder resource holder to add
     *
     */
    public void addResourceHolder(ResourceLocale rl, ResourceHolder holder) {
        synchronized (this) {
            // Stored without a parent. Chaining happens when the holder is looked up through
            // getResource.
            cache.put(rl, holder);
        }
    }
}
