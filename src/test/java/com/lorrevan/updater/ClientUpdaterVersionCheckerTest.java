/*
 * Checks that a checker built for updater version 3 accepts a configuration whose
 * minimalClientUpdaterVersion is 3. In the other cases it throws RuntimeFatalError carrying the
 * matching FatalError.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersionChecker;

import org.junit.jupiter.api.Test;
import org.update4j.Configuration;

class ClientUpdaterVersionCheckerTest {

    private static final ClientUpdaterVersionChecker checker = new ClientUpdaterVersionChecker(new ClientUpdaterVersion(3));

    /**
     * Builds the configuration, expects checkCompatibility to throw, and returns the FatalError,
     * so each case compares only the error.
     */
    private static FatalError errorFor(Configuration.Builder configuration) {
        return assertThrows(RuntimeFatalError.class, () -> checker.checkCompatibility(configuration.build())).getError();
    }

    @Test
    void minimalVersionDecidesAndMustBeANumber() {
        assertDoesNotThrow(() -> checker.checkCompatibility(Configuration.builder().property("minimalClientUpdaterVersion", "3").build()));
        // A minimum of 4, above the running 3, makes the updater unsupported. A non-numeric value,
        // blank text or a missing property is instead treated as a server-side configuration
        // error.
        assertEquals(FatalError.UNSUPPORTED_UPDATER_VERSION, errorFor(Configuration.builder().property("minimalClientUpdaterVersion", "4")));
        assertEquals(FatalError.CONFIG_SERVER_ERROR, errorFor(Configuration.builder().property("minimalClientUpdaterVersion", "three")));
        assertEquals(FatalError.CONFIG_SERVER_ERROR, errorFor(Configuration.builder().property("minimalClientUpdaterVersion", " ")));
        assertEquals(FatalError.CONFIG_SERVER_ERROR, errorFor(Configuration.builder()));
    }
}
