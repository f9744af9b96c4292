/*
 * Chooses download timeouts from a connection's peer certificates. The decision is made once in
 * the constructor: if any X.509 certificate names a specific TLS-inspecting proxy in its issuer or
 * subject, all three timeouts become 120 seconds; otherwise the defaults apply.
 * createNetworkSettings returns that same instance on every call.
 */
package com.lorrevan.updater;

import hu.lorrevan.common.base.Preconditions2;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.Strings;

public class NetworkSettingsFactory {

    @Nonnull private final NetworkSettings networkSettings;

    public NetworkSettingsFactory(@Nonnull Collection<Certificate> peerCertificates) {
        // Use longer timeouts when the connection goes through a Zscaler proxy.
        if (peerCertificates.stream().anyMatch(NetworkSettingsFactory::isZscaler)) {
            final int connectTimeoutMillis = 120_000;
            final int readTimeoutMillis = 120_000;
            final int writeTimeoutMillis = 120_000;

            networkSettings = new NetworkSettings(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);

        } else {
            networkSettings = NetworkSettings.DEFAULT;
        }
    }

    @Nonnull
    public NetworkSettings createNetworkSettings() {
        return networkSettings;
    }

    private static boolean isZscaler(@Nonnull Certificate certificate) {
        Preconditions2.checkNotNullWithDefaultMessage(certificate, "certificate");
        // Certificates that are not X.509 never match, because they have no issuer or subject
        // principal to inspect.
        if (certificate instanceof X509Certificate x509Certificate) {
            final String zscalerId = "zscaler";

            // The issuer is checked before the subject; a match in either is enough.
            if (nameContains(x509Certificate.getIssuerX500Principal(), zscalerId)) {
                return true;
            }

            if (nameContains(x509Certificate.getSubjectX500Principal(), zscalerId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nameContains(@Nullable Principal principal, @Nonnull String searchString) {
        Preconditions2.checkNotBlankWithDefaultMessage(searchString, "searchString");

        if (principal == null) {
            return false;
        }
        String name = principal.getName();
        // The match is case-insensitive, so the marker found in any letter case still selects the
        // longer timeouts.
        return Strings.CI.contains(name, searchString);
    }
}
