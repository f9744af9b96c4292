package hu.lorrevan.sysinfo;

import java.lang.management.ThreadMXBean;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JfxInfo {

    private static final Logger logger = LoggerFactory.getLogger(JfxInfo.class);

    private static final JfxInfo INSTANCE = new JfxInfo();

    private final SystemInfo systemInfo = SystemInfo.getInstance();

    private volatile Long fxThreadId;

    static JfxInfo getInstance() {
        return INSTANCE;
    }

    // to be called only when JavaFX is available
    long getFxThreadCpuTime(ThreadMXBean tmx) {
        if (!tmx.isThreadCpuTimeSupported()) {
            return 0L;
        }

        if (fxThreadId == null) {
            try {
                Platform.runLater(() -> fxThreadId = Thread.currentThread().threadId());
            } catch (IllegalStateException e) {
                // JavaFX toolkit is not initialized
                return 0L;
            }

            // thread id is not available yet, use fallback method
            return getFxThreadCpuTimeFallback();
        }

        if (!tmx.isThreadCpuTimeEnabled()) {
            tmx.setThreadCpuTimeEnabled(true);
        }

        // just ask the JFX thread's CPU time
        return tmx.getThreadCpuTime(fxThreadId);
    }

    // to be called only when JavaFX is available
    private long getFxThreadCpuTimeFallback() {
        if (Platform.isFxApplicationThread()) {
            return systemInfo.getCurrentThreadCpuTime();
        }

        try {
            // wait for the JFX thread to respond
            var ret = new AtomicLong();
            var latch = new CountDownLatch(1);

            Platform.runLater(() -> {
                ret.set(systemInfo.getCurrentThreadCpuTime());
                latch.countDown();
            });

            latch.await();
            return ret.get();
        } catch (IllegalStateException e) {
            // JavaFX toolkit is not initialized
            return 0L;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("Could not obtain cpu time of FX thread", e);
            return 0L;
        }
    }

    void preventJavaFXThreadTerminationOnJFXPanelHide() {
        Platform.setImplicitExit(false);
    }

}
