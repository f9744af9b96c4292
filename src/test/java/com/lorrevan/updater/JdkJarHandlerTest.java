/*
 * Checks that getOsJdkJarFile picks the JDK jar inside the client folder from the os.name and
 * os.arch system properties, named like linux-x64 or osx-aarch64, and throws
 * UNKOWN_OPERATING_SYSTEM for an unsupported system.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JdkJarHandlerTest {

    private final String osName = System.getProperty("os.name");
    private final String osArch = System.getProperty("os.arch");

    /**
     * These properties are JVM-wide, so each test puts back the values read when the test instance
     * was created.
     */
    @AfterEach
    void restore() {
        System.setProperty("os.name", osName);
        System.setProperty("os.arch", osArch);
    }

    private static String jarFor(String osName, String osArch) {
        System.setProperty("os.name", osName);
        System.setProperty("os.arch", osArch);
        return JdkJarHandler.getOsJdkJarFile(Path.of("client")).toString();
    }

    @Test
    void jarIsNamedAfterOperatingSystemAndArchitecture() {
        // amd64 maps to x64 and aarch64 stays as it is; Mac OS X maps to osx, and Windows 11 maps
        // to windows.
        assertEquals(Path.of("client", "linux-x64.jar").toString(), jarFor("Linux", "amd64"));
        assertEquals(Path.of("client", "linux-aarch64.jar").toString(), jarFor("Linux", "aarch64"));
        assertEquals(Path.of("client", "osx-aarch64.jar").toString(), jarFor("Mac OS X", "aarch64"));
        assertEquals(Path.of("client", "windows-x64.jar").toString(), jarFor("Windows 11", "amd64"));
        assertEquals(FatalError.UNKOWN_OPERATING_SYSTEM,
            assertThrows(RuntimeFatalError.class, () -> jarFor("SunOS", "sparcv9")).getError());
    }
}
