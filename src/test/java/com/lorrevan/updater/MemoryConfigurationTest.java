/*
 * Checks how MemoryConfiguration turns the client configuration into a heap size. The heapLimitMB
 * attribute of resourcesconfig is read as an integer or null, and getXmxConfiguration falls back
 * to 512 when no usable value is found. getXmxMiB clamps the value against a supplied RAM size.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoryConfigurationTest {

    @TempDir
    Path dir;

    private Path clientConfig(String resourcesConfig) throws IOException {
        return Files.writeString(dir.resolve("clientconfig.xml"), "<clientconfig>" + resourcesConfig + "</clientconfig>");
    }

    @Test
    void heapLimitIsReadAsIntegerOrNull() throws IOException {
        assertEquals(1024, MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(clientConfig("<resourcesconfig heapLimitMB=\"1024\"/>")));
        // A value with a unit such as 1G, a missing attribute and a missing file all read as null
        // instead of throwing.
        assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(clientConfig("<resourcesconfig heapLimitMB=\"1G\"/>")));
        assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(clientConfig("<resourcesconfig/>")));
        assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(dir.resolve("missing.xml")));
    }

    @Test
    void missingOrUnreadableValueFallsBackTo512() throws IOException {
        assertEquals(512, MemoryConfiguration.getXmxConfiguration(clientConfig("<resourcesconfig heapLimitMB=\"lots\"/>")));
        // Two resourcesconfig elements also lead to the fallback of 512.
        assertEquals(512, MemoryConfiguration.getXmxConfiguration(clientConfig("<resourcesconfig/><resourcesconfig/>")));
    }

    @Test
    void xmxIsClampedBetween256AndTheSmallerOfTheMaximumAndTheRam() {
        // Values below 256 are raised to 256. Above that, the cap is the smaller of the RAM and
        // 32768: 65536 with 8192 MiB of RAM gives 8192, and with 131072 MiB gives 32768.
        assertEquals(256, MemoryConfiguration.getXmxMiB(100, () -> 8192));
        assertEquals(2048, MemoryConfiguration.getXmxMiB(2048, () -> 8192));
        assertEquals(8192, MemoryConfiguration.getXmxMiB(65536, () -> 8192));
        assertEquals(32768, MemoryConfiguration.getXmxMiB(65536, () -> 131072));
    }
}
