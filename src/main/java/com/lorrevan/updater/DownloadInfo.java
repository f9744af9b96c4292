package com.lorrevan.updater;

import com.google.common.util.concurrent.AtomicDouble;
import com.google.common.util.concurrent.RateLimiter;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.FileMetadata;

/**
 * Contains the download information, stored in atomic fields so it can be updated and read from different threads.
 */
@SuppressWarnings({"unused"})
public class DownloadInfo {

    // All three are reset when each file starts and when it finishes, so onFailed reports only the
    // file in flight.
    private final AtomicDouble lastFraction = new AtomicDouble();
    private final AtomicInteger progressCalls = new AtomicInteger();
    private final AtomicReference<Path> lastFilename = new AtomicReference<>();
    // Two permits per second, so after the first calls of a file at most about two progress lines
    // per second are logged.
    private final RateLimiter progressLogLimiter = RateLimiter.create(2.0);

    private static final Logger logger = LoggerFactory.getLogger(DownloadInfo.class);

    /**
     * Stores the start of a metadata file download.
     *  @param file the metadata file being downloaded
     */
    public void onStartDownloadFile(FileMetadata file) throws Throwable {
        progressCalls.set(0);
        lastFraction.set(0.0);
        lastFilename.set(file.getPath().getFileName());
    }

    /**
     * Logs and stores the progress of a file download.
     * @param file the file which download has been updated
     * @param fraction the download fraction
     */
    public void onUpdateDownloadFileProgress(FileMetadata file, float fraction) {
        final int calls = progressCalls.incrementAndGet();
        lastFraction.set(fraction);
        final long size = file.getSize();
        final boolean logProgress = progressLogLimiter.tryAcquire();
        // Calls 1 to 4 of each file are always logged; later calls only when the limiter grants a
        // permit.
        if (calls < 5 || logProgress) {
            // For example, a size of 2,000,000 and a fraction of 0.25 give 500,000 bytes. This is
            // an estimate derived from a float.
            final long downloadedBytes = (long) (size * fraction);
            final String percentage = asPercentage(fraction);
            logger.info("Progress for {}: {}/{} bytes (estimate) {}%", file.getPath().getFileName(), downloadedBytes, size, percentage);
        }
    }


    /**
     * Resets the stored progress information after a finished download.
     * @param file the downloaded metadata file
     * @param tempFile the temporary file to download to
     */
    public void onDoneDownloadFile(FileMetadata file, Path tempFile) {
        progressCalls.set(0);
        lastFraction.set(0.0);
        // With no filename stored, onFailed logs nothing until the next file starts.
        lastFilename.set(null);
    }

    /**
     * Logs the last parameters.
     */
    public void onFailed() {
        final var localLastFilename = lastFilename.get();
        if (localLastFilename == null) {
            return;
        }
        final String percentage = asPercentage(lastFraction.get());
        logger.info("Download failed for {} at {}% (progress calls: {})", localLastFilename, percentage, progressCalls.get());
    }

    /**
     * Converts a fraction to a percentage string.
     * @param fraction the fraction to convert between 0.0 - 1.0
     * @return the fraction as percentage string
     */
    private String asPercentage(double fraction) {
        // For example, 0.256 gives "25.60". The decimal separator follows the default locale.
        return "%.2f".formatted(fraction * 100.0);
    }

}
