package com.lorrevan.updater;

import com.google.common.collect.ImmutableList;

import hu.lorrevan.common.base.Preconditions2;

import java.security.cert.Certificate;

import javax.annotation.Nonnull;

import org.update4j.Configuration;

/**
 * The ConfigurationDownloadResult contains the update4j configuration and the collected response header information.
 *
 * @param configuration the update4j configuration stored in an XML file.
 * @param peerCertificates the peer certificates, can be empty for an unencrypted HTTP connection
 */
record ConfigurationDownloadResult(@Nonnull Configuration configuration, @Nonnull ImmutableList<Certificate> peerCertificates) {

    /**
     * Creates an instance of this record.
     *
     * @param configuration the update4j configuration, not null
     * @param peerCertificates the peer certificates, not null
     */
    ConfigurationDownloadResult {
        // Runs before the fields are assigned. peerCertificates may be empty when there was no TLS
        // handshake, but it is never null.
        Preconditions2.checkNotNullWithDefaultMessage(configuration, "configuration");
        Preconditions2.checkNotNullWithDefaultMessage(peerCertificates, "peerCertificates");
    }
}
