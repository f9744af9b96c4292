/*
 * Loads localization files with a .lang extension from a class loader. Each file is parsed by
 * Utf8Property into a map, which is wrapped in a MapResourceHolder named after the
 * ResourceLocale's full name.
 */
package com.utils.i18n;

import com.utils.Utf8Property;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads in UTF-8 files that resemble to java Properties files. Will be read with
 * <tt>Utf8Property</tt>-class.
 *
 */
public class Utf8PropertyResourceProvider implements ResourceProvider {
    private static final Logger logger = LoggerFactory.getLogger(Utf8PropertyResourceProvider.class);

    /**
     * The loader is fetched on every lookup, so a later ResourcePool.setResourceLoader still
     * reaches the default provider.
     */
    private Supplier<ClassLoader> classLoaderSupplier;

    public Utf8PropertyResourceProvider(Supplier<ClassLoader> classLoaderSupplier) {
        this.classLoaderSupplier = classLoaderSupplier;
    }

    @Override
    public ResourceHolder getResource(ResourceLocale rl) {
        // Dots become slashes, so base "com.app.Messages" with locale hu_HU maps to
        // "com/app/Messages_hu_HU.lang".
        String resourceName = rl.fullName().replaceAll("\\.", "\\/") + ".lang";
        InputStream in = classLoaderSupplier.get().getResourceAsStream(resourceName);
        if (in == null) {
            // A null means no such file, and the pool then tries its next provider.
            return null;
        }
        try {
            return getResourceHolder(rl.fullName(), in);
        } catch (IOException e) {
            // A read failure is logged and reported as not found.
            logger.error("Unable to load resource", e);
            return null;
        }
    }

    public static ResourceHolder getResourceHolder(String name, InputStream inStream) throws IOException {
        Utf8Property prop = new Utf8Property(inStream);
        return new MapResourceHolder(name, prop);
    }
}
