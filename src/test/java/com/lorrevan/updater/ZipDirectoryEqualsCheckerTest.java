/*
 * Tests that ZipDirectoryEqualsChecker compares an archive with a directory. Each test starts from
 * a small archive of stored entries that ZipUtil has unpacked into jdk, so the two sides match.
 * The test then changes one side and checks the result. unpackedJar resets the zip and jdk fields
 * before every test, and equalsJdk builds a new checker on each call so it sees the files as they
 * are at that moment.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zeroturnaround.zip.ZipUtil;

class ZipDirectoryEqualsCheckerTest {

    @TempDir
    Path dir;

    private Path zip;
    private Path jdk;

    /**
     * ZipOutputStream rejects a stored entry unless its size, compressed size and CRC are set
     * before putNextEntry. For stored data both sizes equal the byte length.
     */
    private static void putStored(ZipOutputStream out, String name, String content) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        entry.setCompressedSize(bytes.length);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(bytes);
        out.closeEntry();
    }

    @BeforeEach
    void unpackedJar() throws IOException {
        zip = dir.resolve("linux-x64.jar");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // A name ending in a slash with empty content makes a directory entry, so unpacking
            // creates bin as a directory.
            putStored(out, "bin/", "");
            putStored(out, "bin/java", "#!/bin/sh\necho java\n");
            putStored(out, "release", "JAVA_VERSION=\"21\"\n");
        }
        jdk = dir.resolve("jdk");
        ZipUtil.unpack(zip.toFile(), jdk.toFile());
    }

    private boolean equalsJdk() {
        return new ZipDirectoryEqualsChecker(zip, jdk).isEquals();
    }

    @Test
    void unpackedJarEqualsUntilAnEntryDiffers() throws IOException {
        assertTrue(equalsJdk());
        // The test expects a file that exists only in the directory to leave the result true, so
        // only the archive's entries are compared.
        Files.writeString(jdk.resolve("extra.txt"), "not in the jar");
        assertTrue(equalsJdk());

        Files.writeString(jdk.resolve("release"), "JAVA_VERSION=\"17\"\n");
        assertFalse(equalsJdk());
    }

    @Test
    void streamWrittenJarEqualsUntilAFileDiffers() throws IOException {
        // Deflated entries written to a stream carry their sizes after the data, not before it.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // This archive replaces the one from unpackedJar, but jdk still holds the earlier
            // unpack. So release matches, and bin/java is now an extra directory file.
            out.putNextEntry(new ZipEntry("release"));
            out.write("JAVA_VERSION=\"21\"\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(equalsJdk());
        Files.writeString(jdk.resolve("release"), "JAVA_VERSION=\"17\"\n");
        assertFalse(equalsJdk());
        // One extra newline at the end of the file must still count as a difference.
        Files.writeString(jdk.resolve("release"), "JAVA_VERSION=\"21\"\n\n");
        assertFalse(equalsJdk());
    }

    @Test
    void missingFileOrTypeMismatchDiffers() throws IOException {
        // A missing file, a directory where the archive has a file, and a directory that does not
        // exist are all expected to give false rather than throw.
        Files.delete(jdk.resolve("bin/java"));
        assertFalse(equalsJdk());
        Files.createDirectory(jdk.resolve("bin/java"));
        assertFalse(equalsJdk());
        assertFalse(new ZipDirectoryEqualsChecker(zip, dir.resolve("absent")).isEquals());
    }
}
