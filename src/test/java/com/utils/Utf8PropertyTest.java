/*
 * Checks Utf8Property, a key-value store read from and written to UTF-8 streams. Saving keeps
 * comments, blank lines and line order, and the store tracks whether it has changed since load or
 * the last save. The helpers load from a string and save to a string, turning platform line
 * separators into \n so the expected text is the same on every platform.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Utf8PropertyTest {

    private static Utf8Property load(String text) throws IOException {
        return new Utf8Property(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String saved(Utf8Property property, boolean onlyIfChanged) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (onlyIfChanged) {
            property.saveIfChanged(out);
        } else {
            property.save(out);
        }
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void editsKeepTheOtherLinesAndAppendNewKeys() throws IOException {
        // The value is everything after the first '=', so url's value may itself contain '='. The
        // backslash-t escape is read as a tab.
        Utf8Property property = load("# greeting\n\ntitle=Árvíztűrő\\ttükör\nurl=http://host/a=b\n");
        assertEquals("Árvíztűrő\ttükör", property.get("title"));
        assertEquals("http://host/a=b", property.get("url"));
        assertEquals(2, property.size());
        // Nothing has changed since load, so saveIfChanged writes nothing.
        assertEquals("", saved(property, true));

        property.put("url", "http://other");
        property.put("new", "line\nbreak");
        property.remove("title");
        assertTrue(property.isChanged());
        // url is rewritten in place, the removed title line is gone, and the new key is appended
        // at the end with its line break written as a backslash-n escape. Saving also clears
        // isChanged.
        assertEquals("# greeting\n\nurl=http://other\nnew=line\\nbreak\n", saved(property, true));
        assertFalse(property.isChanged());

        Utf8Property reloaded = load(saved(property, false));
        assertEquals("line\nbreak", reloaded.get("new"));
        // Saving and reloading must give the same entries.
        assertEquals(property.entrySet(), reloaded.entrySet());
        // A line that is not a comment and has no '=' is rejected.
        assertThrows(IllegalArgumentException.class, () -> load("no equals sign\n"));

        // A null value throws and leaves no key behind.
        assertThrows(NullPointerException.class, () -> reloaded.put("unset", null));
        assertFalse(reloaded.containsKey("unset"));
    }
}
