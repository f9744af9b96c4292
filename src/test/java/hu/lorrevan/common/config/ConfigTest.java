/*
 * Covers typed reads from PropertiesLoader, its URL and target-id list parsing, and the
 * single-attribute XPath lookup in XmlUtils. The tests pin down when defaults apply, which
 * malformed values throw, and how blank, missing, duplicate and multiple matches are handled.
 */
package hu.lorrevan.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Properties;

import javax.xml.xpath.XPathException;

import org.junit.jupiter.api.Test;

class ConfigTest {

    /**
     * Arguments come as key, value pairs in order.
     */
    private static PropertiesLoader loader(String... keysAndValues) {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new PropertiesLoader(properties);
    }

    @Test
    void typedValuesWithDefaultsOnlyForAbsentKeys() {
        PropertiesLoader loader = loader("port", "8080", "big", "5000000000", "flag", "TRUE", "blank", " ", "name", " x ");
        assertEquals(8080, loader.loadInt("port"));
        // The default applies only when the key is absent. A blank value such as " " still throws.
        assertEquals(1, loader.loadInt("missing", 1));
        assertThrows(RuntimeException.class, () -> loader.loadInt("blank", 1));
        // 5,000,000,000 does not fit an int. loadInt throws, loadIntOrNull throws
        // IllegalArgumentException, and loadLong reads it.
        assertThrows(RuntimeException.class, () -> loader.loadInt("big"));
        assertThrows(IllegalArgumentException.class, () -> loader.loadIntOrNull("big"));
        assertNull(loader.loadIntOrNull("missing"));
        assertEquals(5_000_000_000L, loader.loadLong("big"));
        assertEquals(OptionalLong.empty(), loader.loadOptionalLong("missing"));
        assertEquals(3L, loader.loadLong("missing", 3L));
        // "TRUE" is read as true regardless of case, but "8080" is not a boolean and throws.
        assertTrue(loader.loadBoolean("flag"));
        assertFalse(loader.loadBoolean("missing", false));
        assertThrows(RuntimeException.class, () -> loader.loadBoolean("port"));
        // Values are returned untrimmed, spaces included.
        assertEquals(" x ", loader.loadString("name"));
        assertEquals("d", loader.loadString("missing", "d"));
        assertNull(loader.loadStringOrNull("missing"));
        assertThrows(RuntimeException.class, () -> loader.loadString("missing"));
        // A blank key name is itself rejected.
        assertThrows(IllegalArgumentException.class, () -> loader.loadString(" "));
    }

    @Test
    void listsOfUrlsAndTargetIds() {
        PropertiesLoader loader = loader("urls", "https://a/x,http://b/", "holes", "https://a,,https://b", "empty", " ", "ids", "1, ,0,-3,5,5,");
        assertEquals(List.of(URI.create("https://a/x"), URI.create("http://b/")), loader.parseUrlList("urls"));
        // An empty item between commas, or a blank value, fails the whole list.
        // parseUrlListOrEmpty turns a missing key into an empty list.
        assertThrows(RuntimeException.class, () -> loader.parseUrlList("holes"));
        assertThrows(RuntimeException.class, () -> loader.parseUrlList("empty"));
        assertEquals(List.of(), loader.parseUrlListOrEmpty("missing"));
        // "1, ,0,-3,5,5," yields [1, 5, 5]: blank items, zero and negatives are dropped, while
        // order and duplicates are kept. A non-number throws.
        assertEquals(List.of(1, 5, 5), PropertiesLoader.parseTargetIdList(loader.properties, "ids"));
        assertEquals(List.of(), PropertiesLoader.parseTargetIdList(loader.properties, "empty"));
        assertThrows(RuntimeException.class, () -> PropertiesLoader.parseTargetIdList(loader("ids", "1,x").properties, "ids"));
    }

    private static Optional<String> attribute(String xml, String xpath) throws XPathException {
        return XmlUtils.getAttributeValue(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), xpath);
    }

    @Test
    void xpathAttributeValue() throws XPathException {
        String xml = "<config><a><resourcesconfig heapLimitMB=\"2048\"/></a><item id=\"1\"/><item id=\"2\"/></config>";
        // One matching attribute gives its value and no match gives empty. Two matches, or a match
        // that is an element rather than an attribute, throw IllegalArgumentException, and a
        // numeric expression throws XPathException.
        assertEquals(Optional.of("2048"), attribute(xml, "//resourcesconfig/@heapLimitMB"));
        assertEquals(Optional.empty(), attribute(xml, "//resourcesconfig/@missing"));
        assertThrows(IllegalArgumentException.class, () -> attribute(xml, "//item/@id"));
        assertThrows(IllegalArgumentException.class, () -> attribute(xml, "//resourcesconfig"));
        assertThrows(XPathException.class, () -> attribute(xml, "count(//item)"));
    }
}
