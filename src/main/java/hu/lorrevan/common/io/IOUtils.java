/*
 * Converts between streams, strings and byte arrays, using UTF-8 wherever no charset is given.
 */
package hu.lorrevan.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

import org.apache.commons.io.input.UnsynchronizedByteArrayInputStream;

public class IOUtils {
    public static String toString(
            @Nonnull InputStream input
    ) throws IOException {
        return toString(input, StandardCharsets.UTF_8);
    }

    public static String toString(
            @Nonnull InputStream input,
            @Nonnull Charset charset
    ) throws IOException {
        // Reads the stream to its end into memory before decoding; the stream is left exhausted
        // but is not closed here.
        return new String(input.readAllBytes(), charset);
    }

    public static UnsynchronizedByteArrayInputStream toInputStream(
            @Nonnull String s
    ) {
        // Encodes as UTF-8, the same charset the one-argument toString decodes with.
        return toInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    public static UnsynchronizedByteArrayInputStream toInputStream(
            @Nonnull byte[] bytes
    ) {
        return new UnsynchronizedByteArrayInputStream(bytes);
    }
}
