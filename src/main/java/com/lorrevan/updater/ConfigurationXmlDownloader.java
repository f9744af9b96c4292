package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.common.exception.ExceptionUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.net.ssl.SSLException;

import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;
import org.xml.sax.SAXException;

/**
 * The ConfigurationXmlDownloader downloads an update4j configuration XML file from the given URL.
 */
public class ConfigurationXmlDownloader {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationXmlDownloader.class);

    /**
     * The network settings used to configure the OkHttpClient hTTP client.
     */
    private final NetworkSettings networkSettings = NetworkSettings.DEFAULT;

    /**
     * Downloads the configuration from the given URL.
     *
     * @param url the configuration URL to download
     * @return the confinguration download result
     * @throws RuntimeFatalError if unable to download, or found error in the body
     */
    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "False-positive. From the SpotBugs documentation: 'Note that Sun's javac compiler often generates dead stores for final local variables. Because SpotBugs is a bytecode-based tool, there is no easy way to eliminate these false positives.'")
    @SuppressWarnings({"squid:S3776", "squid:S1125"}) // 'true' should not be used in boolean expressions; Cognitive Complexity
    public ConfigurationDownloadResult download(@Nonnull final URL url) {
        Preconditions2.checkNotNullWithDefaultMessage(url, "url");
        logger.info("Download config file: {}", url);
        // A new client on every call, with millisecond timeouts taken from
        // NetworkSettings.DEFAULT.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(networkSettings.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .writeTimeout(networkSettings.writeTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(networkSettings.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        try (Response response = client.newCall(request).execute()) {
            logger.info("Response: {}", response);
            if (response.isSuccessful()) {
                // 1024 * 1024 = 1,048,576 bytes at most are peeked, so an oversized body is never
                // read whole into memory.
                final long limitBytes = 1024L * 1024L;
                final String body = toLimitedString(response, limitBytes);
                // A whitespace-only body is reported as a server error before any XML parsing is
                // tried.
                if (StringUtils.isBlank(body)) {
                    throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, new Exception("Configuration download error, empty body: " + response));
                }
                // 1,048,576 * 3 / 10 = 314,572 characters, checked in characters rather than
                // bytes. A UTF-8 body cut at the peek limit decodes to at least 349,525
                // characters, so a truncated body cannot pass.
                final long maximumBodyLength = limitBytes * 3L / 10L;
                if (body.length() > maximumBodyLength) {
                    throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, new Exception("Configuration download error, too long body: " + response));
                }
                // Malformed XML ends up in the catch below as an IOException with a SAXException
                // cause.
                final Configuration configuration = createConfiguration(body);
                // Read after parsing succeeds. The list is empty for plain HTTP.
                final ImmutableList<Certificate> peerCertificates = getCertificates(response);
                return new ConfigurationDownloadResult(configuration, peerCertificates);
            }
            // Any non-2xx status lands here.
            throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, new Exception("Configuration download error: " + response));
        } catch (IOException e) {
            // All three types map to CONFIG_SERVER_ERROR, so their order does not matter. Any
            // other IOException, such as a timeout or unknown host, becomes CONFIG_FILE_OPEN,
            // whose message asks the user to check the connection.
            handleAsConfigServerErrorIfType(e, EOFException.class);
            handleAsConfigServerErrorIfType(e, SSLException.class);
            handleAsConfigServerErrorIfType(e, SAXException.class);
            throw new RuntimeFatalError(FatalError.CONFIG_FILE_OPEN, e);
        }
    }

    /**
     * Test the given exception for the given exception class, which might not be at the exception itself but in the cause chain.
     *
     * @param e exception to check
     * @param clazz the class to find in the cause chain
     * @param <T> type of clazz
     */
    private static <T extends Throwable> void handleAsConfigServerErrorIfType(final Exception e, final Class<T> clazz) {
        // Returns normally when there is no match, so the caller falls through to the next check.
        if (ExceptionUtils.containsCauseWithSuperClass(e, clazz)) {
            throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, e);
        }
    }

    /**
     * Creates an update4j configuration object.
     *
     * @param body      the body of the response
     * @return the created configuration
     * @throws IOException if IO error occurs
     */
    @Nonnull
    private static Configuration createConfiguration(final String body) throws IOException {
        final StringReader reader = new StringReader(body);
        return Configuration.read(reader);
    }

    /**
     * Returns up to limitBytes of the response as a string.
     *
     * @param response   the response to read
     * @param limitBytes the limit for the body
     * @return a possibly truncated string for the body
     * @throws IOException if an I/O error occurs
     */
    @Nonnull
    private static String toLimitedString(final Response response, final long limitBytes) throws IOException {
        // The peek copies up to limitBytes into a separate body and leaves the original response
        // body unread.
        final ResponseBody responseBody = response.peekBody(limitBytes);
        return toString(responseBody);
    }

    /**
     * Converts the body to string representation, and doesn't closes the ResponseBody.
     *
     * @param responseBody the responseBody to read
     * @return the string for the body
     * @throws IOException if an I/O error occurs
     */
    @Nonnull
    private static String toString(final ResponseBody responseBody) throws IOException {
        // The charset comes from the Content-Type header, with UTF-8 when none is given.
        final Reader reader = responseBody.charStream();
        try (StringWriter writer = new StringWriter()) {
            reader.transferTo(writer);
            return writer.toString();
        }
    }

    private static ImmutableList<Certificate> getCertificates(final Response response) {
        final Handshake handshake = response.handshake();
        // Plain HTTP has no handshake. This is logged as a warning, but the download is not
        // failed.
        if (handshake == null) {
            logger.warn("No handshake information while the connection should be HTTPS");
            return ImmutableList.of();
        }

        final List<Certificate> peerCertificates = handshake.peerCertificates();
        Preconditions.checkNotNull(peerCertificates, "peerCertificates cannot be null");

        return ImmutableList.copyOf(peerCertificates);
    }
}
