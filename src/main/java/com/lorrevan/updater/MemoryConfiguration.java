package com.lorrevan.updater;

import com.google.common.annotations.VisibleForTesting;
import com.utils.StringUtils;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.common.config.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.xpath.XPathException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only. They derive the Xmx value in MiB from client.xml and the physical RAM.
 */
public class MemoryConfiguration {

    private static final int DEFAULT_XMX = 512; // Used when the config file has no usable value (e.g. on the first run).
    private static final Logger logger = LoggerFactory.getLogger(MemoryConfiguration.class);

    private MemoryConfiguration() {
    }

    /**
     * Reads the memory configuration from the client.xml and calculates an actual Xmx value based on the size of the RAM.
     *
     * @param clientConfigXmlLocation path to the client.xml
     * @return an acceptable Xmx value
     */
    public static int getXmxConfiguration(@Nonnull Path clientConfigXmlLocation) {
        Preconditions2.checkNotNullWithDefaultMessage(clientConfigXmlLocation, "clientConfigXmlLocation");

        Integer configHeapLimitMegabytes = getHeapLimitMegabytesFromConfigFile(clientConfigXmlLocation);
        // A missing file, a missing attribute or an unreadable value all fall back to 512.
        int heapLimitMegabytes = Objects.requireNonNullElse(configHeapLimitMegabytes, DEFAULT_XMX);
        return getXmxMiB(heapLimitMegabytes, new RamSizeProviderImpl());
    }

    @VisibleForTesting
    static int getXmxMiB(int preferredMiB, @Nonnull RamSizeProvider ramSizeProvider) {
        int ramMiB = ramSizeProvider.getRamMiB();

        // Clamp the preferred value between the minimum and the smaller of the maximum and the physical RAM.
        int minXmxMiB = 256;
        int maxXmxMiB = 32768;
        // For example: 512 with 8192 RAM gives 512. 100 gives 256. 65536 with 16384 RAM gives
        // 16384.
        return Math2.clamp(preferredMiB, minXmxMiB, Math.min(maxXmxMiB, ramMiB));
    }


    /**
     * @param clientConfigXmlLocation must not be null
     * @return the configured heap limit in megabytes, or null if it could not be read
     */
    @Nullable
    public static Integer getHeapLimitMegabytesFromConfigFile(@Nonnull Path clientConfigXmlLocation) {
        Preconditions2.checkNotNullWithDefaultMessage(clientConfigXmlLocation, "clientConfigXmlLocation");
        if (Files.notExists(clientConfigXmlLocation)) {
            logger.info("Could not find configuration file (normal on the first run): {}", clientConfigXmlLocation.toAbsolutePath());
            return null;
        }
        logger.info("Parsing [{}]", clientConfigXmlLocation.toAbsolutePath());
        // Expected form: <resourcesconfig heapLimitMB="512"/>
        try {
            String rawHeapLimitMegabytes = getHeapLimitMegabytesValueFromConfigFile(clientConfigXmlLocation);
            logger.info("Raw heapLimitMegabytes: [{}]", rawHeapLimitMegabytes);
            return StringUtils.parseInt(rawHeapLimitMegabytes);
        } catch (RuntimeException | IOException | XPathException e) {
            logger.warn("Could not read {}: {}", clientConfigXmlLocation.toAbsolutePath(), e.getMessage());
            return null;
        }
    }

    /**
     * @param configFile must not be null
     * @return the raw heapLimitMB attribute from the given config file
     */
    @Nullable
    private static String getHeapLimitMegabytesValueFromConfigFile(@Nonnull Path configFile) throws IOException, XPathException {
        Preconditions2.checkNotNullWithDefaultMessage(configFile, "configFile");
        // The XPath matches the attribute on a resourcesconfig element at any depth.
        String heapLimitXpath = "//resourcesconfig/@heapLimitMB";
        // The stream is closed even when parsing throws.
        try (InputStream fileInputStream = Files.newInputStream(configFile)) {
            return XmlUtils.getAttributeValue(fileInputStream, heapLimitXpath).orElse(null);
        }
    }
}
