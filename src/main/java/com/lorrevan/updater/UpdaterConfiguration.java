/*
 * Derives the server name, the client type and the per-user client folders from one configuration
 * URL, and builds from it the full URL of the updater's configuration file, with the updater
 * version as a query parameter. The constructor normalises the URL first, since every later field
 * is computed from its last path segment. The path of the local language file is fixed there too,
 * and loadLanguage reads it later to set the default locale.
 */
package com.lorrevan.updater;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.lorrevan.Language;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;

import hu.lorrevan.common.base.Preconditions2;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.OS;

public class UpdaterConfiguration {
    private static final String ADMIN_CLIENT_TYPE = "-admin";

    @Nonnull
    private final Path baseDirectory = Path.of(".").toAbsolutePath();

    /**
     * Configuration URL without the trailing slash.
     */
    @Nonnull
    private final String configurationUrl;

    /**
     * {@code "training-admin"}
     */
    @Nonnull
    private final String serverNameWithClientType;

    /**
     * Folder name:
     * <ul>
     *     <li>{@code "C:\\Users\\<user>\\.iTrack-client-training"} Windows</li>
     *     <li>{@code "/home/<user>/.iTrack-client-training"} Others (Unix)</li>
     * </ul>
     */
    @Nonnull
    private final Path clientLocation;

    /**
     * File name:
     * <ul>
     *     <li>{@code "C:\\Users\\<user>\\.iTrack-client-training\\conf\\default\\clientconfig.xml"} Windows</li>
     *     <li>{@code "/home/<user>/.iTrack-client-training/conf/default/clientconfig.xml"} Others (Unix)</li>
     * </ul>
     */
    @Nonnull
    private final Path clientConfigXmlLocation;

    /**
     * File name:
     * <ul>
     *     <li>Windows: {@code "C:\\Users\\<user>\\.iTrack-client-training\\localconf\\language.properties"}</li>
     *     <li>Other (Unix): {@code "/home/<user>/.iTrack-client-training/localconf/language.properties"}</li>
     * </ul>
     */
    @Nonnull
    private final Path languagePropertiesLocation;

    @Nonnull
    private final ClientUpdaterVersion clientUpdaterVersion;

    private static final Logger logger = LoggerFactory.getLogger(UpdaterConfiguration.class);

    public UpdaterConfiguration(@Nonnull String configurationUrl, @Nonnull ClientUpdaterVersion clientUpdaterVersion) {
        Preconditions2.checkNotBlankWithDefaultMessage(configurationUrl, "configurationUrl");

        // Only one trailing slash is stripped below, so a URL ending in two or more slashes is
        // rejected rather than leaving a slash at the end.
        Preconditions.checkArgument(!configurationUrl.endsWith("//"),
            "multiple trailing slashes is not supported: %s", configurationUrl);
        this.configurationUrl = Strings.CS.removeEnd(configurationUrl, "/");
        this.serverNameWithClientType = StringUtils.substringAfterLast(this.configurationUrl, "/");

        // Must run after serverNameWithClientType is set, because getServerName reads that field.
        final String serverName = getServerName();
        final String userHome = System.getProperty("user.home");
        // Fails here, before any path is built, when the JVM has no "user.home" property.
        Preconditions2.checkNotNullWithDefaultMessage(userHome, "System property: \"user.home\"");
        // Built from the server name without "-admin", so the admin and basic clients of one
        // server share a client folder.
        this.clientLocation = Path.of(userHome, ".iTrack-client-" + serverName);
        this.clientConfigXmlLocation = Path.of(clientLocation.toString(),
            "conf", "default", "clientconfig.xml");
        this.languagePropertiesLocation = Path.of(clientLocation.toString(),
            "localconf", "language.properties");
        this.clientUpdaterVersion = Preconditions2.checkNotNullWithDefaultMessage(clientUpdaterVersion,
            "clientUpdaterVersion");

        logger.info("Base directory: {}", baseDirectory);
        logger.info("Input configuration URL: {}", configurationUrl);
        logger.info("Parsed configuration URL: {}", this.configurationUrl);
        logger.info("ServerNameWithClientType: {}", this.serverNameWithClientType);
        logger.info("ServerName: {}", serverName);
        logger.info("User home: {}", userHome);
        logger.info("clientLocation: {} ({})", clientLocation, clientLocation.toAbsolutePath());
        logger.info("clientConfigXmlLocation: {} ({})", clientConfigXmlLocation, clientConfigXmlLocation.toAbsolutePath());
        logger.info("Updater version: {}", clientUpdaterVersion);
    }

