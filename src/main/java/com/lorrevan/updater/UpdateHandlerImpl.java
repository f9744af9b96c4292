/*
 * Receives update4j's update lifecycle callbacks. openDownloadStream opens each download with a
 * fixed User-Agent and the configured connect and read timeouts. The check and download callbacks
 * drive the LoadingWindow: status text, a switch from indeterminate to a percentage bar, and a
 * remaining-time estimate. Per-file start, progress, completion and failure events are forwarded
 * to DownloadInfo. Any reported failure is turned into a thrown RuntimeFatalError.
 */
package com.lorrevan.updater;

import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.common.exception.ExceptionUtils;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URLConnection;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.FileMetadata;
import org.update4j.service.UpdateHandler;

public class UpdateHandlerImpl implements UpdateHandler {
    private static final Logger logger = LoggerFactory.getLogger(UpdateHandlerImpl.class);

    @Nonnull private final LoadingWindow loadingWindow;
    @Nonnull private final DownloadTimeRemaining downloadTimeRemaining = new DownloadTimeRemaining();
    @Nonnull private final DownloadInfo downloadInfo;
    @Nonnull private final NetworkSettings networkSettings;
    /**
     * Static, so the updater resource bundle is fetched once and shared by all instances; the keys
     * used below must exist in it.
     */
    private static final ResourceHolder resourceUpdater = ResourcePool.getResource("updater");

    public UpdateHandlerImpl(@Nonnull LoadingWindow loadingWindow, @Nonnull DownloadInfo downloadInfo, @Nonnull NetworkSettings networkSettings) {
        this.loadingWindow = Preconditions2.checkNotNullWithDefaultMessage(loadingWindow, "loadingWindow");
        this.downloadInfo = Preconditions2.checkNotNullWithDefaultMessage(downloadInfo, "downloadInfo");
        this.networkSettings = Preconditions2.checkNotNullWithDefaultMessage(networkSettings, "networkSettings");
    }

    @Override
    public InputStream openDownloadStream(FileMetadata file) throws Throwable {
        logger.info("Open download stream for: {}", file.getUri());
        // Only the connect and read timeouts from the settings are applied to the connection.
        URLConnection connection = file.getUri().toURL().openConnection();
        connection.addRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setConnectTimeout(networkSettings.connectTimeoutMillis());
        connection.setReadTimeout(networkSettings.readTimeoutMillis());
        return connection.getInputStream();
    }

    @Override
    public void startCheckUpdateFile(FileMetadata file) throws Throwable {
        logger.info("startCheckUpdateFile: {} - {}", file.getUri(), file.getPath());
    }

    @Override
    public void doneCheckUpdateFile(FileMetadata file, boolean requires) throws Throwable {
        logger.info("doneCheckUpdateFile: requires={}, {}", requires, file.getPath());
    }

    @Override
    public void doneCheckUpdates() {
        logger.info("Update check done");
        loadingWindow.setInformationText(resourceUpdater.getString("info.update_check_done"));
    }

    @Override
    public void startDownloads() {
        logger.info("Start downloads");
        // Switches the bar and the taskbar to determinate mode, so percentages become visible
        // before the first progress update.
        loadingWindow.setIndeterminate(false);
        loadingWindow.setInformationText(resourceUpdater.getString("info.downloading"));
        // Started when the download phase begins; updateDownloadProgress then asks it for an
        // estimate with each new fraction.
        downloadTimeRemaining.start();
    }

    @Override
    public void startDownloadFile(FileMetadata file) throws Throwable {
        logger.info("Start download file: {} to {}", file.getUri(), file.getPath());
        downloadInfo.onStartDownloadFile(file);
    }

    @Override
    public void updateDownloadFileProgress(FileMetadata file, float fraction) {
        downloadInfo.onUpdateDownloadFileProgress(file, fraction);
    }

    @Override
    public void updateDownloadProgress(float frac) {
        // The reported fraction may exceed 1, so cap it.
        frac = Float.min(frac, 1f);

        // Capping does not affect the lower bound, so a negative fraction still fails this check.
        Preconditions2.checkInRange(frac, "frac", 0.0, 1.0);
        // Example: a fraction of 0.456 becomes 45.6 and rounds to 46; setProgressBarValue ignores
        // repeats of the same percentage.
        loadingWindow.setProgressBarValue(Math.round(frac * 100));
        // The resource text is a format pattern whose placeholder receives the estimate for the
        // current fraction.
        String remainingDownloadTime = resourceUpdater.getString("info.time_remaining").formatted(downloadTimeRemaining.getRemainingTime(frac));
        loadingWindow.setRemainingDownloadTimeText(remainingDownloadTime);
    }

    @Override
    public void validatingFile(FileMetadata file, Path tempFile) {
        logger.info("Validating file: {}, temp file: {}", file.getPath().getFileName(), tempFile);
    }

    @Override
    public void doneDownloadFile(FileMetadata file, Path tempFile) {
        logger.info("File download done: {}, temp file: {}", file.getPath(), tempFile);
        downloadInfo.onDoneDownloadFile(file, tempFile);
    }

    @Override
    public void doneDownloads() {
        logger.info("Downloads done");
    }

    @Override
    public void failed(Throwable t) {
        // DownloadInfo is notified before the error is classified; this method always ends by
        // throwing.
        downloadInfo.onFailed();
        // Timeouts from the connect and read limits surface as SocketTimeoutException, a subclass
        // of InterruptedIOException, so they and socket errors found in the cause chain are
        // reported as DOWNLOAD_IO_ERROR; every other failure becomes UPDATE_FAILED.
        if (ExceptionUtils.containsCauseWithSuperClass(t, InterruptedIOException.class)) {
            throw new RuntimeFatalError(FatalError.DOWNLOAD_IO_ERROR, t);
        } else if (ExceptionUtils.containsCauseWithSuperClass(t, SocketException.class)) {
            throw new RuntimeFatalError(FatalError.DOWNLOAD_IO_ERROR, t);
        }
        throw new RuntimeFatalError(FatalError.UPDATE_FAILED, t);
    }

    @Override
    public void succeeded() {
        logger.info("Update succeeded");
    }

    @Override
    public void stop() {
        logger.info("Stop");
    }
}
