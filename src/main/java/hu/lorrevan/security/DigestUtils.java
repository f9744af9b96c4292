/*
 * Computes lowercase hex MD5, SHA-1 and SHA-256 digests of strings encoded as UTF-8, and hands out
 * MessageDigest objects for those algorithms and SHA-512. The four prototype digests are created
 * once, when the class initializes. Every public method works on what ObjectUtils.clone returns
 * for a prototype rather than on the shared field itself.
 */
package hu.lorrevan.security;

import hu.lorrevan.common.base.ObjectUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class DigestUtils {

    public static String md5Hex(String input) {
        return encode(input, MD5_DIGEST);
    }

    public static String sha1Hex(String input) {
        return encode(input, SHA_1_DIGEST);
    }

    public static String sha256Hex(String input) {
        return encode(input, SHA_256_DIGEST);
    }

    private static String encode(String plainText, MessageDigest digest) {
        MessageDigest digest2 = ObjectUtils.clone(digest);
        // A null input fails here with NullPointerException, while an empty string still yields
        // the digest of zero bytes.
        byte[] encodedhash = digest2
                .digest(plainText.getBytes(StandardCharsets.UTF_8));
        // Two hex characters per byte with no separators, so MD5 gives 32 characters and SHA-256
        // gives 64.
        return HexFormat.of().formatHex(encodedhash);
    }


    // -----------------
    // digest creation
    // -----------------

    private static MessageDigest createDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // This runs during static initialization, so an unsupported algorithm surfaces as
            // ExceptionInInitializerError on first use of the class.
            throw new RuntimeException(e);
        }
    }

    // -----------------
    // digest providers
    // callers get clones of the shared prototype digests
    // -----------------

    private static final MessageDigest MD5_DIGEST = createDigest("MD5");
    private static final MessageDigest SHA_1_DIGEST = createDigest("SHA-1");
    private static final MessageDigest SHA_256_DIGEST = createDigest("SHA-256");
    private static final MessageDigest SHA_512_DIGEST = createDigest("SHA-512");

    public static MessageDigest getMd5Digest() {
        return ObjectUtils.clone(MD5_DIGEST);
    }

    public static MessageDigest getSha1Digest() {
        return ObjectUtils.clone(SHA_1_DIGEST);
    }

    public static MessageDigest getSha256Digest() {
        return ObjectUtils.clone(SHA_256_DIGEST);
    }

    public static MessageDigest getSha512Digest() {
        return ObjectUtils.clone(SHA_512_DIGEST);
    }

}
