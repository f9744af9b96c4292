/*
 * Checks how UpdateHandlerImpl.failed classifies a download failure, each time by throwing
 * RuntimeFatalError. A socket problem, thrown directly or as the cause of an IOException, becomes
 * DOWNLOAD_IO_ERROR, and the other exception becomes UPDATE_FAILED.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hu.lorrevan.utils.reflection.ReflectionFactoryFacade;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.Test;

class UpdateHandlerImplTest {

    @Test
    void failedDownloadsMapToIoErrorOrUpdateFailed() throws Exception {
        // failed() never touches the window: one without the splash screen that the constructor needs
        LoadingWindow window = (LoadingWindow) ReflectionFactoryFacade.createInstance(LoadingWindow.class);
        // DownloadInfo and the default network settings only satisfy the constructor, since failed
        // is the only call made.
        UpdateHandlerImpl handler = new UpdateHandlerImpl(window, new DownloadInfo(), NetworkSettings.DEFAULT);

        assertEquals(FatalError.DOWNLOAD_IO_ERROR,
            assertThrows(RuntimeFatalError.class, () -> handler.failed(new SocketTimeoutException("Read timed out"))).getError());
        assertEquals(FatalError.DOWNLOAD_IO_ERROR,
            assertThrows(RuntimeFatalError.class, () -> handler.failed(new IOException(new SocketException("Connection reset")))).getError());
        assertEquals(FatalError.UPDATE_FAILED,
            assertThrows(RuntimeFatalError.class, () -> handler.failed(new IllegalStateException("Size of file does not match"))).getError());
    }
}
