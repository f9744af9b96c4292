/*
 * Checks Language: the list of tags in declaration order, lookup by tag with and without a
 * fallback to English, and how setDefaultLocale and the JVM default locale decide the current
 * language.
 */
package com.lorrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LanguageTest {

    @Test
    void tagsLookupAndDefaultLocale() {
        assertEquals(List.of("de", "en", "fr", "hu", "ro", "sk", "sr", "hr", "cz", "si"), Language.getTags());
        assertEquals(Language.Hungarian, Language.fromTagOrException("hu"));
        assertEquals(Language.English, Language.fromTagOrDefault("xx"));
        assertEquals(Language.English, Language.fromTagOrDefault(null));
        assertThrows(IllegalArgumentException.class, () -> Language.fromTagOrException("xx"));
        assertEquals("Magyar", Language.Hungarian.getNativeName());
        // setDefaultLocale changes the JVM-wide default locale, so the previous locale is saved
        // here and restored in finally to leave other tests unaffected.
        Locale locale = Locale.getDefault();
        try {
            // With a null country, "hu" gets the country HU and "default" gives en-US. An unknown
            // tag such as "xx" is still set as the locale, but getCurrent then falls back to
            // English.
            Language.setDefaultLocale("hu", null);
            assertEquals(Locale.of("hu", "HU"), Locale.getDefault());
            assertEquals(Language.Hungarian, Language.getCurrent());
            Language.setDefaultLocale("default", null);
            assertEquals(Locale.of("en", "US"), Locale.getDefault());
            Language.setDefaultLocale("xx", "AT");
            assertEquals(Locale.of("xx", "AT"), Locale.getDefault());
            assertEquals(Language.English, Language.getCurrent());
            // getCurrent follows the default locale however it was set. Czech and Slovene are
            // found from locales whose language codes, cs and sl, differ from their tags cz and
            // si.
            Locale.setDefault(Locale.of("cs", "CZ"));
            assertEquals(Language.Czech, Language.getCurrent());
            Locale.setDefault(Locale.of("sl", "SI"));
            assertEquals(Language.Slovene, Language.getCurrent());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
