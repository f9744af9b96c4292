/*
 * Checks getMessage: the error's text, a blank line and the error code, then the trimmed details
 * after another blank line. Blank details are left out entirely.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ItrackClientUpdaterMainTest {

    @Test
    void dialogMessageHasTextCodeAndDetails() {
        assertEquals("Could not download the configuration file, please retry later.\n\nError code: 8\n\nInvalid XML",
            ItrackClientUpdaterMain.getMessage(FatalError.CONFIG_SERVER_ERROR, " Invalid XML\n"));
        assertEquals("Invalid configuration URL.\n\nError code: 1",
            ItrackClientUpdaterMain.getMessage(FatalError.CONFIG_URL_INVALID, " "));
    }
}
