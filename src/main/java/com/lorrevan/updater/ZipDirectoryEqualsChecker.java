/*
 * Checks whether a directory tree matches a zip archive, taking the archive's entries one after
 * another and testing that each exists, has the same file or directory type, the same size and the
 * same bytes. It returns false at the first difference or I/O error. Only zip entries drive the
 * walk, so extra files in the directory do not make it unequal, and an empty zip is equal to any
 * directory. Progress goes to the listener as an approximate percent of the zip's compressed
 * bytes.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.base.Preconditions2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipDirectoryEqualsChecker {
    private static final Logger logger = LoggerFactory.getLogger(ZipDirectoryEqualsChecker.class);

    @Nonnull
    private final Path zipFile;

    @Nonnull
    private final Path directory;

    public ZipDirectoryEqualsChecker(@Nonnull Path zipFile, @Nonnull Path directory) {
        this.zipFile = Preconditions2.checkNotNullWithDefaultMessage(zipFile, "zipFile");
        this.directory = Preconditions2.checkNotNullWithDefaultMessage(directory, "directory");
        Preconditions.checkArgument(Files.isRegularFile(zipFile), "%s is not a normal file", zipFile);
        // A directory that does not exist is allowed; then the first zip entry fails the existence
        // check, and a zip with no entries still returns true.
        Preconditions.checkArgument(!Files.exists(directory) || Files.isDirectory(directory),
            "%s is not a directory", directory);
    }

    public boolean isEquals() {
        return isEquals(__ -> {});
    }

    public boolean isEquals(IntConsumer progressListener) {
        // One sequential stream serves every entry: contentEquals reads the current entry's data
        // from it, and closeEntry moves it to the next entry.
        try (ZipInputStream zipInputStream = new ZipInputStream(Files.newInputStream(zipFile))) {
            // The file size also counts headers and the central directory, so the summed
            // compressed sizes stay below it and the percent tends to stay under 100.
            final long compressedBytesTotal = Files.size(zipFile);
            long compressedBytesRead = 0;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                final long compressedSize = zipEntry.getCompressedSize();
                try {
                    final String filenameFromZip = zipEntry.getName();
                    // Entry names use "/" separators and resolve relative to the directory, for
                    // example "lib/a.jar" to directory/lib/a.jar.
                    final Path fileToCheck = directory.resolve(filenameFromZip);

                    if (!Files.exists(fileToCheck)) {
                        logger.info("Zip file entry does not exits in directory: {}", fileToCheck);
                        return false;
                    }

                    {
                        final boolean directoryInZip = zipEntry.isDirectory();
                        final boolean directoryInFileSystem = Files.isDirectory(fileToCheck);
                        if (directoryInZip != directoryInFileSystem) {
                            final String zipEntryType = toType(directoryInZip);
                            final String fileSystemEntryType = toType(directoryInFileSystem);
                            logger.info(
                                "Zip and directory entry type mismatch (zip: {}, directory: {}), filename: {}",
                                zipEntryType, fileSystemEntryType, filenameFromZip
                            );
                            return false;
                        }

                        // Continue still runs the finally block, so the entry is closed and its
                        // compressed size counted.
                        if (directoryInZip && directoryInFileSystem) {
                            // Skip checking directory entries by size or content
                            continue;
                        }
                    }

                    // A stream-written zip gives its sizes only after the entry's data (-1 here).
                    // The file's size then stands in, and the content check finds any difference.
                    final long fileSize = Files.size(fileToCheck);
                    final long uncompressedLength = zipEntry.getSize() != -1 ? zipEntry.getSize() : fileSize;
                    if (uncompressedLength != fileSize) {
                        logger.info("Zip file entry size does not match directory entry size: {}",
                            filenameFromZip);
                        return false;
                    }

                    // Copied into a final local so the lambda can capture the value counted before
                    // this entry.
                    final long compressedBytesReadLocal = compressedBytesRead;
                    try (InputStream fileInputStream = Files.newInputStream(fileToCheck)) {
                        final boolean contentEquals = contentEquals(
                            zipInputStream, fileInputStream, uncompressedLength,
                            uncompressedBytesRead -> {
                                // Example: with 1000 compressed bytes counted before an entry of
                                // 200 compressed and 1000 uncompressed bytes, after 500 compared
                                // bytes this gives 1000 + 200 * 500 / 1000 = 1100, which is 50
                                // percent of a 2200-byte zip.
                                final long compressedBytesReadApprox
                                    = compressedBytesReadLocal + (compressedSize * uncompressedBytesRead / uncompressedLength);
                                final int progressPercentApprox = (int) (compressedBytesReadApprox * 100 / compressedBytesTotal);
                                progressListener.accept(progressPercentApprox);
                            }
                        );
                        if (!contentEquals) {
                            logger.info("Zip file entry does not equal with directory entry: {}",
                                filenameFromZip);
                            return false;
                        }
                    }
                } finally {
                    // Runs on early returns and on continue too, skipping any unread data of the
                    // entry so the next getNextEntry starts at the following header.
                    zipInputStream.closeEntry();
                    // Read again: after closeEntry a stream-written entry knows its size too.
                    compressedBytesRead += zipEntry.getCompressedSize();
                }
            }
        } catch (IOException e) {
            // Any I/O failure, such as an unreadable file, is logged and reported as not equal.
            logger.error("Problem occured during zip and directory check", e);
            return false;
        }

        return true;
    }

    /**
     * readNBytes blocks until the buffer is full or the stream ends, so both chunks line up and a
     * shorter stream shows as a different read count. length only sizes the buffer, at most 64
     * KiB, and does not limit reading. With length 0 the buffer is empty, both reads return 0, and
     * the method returns true at once.
     */
    private static boolean contentEquals(InputStream input1, InputStream input2, long length,
                                         IntConsumer bytesReadListener) throws IOException {
        final int bufferSize = (int) Math.min(length, 64 * 1024);
        final byte[] buffer1 = new byte[bufferSize];
        final byte[] buffer2 = new byte[bufferSize];
        int bytesRead = 0;
        while (true) {
            final int read1 = input1.readNBytes(buffer1, 0, bufferSize);
            final int read2 = input2.readNBytes(buffer2, 0, bufferSize);
            if (!Arrays.equals(buffer1, 0, read1, buffer2, 0, read2)) {
                return false;
            }

            // Reached only after the equality check, so read1 of 0 means both streams ended at the
            // same point.
            if (read1 == 0) {
                return true;
            }

            bytesRead += read1;
            bytesReadListener.accept(bytesRead);
        }
    }

    private static String toType(boolean isDirectory) {
        if (isDirectory) {
            return "directory";
        } else {
            return "file";
        }
    }
}
