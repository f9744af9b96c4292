/*
 * Tests SslCertLogger against throwaway local servers. One test starts a loopback HTTPS server
 * whose key comes from a test keystore and checks the first log lines that SslCertLogger writes.
 * The other points the logger at a plain HTTP server and expects SSLPeerUnverifiedException. Each
 * server is stopped in a finally block so a failed assertion does not leave it bound.
 */
package hu.lorrevan.sysinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.utils.log.LogCapture;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.jupiter.api.Test;

class SslCertLoggerTest {

    /**
     * Builds and starts an HTTPS server on an ephemeral loopback port that answers every path with
     * a small XML body. The caller must stop it.
     */
    private static HttpsServer httpsServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = SslCertLoggerTest.class.getResourceAsStream("/certificates.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        // Removing this entry leaves the other keystore entries for the key manager, so the server
        // presents the certificate the log assertions expect.
        keyStore.deleteEntry("plain");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source make the context use the platform defaults; only
        // the server's own key matters here.
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 asks the OS for any free port, read back later through getAddress().
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            byte[] body = "<configuration/>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void certificateChainOfAnHttpsServerIsLogged() throws Exception {
        HttpsServer server = httpsServer();
        try (LogCapture log = new LogCapture(SslCertLogger.class)) {
            new SslCertLogger().log("https://127.0.0.1:" + server.getAddress().getPort() + "/cfg/training");
            List<String> lines = log.lines();
            assertEquals("INFO ====   SERVER CERTIFICATES   ====", lines.get(0));
            assertEquals("INFO ====   Certificate: #0   ====", lines.get(1));
            assertTrue(lines.get(2).contains("Subject: CN=127.0.0.1, O=Zscaler Inc."), lines.get(2));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void plainHttpIsRefused() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        try {
            // A plain HTTP connection has no peer certificates, so the logger is expected to fail
            // rather than log an empty chain.
            assertThrows(SSLPeerUnverifiedException.class, () -> new SslCertLogger().log("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        } finally {
            server.stop(0);
        }
    }
}
