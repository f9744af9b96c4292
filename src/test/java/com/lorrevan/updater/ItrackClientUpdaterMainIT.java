/*
 * End-to-end checks of the packaged updater jar. One child JVM runs the server script from stubs/,
 * which serves the configuration and files, and the updater jar runs as a second child process in
 * a per-test temporary directory. runUpdater collects the exit code and the log, stopping early
 * once an error is logged, because the error dialog would otherwise block. The tests follow a
 * first install and a second run that reuses the extracted JDK and applies a changed heap limit,
 * then provoke fatal errors and check their codes in the log.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the built jar as its users do (splash and Add-Opens from the manifest), under the display
 * of the build, against the stand-in update server of stubs/ on 127.0.0.1.
 */
class ItrackClientUpdaterMainIT {

    /**
     * The child processes use the same Java installation as the test itself.
     */
    static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    static final Path JAR = Path.of("target", "itrack-client-updater.jar").toAbsolutePath();

    static Process server;
    static String configurationUrl;

    @TempDir
    Path workDir;

    /**
     * One server is shared by the class and requires at least updater version 1. Tests that need
     * other server settings start their own server.
     */
    @BeforeAll
    static void startServer() throws Exception {
        int port = freePort();
        server = startServer(port, "1");
        configurationUrl = "http://127.0.0.1:" + port + "/cfg/training";
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    /**
     * The port is free when the socket closes but is not reserved afterwards.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts stubs/UpdateServer.java as the README does and waits until it listens. */
    static Process startServer(int port, String minimalClientUpdaterVersion, String... settings) throws IOException {
        List<String> command = new ArrayList<>(List.of(JAVA, "-cp", "target/lib/*", "-Dport=" + port,
                "-DminimalClientUpdaterVersion=" + minimalClientUpdaterVersion));
        command.addAll(List.of(settings));
        command.add("stubs/UpdateServer.java");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, and treats the server as ready only if
        // that line mentions listening.
        String line = process.inputReader().readLine();
        assertTrue(line != null && line.contains("listening"), "server did not start: " + line);
        // The rest of the output is drained on a virtual thread, so a full pipe buffer cannot
        // stall the server.
        Thread.startVirtualThread(() -> {
            try {
                process.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (IOException e) {
                // the server ended
            }
        });
        return process;
    }

    /** The updater's exit code and its log, or -1 when it was still running after the timeout. */
    record Run(int exitCode, String log) {
    }

    /**
     * Starts the updater jar in workDir with user.home in workDir/home and waits up to 60 s for its
     * exit, or for its log of an error, after which its error dialog would wait for the user.
     */
    Run runUpdater(String... args) throws Exception {
        // user.home points inside workDir, so the client folder under the home directory and its
        // lock file belong to this test alone.
        List<String> command = new ArrayList<>(List.of(JAVA, "-Duser.home=" + workDir.resolve("home"), "-jar", JAR.toString()));
        command.addAll(List.of(args));
        Path log = workDir.resolve("updater.log");
        Process process = new ProcessBuilder(command).directory(workDir.toFile())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Polls up to 600 times at 100 ms, about 60 s, and ends early when the process exits or
        // the log shows one of the two error messages.
        for (int i = 0; i < 600 && !process.waitFor(100, TimeUnit.MILLISECONDS); i++) {
            String text = Files.readString(log, StandardCharsets.UTF_8);
            if (text.contains("Fatal error details") || text.contains("An error occurred")) {
                break;
            }
        }
        // Liveness is read before destroyForcibly, so a process that had to be killed reports -1
        // rather than the exit value of the kill.
        boolean exited = !process.isAlive();
        process.destroyForcibly().waitFor();
        return new Run(exited ? process.exitValue() : -1, Files.readString(log, StandardCharsets.UTF_8));
    }

    static void assertFatalError(int errorCode, Run run) {
        // The trailing comma keeps code 1 from matching 10, 11 or 13.
        assertTrue(run.log().contains("Fatal error occurred, error code: " + errorCode + ","), run.log());
    }

    /** The last line that the stand-in client wrote, waiting for it up to 10 s. */
    String clientStart(int expectedStarts) throws Exception {
        // The started client appends one line per start to this file, so waiting for
        // expectedStarts lines tells a second start from the first.
        Path record = workDir.resolve("training/client-started.txt");
        for (int i = 0; i < 100; i++) {
            if (Files.exists(record)) {
                List<String> lines = Files.readAllLines(record);
                if (lines.size() >= expectedStarts) {
                    return lines.get(lines.size() - 1);
                }
            }
            Thread.sleep(100);
        }
        return "no start recorded";
    }

    @Test
    void updatesTheClientAndStartsItWithItsHeapSize() throws Exception {
        Run first = runUpdater(configurationUrl);
        assertEquals(0, first.exitCode(), first.log());
        // With no client configuration yet, the client starts with the default heap of 512.
        assertEquals("started with heap 512", clientStart(1));
        assertTrue(Files.isRegularFile(workDir.resolve("training/jdk/bin/java")));
        assertTrue(Files.isExecutable(workDir.resolve("training/itrack-client.sh")));
        assertTrue(first.log().contains("Extracting JDK jar file"), first.log());

        // Writing heapLimitMB=1024 into the client configuration under user.home changes the heap
        // on the next start. The second run also finds the JDK already extracted and skips
        // extraction.
        Path clientConfig = workDir.resolve("home/.iTrack-client-training/conf/default/clientconfig.xml");
        Files.createDirectories(clientConfig.getParent());
        Files.writeString(clientConfig, "<clientconfig><resourcesconfig heapLimitMB=\"1024\"/></clientconfig>");
        Run second = runUpdater(configurationUrl);
        assertEquals(0, second.exitCode(), second.log());
        assertEquals("started with heap 1024", clientStart(2));
        assertTrue(second.log().contains("Jar extract skipped 'jdk' directory is up to date"), second.log());
    }

    @Test
    void fatalErrorsAreReportedWithTheirCodes() throws Exception {
        Files.createDirectories(workDir.resolve("conf"));
        // A conf/logback.xml in the working directory replaces the logging setup, and the [own]
        // prefix in the log shows that it was read. Running with no URL gives code 5, and so does
        // running with two URLs further down.
        Files.writeString(workDir.resolve("conf/logback.xml"), """
                <configuration>
                  <appender name="CONSOLE" class="ch.qos.logback.core.ConsoleAppender">
                    <encoder><pattern>[own] %msg%n</pattern></encoder>
                  </appender>
                  <root level="INFO"><appender-ref ref="CONSOLE"/></root>
                </configuration>
                """);
        assertTrue(runUpdater().log().contains("[own] Fatal error occurred, error code: 5,"));
        Files.delete(workDir.resolve("conf/logback.xml"));

        // A regular file where the client folder belongs makes the updater fail with code 13.
        Files.writeString(workDir.resolve("training"), "a file where the client folder should be");
        assertFatalError(13, runUpdater(configurationUrl));
        Files.delete(workDir.resolve("training"));

        assertFatalError(5, runUpdater(configurationUrl, configurationUrl));
        // Nothing listens on a fresh free port, so the configuration cannot be fetched: code 2.
        assertFatalError(2, runUpdater("http://127.0.0.1:" + freePort() + "/cfg/training"));
        // Two trailing slashes lead to the general error message rather than a fatal-error code.
        Run otherError = runUpdater(configurationUrl + "//");
        assertTrue(otherError.log().contains("An error occurred") && otherError.log().contains("multiple trailing slashes"), otherError.log());

        // Holding an exclusive lock on the client's lock file makes the updater report code 11.
        // The log must not contain the error-report capture line for this case.
        Path lockFile = workDir.resolve("home/.iTrack-client-training/client.lck");
        Files.createDirectories(lockFile.getParent());
        try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = channel.lock()) {
            Run second = runUpdater(configurationUrl);
            assertFatalError(11, second);
            assertFalse(second.log().contains("Sentry capture"), second.log());
        }

        int port = freePort();
        // A server that requires at least updater version 2 gives code 10.
        Process tooNew = startServer(port, "2");
        try {
            assertFatalError(10, runUpdater("http://127.0.0.1:" + port + "/cfg/training"));
        } finally {
            tooNew.destroy();
        }

        port = freePort();
        // A server pointed at an empty folder through -Dfolder makes the updater fail with code 7.
        Process noStarter = startServer(port, "1", "-Dfolder=" + Files.createDirectories(workDir.resolve("site")));
        try {
            assertFatalError(7, runUpdater("http://127.0.0.1:" + port + "/cfg/training"));
        } finally {
            noStarter.destroy();
        }
    }
}
