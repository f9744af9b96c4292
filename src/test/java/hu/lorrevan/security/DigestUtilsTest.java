/*
 * Checks the DigestUtils helpers: the text methods must return the expected lowercase hex MD5,
 * SHA-1 and SHA-256 digests of "abc", and each digest getter must hand out a MessageDigest whose
 * state is separate from any other.
 */
package hu.lorrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class DigestUtilsTest {

    @Test
    void hexDigestsOfUtf8Text() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5Hex("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtils.sha1Hex("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DigestUtils.sha256Hex("abc"));
        // A second call must give the same hex, so no digest state carries over from one call to
        // the next.
        assertEquals(DigestUtils.sha256Hex("abc"), DigestUtils.sha256Hex("abc"));
    }

    @Test
    void digestsHandedOutAreIndependent() {
        MessageDigest first = DigestUtils.getSha256Digest();
        MessageDigest second = DigestUtils.getSha256Digest();
        // Updates to the two objects are interleaved, so a shared instance would mix "a", "x" and
        // "bc" and both checks below would fail.
        first.update("a".getBytes(StandardCharsets.UTF_8));
        second.update("x".getBytes(StandardCharsets.UTF_8));
        first.update("bc".getBytes(StandardCharsets.UTF_8));
        assertEquals(DigestUtils.sha256Hex("abc"), HexFormat.of().formatHex(first.digest()));
        assertEquals(DigestUtils.sha256Hex("x"), HexFormat.of().formatHex(second.digest()));
        // Lengths are in bytes: 64 for SHA-512, 16 for MD5 and 20 for SHA-1.
        assertEquals(64, DigestUtils.getSha512Digest().getDigestLength());
        assertEquals(16, DigestUtils.getMd5Digest().getDigestLength());
        assertEquals(20, DigestUtils.getSha1Digest().getDigestLength());
    }
}
