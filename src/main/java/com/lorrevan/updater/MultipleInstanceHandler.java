/*
 * Prevents a second client or updater from running by holding an exclusive OS file lock on
 * client.lck inside the client directory. checkRunning creates the directory if needed and takes
 * the lock; the lock lasts while the RandomAccessFile stays open, and releaseLock closes it. Every
 * failure to create the directory or take the lock is reported as RuntimeFatalError with
 * NO_MULTIPLE_INSTANCES.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.base.Preconditions2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensures that only one instance runs at a time by locking a file in the client directory.
 */
@NotThreadSafe
public class MultipleInstanceHandler {
    private static final Logger logger = LoggerFactory.getLogger(MultipleInstanceHandler.class);

    protected static final String clientLockFileName = "client.lck";
    /**
     * Non-null from the moment checkClient opens the file until releaseLock closes it; closing it
     * also releases the lock.
     */
    @Nullable private RandomAccessFile clientLockRandomAccessFile;

    public void checkRunning(@Nonnull Path clientDir) throws RuntimeFatalError {
        Preconditions2.checkNotNullWithDefaultMessage(clientDir, "clientDir");
        logger.info("checkRunning for {}", clientDir);

        // Create working directory if it does not exist
        if (!Files.exists(clientDir)) {
            logger.info("Client working directory does not exists, we created it to: {}", clientDir.toAbsolutePath());
            try {
                Files.createDirectories(clientDir);
            } catch (IOException e) {
                logger.error("Can't create client working directory: {}", e.getMessage());
                throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
            }
        }

        checkClient(clientDir);
    }

    private void checkClient(Path clientDir) {
        Path lockfile = clientDir.resolve(clientLockFileName);
        try {
            // A second checkRunning without releaseLock in between fails here with
            // IllegalStateException, which the IOException handler does not catch.
            Preconditions.checkState(clientLockRandomAccessFile == null, "clientLockRandomAccessFile should be null");
            clientLockRandomAccessFile = new RandomAccessFile(lockfile.toFile(), "rw");
            FileChannel fileChannel = clientLockRandomAccessFile.getChannel();
            // tryLock does not block: it returns null when another process holds the lock.
            FileLock fileLock = fileChannel.tryLock();
            if (fileLock == null) {
                logger.error("An iTrack client or an iTrack client updater is already running. Lock file location: {}", lockfile.toAbsolutePath());
                // Closes the file and clears the field before throwing, so a failed attempt holds
                // no open file.
                releaseLock();
                throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
            }
            // The FileLock is not kept in a field; it stays valid until its channel is closed
            // through the RandomAccessFile in releaseLock.
            logger.info("Locked: {}", lockfile.toAbsolutePath());

        } catch (IOException e) {
            releaseLock();
            throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES, e);
        }
    }

    /**
     * Does nothing when no file is open, so repeated calls have no effect; a close failure is only
     * logged.
     */
    public void releaseLock() {
        try {
            if (clientLockRandomAccessFile != null) {
                clientLockRandomAccessFile.close();
                logger.info("Unlocked.");
                clientLockRandomAccessFile = null;
            }
        } catch (IOException e) {
            logger.error("Can not close random access file: {}", e.getMessage());
        }
    }
}
