/*
 * Connects to the given HTTPS address and logs every certificate the server presents. The
 * connection gets a host name verifier and an SSL socket factory that accept any host and any
 * chain, so the handshake completes whatever certificates are sent. getResponseCode then triggers
 * the connection, and getServerCertificates supplies the chain for logging. Both replacements
 * apply to this one connection. Addresses that do not yield an HttpsURLConnection are rejected
 * with SSLPeerUnverifiedException.
 */
package hu.lorrevan.sysinfo;

import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslCertLogger {

    private static final Logger logger = LoggerFactory.getLogger(SslCertLogger.class);

    private static final int SOCKET_TIMEOUT_MS = 10 * 1000;

    public void log(@Nonnull String configurationUrl) throws Exception {
        // A malformed string fails with URISyntaxException, and a string without a scheme fails in
        // toURL with IllegalArgumentException.
        URL url = new URI(Objects.requireNonNull(configurationUrl,
                "configurationUrl can not be null")).toURL();
        URLConnection connection = url.openConnection();

        if (connection instanceof HttpsURLConnection httpsConnection) {
            // accept all, so that we can get the certificate chain
            setAcceptAllHostnameVerifier(httpsConnection);
            // These must be set before the request below opens the connection, because the
            // handshake uses them.
            setAcceptAllTrustManager(httpsConnection);

            // Set some timeout default values, because default is infinity
            httpsConnection.setConnectTimeout(SOCKET_TIMEOUT_MS);
            httpsConnection.setReadTimeout(SOCKET_TIMEOUT_MS);

            // perform the request
            httpsConnection.getResponseCode();

            // The status code from the request above is ignored, since any HTTP response means the
            // handshake has finished, while I/O failures propagate. The chain comes ordered with
            // the server's own certificate first, so #0 is the leaf.
            Certificate[] certificates = httpsConnection.getServerCertificates();
            if (certificates == null || certificates.length == 0) {
                throw new SSLPeerUnverifiedException("No certificates found");
            }

            logger.info("====   SERVER CERTIFICATES   ====");
            for (int i = 0; i < certificates.length; i++) {
                // A certificate of any other type fails this cast with ClassCastException.
                X509Certificate certificate = (X509Certificate) certificates[i];
                logger.info("====   Certificate: #{}   ====", i);
                logger.info("\t[{}]", certificate);
            }
        } else {
            // For example, an http address yields a plain HttpURLConnection and ends here.
            String errorMessage = "Not an HTTPS connection: "
                                  + (connection == null ? null : connection.getClass()) + ", "
                                  + connection;
            throw new SSLPeerUnverifiedException(errorMessage);
        }
    }

    private void setAcceptAllHostnameVerifier(HttpsURLConnection httpsConnection) {
        HostnameVerifier allHostsValid = (hostname, session) -> true;
        httpsConnection.setHostnameVerifier(allHostsValid);
    }

    private void setAcceptAllTrustManager(HttpsURLConnection httpsConnection)
            throws NoSuchAlgorithmException, KeyManagementException {
        // Create a trust manager that does not validate certificate chains
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        };

        // Install the all-trusting trust manager
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key managers and a null random source make the context use its defaults.
        sc.init(null, new TrustManager[]{trustManager}, null);
        SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
        // Only this connection uses the factory, and the default factory for other HTTPS
        // connections is left alone.
        httpsConnection.setSSLSocketFactory(sslSocketFactory);
    }

}
