/*
 * Exercises the SystemInfo and DesktopInfo singletons, ResourceMonitor and the text report from
 * SystemInformationLogger by comparing their values with what the JDK, AWT and JavaFX report
 * directly. Because both info classes are singletons, state changed in one test, such as the GUI
 * scale, is set back before the test ends.
 */
package hu.lorrevan.sysinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.utils.log.LogCapture;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SysInfoTest {

    @Test
    void systemFactsAndThreadCosts() {
        SystemInfo info = SystemInfo.getInstance();
        assertEquals(Runtime.getRuntime().availableProcessors(), info.getCpuCount());
        assertTrue(info.getJavaVersion() >= 21);
        assertEquals(System.getProperty("os.name").startsWith("Linux"), info.isLinux());
        assertFalse(info.isWindows() && info.isMacOs());
        assertTrue(info.getPhysicalMemoryMiB() > 0 && info.getMaxHeapMiB() > 0);
        assertTrue(info.getAllocatedHeapMiB() >= info.getUsedHeapMiB());
        // 2 MiB plus one byte converts to 2, so partial MiB are dropped, not rounded up.
        assertEquals(2, SystemInfo.toMiB(2 * 1024 * 1024 + 1));
        long cpu = info.getCurrentThreadCpuTime();
        long allocated = info.getCurrentThreadAllocatedBytes();
        // About 1 MiB is allocated on this thread between the two readings, so the allocated-bytes
        // counter must grow by at least 1000 * 1024.
        List<byte[]> garbage = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            garbage.add(new byte[1024]);
        }
        assertTrue(info.getCurrentThreadAllocatedBytes() - allocated >= 1000 * 1024, "allocated");
        assertTrue(info.getCurrentThreadCpuTime() >= cpu);
        assertEquals(1000, garbage.size());
        info.setMode("test");
        assertEquals("test", info.getMode());
    }

    @Test
    void desktopGeometryScaleAndListeners() {
        DesktopInfo desktop = DesktopInfo.getInstance();
        Dimension logical = desktop.getDesktopSizeLogical();
        assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getSize(), logical);
        assertFalse(desktop.getScreens().isEmpty());
        assertTrue(desktop.getScreenRefreshRate() > 0);
        AtomicInteger changes = new AtomicInteger();
        desktop.addGuiScaleChangeListener(changes::incrementAndGet);
        desktop.revalidateOnGuiScaleChange(new JPanel());
        // Two identical updates must notify nobody: a listener fires only when the scale actually
        // changes.
        desktop.updateGuiScale(1.0, 1.0);
        desktop.updateGuiScale(1.0, 1.0);
        assertEquals(0, changes.get());
        // With x = 2.0 and y = 1.5 the single GUI scale is their mean, 1.75. The physical size
        // scales each axis separately, rounding the height.
        desktop.updateGuiScale(2.0, 1.5);
        assertEquals(1, changes.get());
        assertEquals(1.75, desktop.getGuiScale());
        assertEquals(new Dimension(logical.width * 2, (int) Math.round(logical.height * 1.5)), desktop.getDesktopSizePhysical());
        // Puts the shared singleton back to scale 1.0 so later tests see unscaled sizes.
        desktop.updateGuiScale(1.0, 1.0);
        assertTrue(desktop.getAwtThreadCpuTime() >= 0 && desktop.getAwtThreadCpuTime() >= 0);
    }

    @Test
    void fxThreadTimeOnceTheToolkitRuns() throws InterruptedException {
        DesktopInfo desktop = DesktopInfo.getInstance();
        assertTrue(desktop.isJfxAvailable());
        // Before the FX toolkit starts there is no FX thread, so its CPU time reads as 0.
        assertEquals(0, desktop.getFxThreadCpuTime());
        // Platform.startup throws if the toolkit is already running, so no other test in this JVM
        // may start it first.
        Platform.startup(() -> { });
        desktop.preventJavaFXThreadTerminationOnJFXPanelHide();
        // Queues a 50 ms busy spin on the FX thread. The first reading below must already show at
        // least 20 ms of it, and later readings must never go down.
        Platform.runLater(() -> {
            long end = System.nanoTime() + 50_000_000;
            while (System.nanoTime() < end) {
                Thread.onSpinWait();
            }
        });
        long first = desktop.getFxThreadCpuTime();
        Thread.sleep(100);
        long second = desktop.getFxThreadCpuTime();
        assertTrue(first >= 20_000_000 && second >= first, first + ", " + second);
        assertTrue(desktop.getGuiThreadsCpuTime() >= second);
    }

    @Test
    void resourceMonitorMeasuresEachPhase() {
        ResourceMonitor monitor = new ResourceMonitor();
        try (LogCapture log = new LogCapture(ResourceMonitor.class)) {
            List<byte[]> garbage = new ArrayList<>();
            for (int i = 0; i < 2048; i++) {
                garbage.add(new byte[1024]);
            }
            // The first phase covers the 2048 KiB allocated above, so its log line must report
            // 2.xx MiB. The empty second phase and finish() take the total to five log lines.
            monitor.phaseCompleted("allocate");
            monitor.phaseCompleted("nothing");
            monitor.finish();
            assertEquals(2048, garbage.size());
            assertTrue(log.lines().get(0).matches("INFO allocate: \\d+\\.\\d{3} wall clock millis, \\d+\\.\\d{3} cpu millis, \\d+% cpu usage, 2\\.\\d\\d MiB allocated"),
                log.lines().get(0));
            assertEquals(5, log.lines().size());
        }
        assertTrue(monitor.getTotalAllocatedBytes() >= 2048 * 1024);
        assertTrue(monitor.getTotalWallClockNanos() > 0 && monitor.getTotalCpuNanos() >= 0);
    }

    @Test
    void systemInformationReport() {
        String report = SystemInformationLogger.getSystemInformation();
        Dimension desktop = DesktopInfo.getInstance().getDesktopSizeLogical();
        assertTrue(report.contains("\nNumber of processors: " + Runtime.getRuntime().availableProcessors() + "\n"), report);
        assertTrue(report.contains("\nDesktop size: " + desktop.width + "x" + desktop.height), report);
        // This expects the primary screen at the origin with the same size as the logical desktop.
        assertTrue(report.contains("\nScreen #0:  top left: 0,0\tsize: " + desktop.width + "x" + desktop.height), report);
        // Uptime may omit the minutes part, and each unit may be singular or plural.
        assertTrue(report.matches("(?s).*\nUptime: (\\d+ minutes? )?\\d+ seconds?\n.*"), report);
        assertTrue(report.contains("\njava.version = '" + System.getProperty("java.version") + "'\n"), report);
        assertTrue(report.contains("\n\nSystem environment:\n"), report);
        assertTrue(report.contains("\nGUI threads CPU time: "), report);
    }
}
