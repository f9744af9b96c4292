/*
 * Checks ResourcePool lookups of named resources by locale. A map-backed provider supplies one map
 * per locale name, and a holder for a language and country falls back through the language to the
 * root map. Class-based lookups load files bundled for a class and chain them to its superclass.
 * They depend on Locale.getDefault, so each such test sets it and restores it in finally. Base,
 * Child and HuOnly are empty classes used only as lookup targets.
 */
package com.utils.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResourcePoolTest {

    static class Base {
    }

    static class Child extends Base {
    }

    static class HuOnly extends Base {
    }

    private static ResourcePool poolWith(MapOfMapsResourceProvider provider) {
        ResourcePool pool = new ResourcePool();
        pool.registerResourceProvider(provider);
        return pool;
    }

    @Test
    void lookupsFallBackFromExactLocaleToLanguageToRoot() {
        ResourcePool pool = poolWith(MapOfMapsResourceProvider.create("msg", Map.of(
            "", Map.of("a", "root A", "b", "root B"),
            "hu", Map.of("a", "hu A"),
            "hu_HU", Map.of("c", "hu_HU C"))));
        // For hu_HU, c comes from hu_HU, a from hu and b from root. For a missing key, getString
        // returns the key itself, getObject throws and getObjectOrNull returns null.
        ResourceHolder huHu = pool.getResource("msg", Locale.of("hu", "HU"));
        assertEquals("hu_HU C", huHu.getString("c"));
        assertEquals("hu A", huHu.getString("a"));
        assertEquals("root B", huHu.getString("b"));
        assertEquals("missing", huHu.getString("missing"));
        assertThrows(ResourceNotFoundException.class, () -> huHu.getObject("missing"));
        assertNull(huHu.getObjectOrNull("missing"));
        // asDeepMap merges the chain with the nearest locale winning. deepSize counts every level,
        // including the root's hidden a: 1 + 1 + 2 = 4.
        assertEquals(Map.of("a", "hu A", "b", "root B", "c", "hu_HU C"), huHu.asDeepMap());
        assertEquals(4, huHu.deepSize());

        // de_AT has no maps of its own and falls back to root; hu_RO falls back to hu.
        assertEquals("root A", pool.getResource("msg", Locale.of("de", "AT")).getString("a"));
        assertEquals("hu A", pool.getResource("msg", Locale.of("hu", "RO")).getString("a"));
        // An unknown name gives an empty holder rather than an error.
        ResourceHolder unknown = pool.getResource("nothing", Locale.ROOT);
        assertEquals("key", unknown.getString("key"));
        assertEquals(0, unknown.deepSize());
    }

    @Test
    void langFilesOfAClassAndItsSuperclassAreChained() {
        ResourcePool pool = new ResourcePool();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            // With English as the default, shared comes from Child's own file and base.only only
            // from Base's, through the superclass chain.
            ResourceHolder child = pool.getResource(Child.class);
            assertEquals("child", child.getString("shared"));
            assertEquals("from the base class", child.getString("base.only"));
            Locale.setDefault(Locale.of("hu"));
            // With hu as the default, the same key resolves to the Hungarian file's text.
            assertEquals("gyerek", pool.getResource(Child.class.getName(), Child.class.getClassLoader()).getString("shared"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void earlierMissesAndLanguageOnlyFilesKeepTheClassFiles() {
        ResourcePool pool = new ResourcePool();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.of("hu"));
            // A lookup by name alone, with no class or class loader, finds no class files and
            // falls back to the key. The test expects that miss not to stop the later lookup with
            // the class from finding them.
            assertEquals("shared", pool.getResourceImpl(Child.class.getName()).getString("shared"));
            assertEquals("gyerek", pool.getResource(Child.class.getName(), Child.class).getString("shared"));

            // HuOnly is first looked up under the hu default. Its language-only file must still
            // supply shared, and base.only still comes from Base.
            ResourceHolder huOnly = pool.getResource(HuOnly.class);
            assertEquals("csak magyar", pool.getResource(HuOnly.class.getName(), HuOnly.class.getClassLoader()).getString("shared"));
            assertEquals("from the base class", huOnly.getString("base.only"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void addedHoldersAndEmptyHolder() {
        ResourcePool pool = new ResourcePool();
        MapOfMapsResourceProvider.create("added", Map.of("", Map.of("k", "v"))).addTo(pool);
        assertEquals("v", pool.getResource("added", Locale.ROOT).getString("k"));
        // ResourceLocale.of splits added_hu_HU into the name added and the locale hu_HU, and
        // fullName joins them back together.
        assertEquals(new ResourceLocale("added", Locale.of("hu", "HU")), ResourceLocale.of("added_hu_HU"));
        assertEquals("added_hu_HU", new ResourceLocale("added", "hu_HU").fullName());

        ResourceHolder empty = MapResourceHolder.empty();
        assertEquals("k", empty.getString("k"));
        // The empty holder is expected to throw even from getObjectOrNull.
        assertThrows(ResourceNotFoundException.class, () -> empty.getObjectOrNull("k"));
        ResourceHolder a = MapResourceHolder.fromMap("a", Map.of());
        ResourceHolder b = MapResourceHolder.fromMap("b", Map.of());
        a.setParent(b);
        // a already has b as its parent, so making a the parent of b would form a cycle and is
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> b.setParent(a));
    }
}
