/*
 * Reads "minimalClientUpdaterVersion" from an update4j Configuration and throws RuntimeFatalError
 * unless this updater's version reaches it. A blank or non-numeric value is reported as
 * CONFIG_SERVER_ERROR, and a too-old updater as UNSUPPORTED_UPDATER_VERSION with a message
 * pointing to the latest installer. The check returns normally only when the property parses to an
 * integer no greater than the version given to the constructor.
 */
package com.lorrevan.updater.versionchecker;

import com.lorrevan.updater.FatalError;
import com.lorrevan.updater.RuntimeFatalError;

import hu.lorrevan.common.base.Preconditions2;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;

public class ClientUpdaterVersionChecker {
    @Nonnull
    private final ClientUpdaterVersion clientUpdaterVersion;

    private static final Logger logger = LoggerFactory.getLogger(ClientUpdaterVersionChecker.class);

    public ClientUpdaterVersionChecker(@Nonnull ClientUpdaterVersion clientUpdaterVersion) {
        this.clientUpdaterVersion = Preconditions2.checkNotNullWithDefaultMessage(clientUpdaterVersion,
            "clientUpdaterVersion");
    }

    public void checkCompatibility(@Nonnull Configuration configuration) {
        Preconditions2.checkNotNullWithDefaultMessage(configuration, "configuration");

        final String rawMinimalClientUpdaterVersion = configuration.getResolvedProperty("minimalClientUpdaterVersion");
        logger.info("updater version: {}", clientUpdaterVersion);
        logger.info("required minimal version: [{}]", rawMinimalClientUpdaterVersion);
        // Blank text is rejected first, so the parse below only sees non-blank input.
        if (StringUtils.isBlank(rawMinimalClientUpdaterVersion)) {
            final String details = "Invalid XML, missing client updater version";
            throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, details);
        }

        final Integer minimalClientUpdaterVersion = com.utils.StringUtils.parseInt(rawMinimalClientUpdaterVersion);
        // A null result from parseInt is treated as text that is not a number.
        if (minimalClientUpdaterVersion == null) {
            final String details = "Invalid XML, invalid client updater version";
            throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, details);
        }

        // The comparison is inclusive: version 5 passes a minimum of 5 and fails a minimum of 6.
        if (!clientUpdaterVersion.isGreaterOrEqualTo(minimalClientUpdaterVersion)) {
            final String defaultDetails =
                "Unsupported iTrack installer version, please download the latest installer from https://help.product.example/";
            throw new RuntimeFatalError(FatalError.UNSUPPORTED_UPDATER_VERSION, defaultDetails);
        }
    }
}
