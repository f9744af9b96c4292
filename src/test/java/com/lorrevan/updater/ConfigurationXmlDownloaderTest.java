/*
 * Runs ConfigurationXmlDownloader against an in-process JDK HTTP server on the loopback address.
 * One path serves a configuration written by the update4j builder, and others answer with status
 * 500, an empty body or truncated XML. An unregistered path gets the server's 404. Each of these
 * server-side failures becomes CONFIG_SERVER_ERROR, whereas a port with nothing listening becomes
 * CONFIG_FILE_OPEN.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.update4j.Configuration;

class ConfigurationXmlDownloaderTest {

    private static HttpServer server;

    /**
     * Registers a handler that replies with the given status and UTF-8 body. A length of -1 tells
     * the JDK server there is no body, since 0 would mean chunked encoding.
     */
    private static void serve(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system choose a free port, which download reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/ok.xml", 200, Configuration.builder().property("minimalClientUpdaterVersion", "1").build().toString());
        serve("/error.xml", 500, "<configuration/>");
        serve("/empty.xml", 200, "");
        serve("/malformed.xml", 200, "<configuration><base");
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static ConfigurationDownloadResult download(String path) throws Exception {
        return new ConfigurationXmlDownloader().download(new URI("http://127.0.0.1:" + server.getAddress().getPort() + path).toURL());
    }

    private static FatalError errorOf(String path) {
        return assertThrows(RuntimeFatalError.class, () -> download(path)).getError();
    }

    @Test
    void configurationIsReadFromTheBody() throws Exception {
        ConfigurationDownloadResult result = download("/ok.xml");
        assertEquals("1", result.configuration().getResolvedProperty("minimalClientUpdaterVersion"));
        // Plain HTTP has no TLS session, so the result carries no peer certificates.
        assertEquals(0, result.peerCertificates().size());
    }

    @Test
    void serverFailuresAreConfigServerErrorsAndNoConnectionIsConfigFileOpen() throws Exception {
        assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf("/missing.xml"));
        assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf("/error.xml"));
        assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf("/empty.xml"));
        assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf("/malformed.xml"));
        // Binding port 0 and closing the socket at once yields a port that is very likely unused,
        // so the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        URI unreachable = new URI("http://127.0.0.1:" + closedPort + "/ok.xml");
        assertEquals(FatalError.CONFIG_FILE_OPEN, assertThrows(RuntimeFatalError.class,
            () -> new ConfigurationXmlDownloader().download(unreachable.toURL())).getError());
    }
}
