package com.lorrevan.updater;

import hu.lorrevan.common.base.Preconditions2;

import java.io.IOException;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the iTrack client from a defined directory.
 */
public class ClientStarter {

    private static final Logger logger = LoggerFactory.getLogger(ClientStarter.class);

    /**
     * The updater configuration used to determine the Xmx arg for the new java process.
     */
    @Nonnull
    private final UpdaterConfiguration updaterConfiguration;

    /**
     * The loading window.
     */
    @Nonnull
    private final LoadingWindow loadingWindow;

    /**
     *
     * @param updaterConfiguration the updater configuration
     * @param loadingWindow the loading window
     */
    public ClientStarter(@Nonnull final UpdaterConfiguration updaterConfiguration, @Nonnull final LoadingWindow loadingWindow) {
        this.updaterConfiguration = Preconditions2.checkNotNullWithDefaultMessage(updaterConfiguration, "updaterConfiguration");
        this.loadingWindow = Preconditions2.checkNotNullWithDefaultMessage(loadingWindow, "loadingWindow");
    }

    /**
     * Starts the iTrack client process.
     * @param directory the start file directory
     * @param startFile the file to start
     * @return the started process
     * @throws RuntimeFatalError if unable to start the client
     */
    public ClientProcess startItrackClient(@Nonnull final Path directory, @Nonnull final Path startFile) throws RuntimeFatalError {
        Preconditions2.checkNotNullWithDefaultMessage(directory, "directory");
        Preconditions2.checkNotNullWithDefaultMessage(startFile, "startFile");

        // Heap size in megabytes, read from the client config XML.
        final int xmxMB = MemoryConfiguration.getXmxConfiguration(updaterConfiguration.getClientConfigXmlLocation());
        // The start file is the executable and the heap size its only argument. For example, 1024
        // gives the command [startFile, "1024"], so the start file must accept that argument.
        final String[] command = new String[]{startFile.toString(), Integer.toString(xmxMB)};
        final ProcessBuilder processBuilder = new ProcessBuilder(command);

        try {
            logger.info("Starting iTrack client. Directory: {}, file: {}, xmx: {}", directory, startFile, xmxMB);
            // The child runs with directory as its working directory.
            processBuilder.directory(directory.toFile());
            // Inherited streams send the client's output to this process's console. Nothing here
            // has to drain a pipe, which could otherwise fill and stall the child.
            processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);

            final Process process = processBuilder.start();
            return new ClientProcess(process);
        } catch (final IOException e) {
            // Any IOException from start, such as a missing or non-executable file, is reported as
            // START_FILE_NOT_FOUND.
            throw new RuntimeFatalError(FatalError.START_FILE_NOT_FOUND, e);
        }
    }

}