    /**
     * Strips one trailing "-admin": "training-admin" gives "training", and "training" is returned
     * unchanged.
     */
    private String getServerName() {
        final boolean isAdmin = serverNameWithClientType.endsWith(ADMIN_CLIENT_TYPE);
        if (!isAdmin) {
            return serverNameWithClientType;
        }

        return StringUtils.substringBeforeLast(serverNameWithClientType, ADMIN_CLIENT_TYPE);
    }

    public String getServerNameWithClientType() {
        return serverNameWithClientType;
    }

    public URL getFullConfigurationUrl() throws MalformedURLException, URISyntaxException {
        // Only the file name gets "stable" mapped to "nova"; the server name and client folders
        // keep "stable".
        final String translatedServerNameWithClientType = stableToNovaIfNeedKeepAdmin(serverNameWithClientType);

        final String urlPostfix;
        // Names without "-admin" get the "-basic-64bit" file. Example: "training-admin" with
        // version 5 gives
        // ".../itrack-client-updater-conf-training-admin-64bit.xml?updaterVersion=5", and "stable"
        // gives "...-conf-nova-basic-64bit.xml?updaterVersion=5".
        if (!serverNameWithClientType.endsWith(ADMIN_CLIENT_TYPE)) {
            urlPostfix = "itrack-client-updater-conf-%s-basic-64bit.xml"
                .formatted(translatedServerNameWithClientType);
        } else {
            urlPostfix = "itrack-client-updater-conf-%s-64bit.xml"
                .formatted(translatedServerNameWithClientType);
        }

        // Going through URI checks the syntax and throws URISyntaxException on illegal characters
        // before the URL is made.
        return new URI(configurationUrl + "/" + urlPostfix + "?updaterVersion=" + clientUpdaterVersion.intValue()).toURL();
    }

    /**
     * Only the exact, case-sensitive names "stable" and "stable-admin" are mapped; any other name
     * passes through unchanged.
     */
    private static String stableToNovaIfNeedKeepAdmin(@Nonnull String itrackServerName) {
        Preconditions.checkNotNull(itrackServerName, "itrackServerName cannot be null");

        if (itrackServerName.equals("stable")) {
            return "nova";
        } else if (itrackServerName.equals("stable-admin")) {
            return "nova-admin";
        } else {
            return itrackServerName;
        }
    }

    @VisibleForTesting
    protected String getConfigurationUrl() {
        return configurationUrl;
    }

    protected Path getClientLocation() {
        return clientLocation;
    }

    protected Path getClientConfigXmlLocation() {
        return clientConfigXmlLocation;
    }

    @Nonnull
    public Path getBaseDir() {
        return baseDirectory;
    }

    @Nonnull
    public OS getCurrentOs() {
        // Fails instead of returning null when update4j cannot tell the current OS.
        return Preconditions2.checkNotNullWithDefaultMessage(
            OS.CURRENT, "OS.CURRENT"
        );
    }

    @Nonnull
    public ClientUpdaterVersion getClientUpdaterVersion() {
        return clientUpdaterVersion;
    }

    public void loadLanguage() {
        String lang = null;
        String country = null;
        try {
            Properties props = new Properties();
            // A missing or unreadable file throws IOException, which the empty catch swallows, so
            // lang stays null and the fallback below applies.
            try (InputStream languagePropertiesStream = Files.newInputStream(languagePropertiesLocation)) {
                props.load(languagePropertiesStream);
            }
            lang = props.getProperty("language");
            country = props.getProperty("country");
        }
        catch (IOException e) {
        }

        // Country is reset along with language, so a country is never used without its language; a
        // language with no country passes a null country.
        if (lang == null) {
            lang = "default";
            country = null;
        }

        Language.setDefaultLocale(lang, country);
    }

}
