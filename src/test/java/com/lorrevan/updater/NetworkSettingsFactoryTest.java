/*
 * Checks that NetworkSettingsFactory chooses timeouts from a certificate list. A list holding the
 * keystore's non-plain certificate, even after a plain one, gives three timeouts of 120,000, while
 * a plain-only or empty list gives NetworkSettings.DEFAULT.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

import org.junit.jupiter.api.Test;

class NetworkSettingsFactoryTest {

    /** certificates.p12: "zscaler" (O=Zscaler Inc.) and "plain" (O=Example), password changeit. */
    static Certificate certificate(String alias) throws Exception {
        // Loads the PKCS12 keystore from the test classpath with its password. getCertificate
        // returns null for an alias that is not in the keystore.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = NetworkSettingsFactoryTest.class.getResourceAsStream("/certificates.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        return keyStore.getCertificate(alias);
    }

    @Test
    void zscalerCertificateGivesLongTimeouts() throws Exception {
        assertEquals(new NetworkSettings(120_000, 120_000, 120_000),
            new NetworkSettingsFactory(List.of(certificate("plain"), certificate("zscaler"))).createNetworkSettings());
        assertEquals(NetworkSettings.DEFAULT, new NetworkSettingsFactory(List.of(certificate("plain"))).createNetworkSettings());
        assertEquals(NetworkSettings.DEFAULT, new NetworkSettingsFactory(List.of()).createNetworkSettings());
    }
}
