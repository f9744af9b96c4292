/*
 * Checks how UpdaterConfiguration derives URLs and folders from the configuration URL and how it
 * loads the text language. user.home and the default locale are JVM-wide, so both are saved before
 * each test and restored after it, with user.home pointing to a temporary directory. The full URL
 * appends a file named from the server, the client type and 64bit, plus the updater version as a
 * query. The client folder drops the -admin suffix, and the server name stable is fetched under
 * the file name nova.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;
import com.utils.i18n.ResourcePool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterConfigurationTest {

    @TempDir
    Path home;

    private String userHome;
    private Locale locale;

    @BeforeEach
    void setHome() {
        userHome = System.getProperty("user.home");
        locale = Locale.getDefault();
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restore() {
        System.setProperty("user.home", userHome);
        Locale.setDefault(locale);
    }

    private static UpdaterConfiguration configuration(String url) {
        // Version 3 is what appears as updaterVersion=3 in every expected URL.
        return new UpdaterConfiguration(url, new ClientUpdaterVersion(3));
    }

    @Test
    void urlsAndClientFolderComeFromTheServerName() throws Exception {
        // One trailing slash is removed. Without the -admin suffix the client type is basic, so
        // training becomes training-basic in the file name.
        UpdaterConfiguration basic = configuration("https://host/cfg/training/");
        assertEquals("https://host/cfg/training", basic.getConfigurationUrl());
        assertEquals("https://host/cfg/training/itrack-client-updater-conf-training-basic-64bit.xml?updaterVersion=3",
            basic.getFullConfigurationUrl().toString());
        assertEquals(home.resolve(".iTrack-client-training"), basic.getClientLocation());
        assertEquals(home.resolve(".iTrack-client-training/conf/default/clientconfig.xml"), basic.getClientConfigXmlLocation());

        // With -admin, that suffix is the client type, while the client folder still uses training
        // alone.
        UpdaterConfiguration admin = configuration("https://host/cfg/training-admin");
        assertEquals("training-admin", admin.getServerNameWithClientType());
        assertEquals("https://host/cfg/training-admin/itrack-client-updater-conf-training-admin-64bit.xml?updaterVersion=3",
            admin.getFullConfigurationUrl().toString());
        assertEquals(home.resolve(".iTrack-client-training"), admin.getClientLocation());
    }

    @Test
    void stableIsDownloadedAsNovaKeepingTheAdminSuffix() throws Exception {
        // For stable, the file name uses nova, while the URL path and the client folder keep
        // stable, including the -admin suffix in the path.
        UpdaterConfiguration stable = configuration("https://host/cfg/stable");
        assertEquals("https://host/cfg/stable/itrack-client-updater-conf-nova-basic-64bit.xml?updaterVersion=3",
            stable.getFullConfigurationUrl().toString());
        assertEquals(home.resolve(".iTrack-client-stable"), stable.getClientLocation());
        assertEquals("https://host/cfg/stable-admin/itrack-client-updater-conf-nova-admin-64bit.xml?updaterVersion=3",
            configuration("https://host/cfg/stable-admin").getFullConfigurationUrl().toString());
    }

    @Test
    void moreThanOneTrailingSlashIsRefused() {
        // More than one trailing slash makes the constructor throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> configuration("https://host/cfg/training//"));
    }

    /**
     * Writes or deletes localconf/language.properties in the client folder, calls loadLanguage,
     * and returns the text read through ResourcePool, which then follows the new default locale.
     */
    private String checkingForUpdatesAfterLoadingLanguage(String languageProperties) throws Exception {
        UpdaterConfiguration configuration = configuration("https://host/cfg/training");
        Path file = configuration.getClientLocation().resolve("localconf/language.properties");
        Files.createDirectories(file.getParent());
        if (languageProperties != null) {
            Files.writeString(file, languageProperties);
        } else {
            Files.deleteIfExists(file);
        }
        configuration.loadLanguage();
        return ResourcePool.getResource("updater").getString("info.checking_for_updates");
    }

    @Test
    void languageOfTheTextsComesFromTheClientFolder() throws Exception {
        // language=hu sets hu-HU and gives Hungarian texts. de with country AT sets de-AT, but the
        // texts are English. Without the file, the locale becomes en-US.
        assertEquals("Frissítések keresése…", checkingForUpdatesAfterLoadingLanguage("language=hu\n"));
        assertEquals(Locale.of("hu", "HU"), Locale.getDefault());
        assertEquals("Checking for updates…", checkingForUpdatesAfterLoadingLanguage("language=de\ncountry=AT\n"));
        assertEquals(Locale.of("de", "AT"), Locale.getDefault());
        assertEquals("Checking for updates…", checkingForUpdatesAfterLoadingLanguage(null));
        assertEquals(Locale.of("en", "US"), Locale.getDefault());
    }
}
