package com.utils.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class UpdaterResourceTest {

    @Test
    void englishUpdaterTextComesFromUpdaterLang() {
        ResourceHolder updater = ResourcePool.getInstance().getResourceImpl("updater", Locale.ENGLISH);
        assertEquals("Configuration URL not found. Please give a configuration URL to the program arguments.",
            updater.getString("error.missing_arguments"));
        assertEquals("Time remaining: 01:30", updater.getString("info.time_remaining").formatted("01:30"));
    }
}
