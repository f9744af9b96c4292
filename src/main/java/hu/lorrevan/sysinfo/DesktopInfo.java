/*
 * Singleton that reports CPU time of the GUI event threads, screen geometry and refresh rate, and
 * keeps a GUI scale that is pushed in from outside. AWT thread CPU time is learned in two steps:
 * the first call queues a task that records the event thread's id and meanwhile measures by
 * running on that thread, and later calls query ThreadMXBean with the stored id. JavaFX figures
 * are handed to JfxInfo only when the JavaFX Platform class loaded. The getters return a scale of
 * 1.0 until updateGuiScale sets one, the physical desktop size is the logical size multiplied by
 * it, and registered listeners run when a set scale changes.
 */
package hu.lorrevan.sysinfo;

import com.google.common.base.Suppliers;
import com.utils.SecureListenerList;
import com.utils.math.Math2;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopInfo {

    private static final Logger logger = LoggerFactory.getLogger(DesktopInfo.class);

    /**
     * Declared after logger so that checkJfxAvailability, run by this constructor's field
     * initializers, finds the logger already set.
     */
    private static final DesktopInfo INSTANCE = new DesktopInfo();

    private final ThreadMXBean tmx = ManagementFactory.getThreadMXBean();

    private final SystemInfo systemInfo = SystemInfo.getInstance();
    private final boolean jfxAvailable = checkJfxAvailability();
    private final Supplier<SecureListenerList<Runnable>> guiScaleChangeListeners
            = Suppliers.memoize(SecureListenerList::new);

    /**
     * Written on the event thread and read by callers on other threads, hence volatile.
     */
    private volatile Long awtThreadId;
    /**
     * Null until the first updateGuiScale call.
     */
    private Double guiScaleX;
    private Double guiScaleY;

    public static DesktopInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing beyond logging, but calling it forces class initialization, which builds the
     * instance and runs the JavaFX check.
     */
    public static void init() {
        logger.info("{} inited", DesktopInfo.class.getSimpleName());
    }

    private DesktopInfo() {
    }

    public long getAwtThreadCpuTime() {
        if (!tmx.isThreadCpuTimeSupported()) {
            return 0L;
        }

        if (awtThreadId == null) {
            // Several calls made before the event thread reaches this task each queue one, and
            // they all store the same id.
            SwingUtilities.invokeLater(() -> awtThreadId = Thread.currentThread().threadId());

            // thread id is not available yet, use fallback method
            return getAwtThreadCpuTimeFallback();
        }

        // ThreadMXBean reports -1 for thread CPU time while measurement is disabled.
        if (!tmx.isThreadCpuTimeEnabled()) {
            tmx.setThreadCpuTimeEnabled(true);
        }

        // just ask the AWT thread's CPU time
        return tmx.getThreadCpuTime(awtThreadId);
    }

    private long getAwtThreadCpuTimeFallback() {
        // invokeAndWait cannot be called from the event thread itself, so the time is measured
        // directly here.
        if (SwingUtilities.isEventDispatchThread()) {
            return systemInfo.getCurrentThreadCpuTime();
        }

        try {
            // wait for the AWT event thread to respond
            var ret = new AtomicLong();
            SwingUtilities.invokeAndWait(() -> ret.set(systemInfo.getCurrentThreadCpuTime()));
            return ret.get();
        } catch (InvocationTargetException | InterruptedException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("Could not obtain cpu time of AWT thread", e);
            return 0L;
        }
    }

    public long getFxThreadCpuTime() {
        if (!isJfxAvailable()) {
            return 0L;
        }

        return JfxInfo.getInstance().getFxThreadCpuTime(tmx);
    }

    public long getGuiThreadsCpuTime() {
        long awtTime = getAwtThreadCpuTime();
        long fxTime = getFxThreadCpuTime();
        return awtTime + fxTime;
    }

    public List<GraphicsDevice> getScreens() {
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment
                .getLocalGraphicsEnvironment();

        return List.of(graphicsEnvironment.getScreenDevices());
    }

    public Dimension getDesktopSizeLogical() {
        if (systemInfo.isLinux()) {
            // on Linux the toolkit's screen size is used instead of the union of the screen bounds
            return Toolkit.getDefaultToolkit().getScreenSize();
        }

        Rectangle desktopSize = new Rectangle();
        // The union starts from an empty rectangle at the origin, so two 1920x1080 screens at x=0
        // and x=1920 give 3840x1080.
        getScreens().forEach(screen ->
                desktopSize.add(screen.getDefaultConfiguration().getBounds())
        );

        return desktopSize.getSize();
    }

    public int getScreenRefreshRate() {
        final int defaultRefreshRate = 60;

        // Takes the highest rate over all screens, so 60 and 144 give 144, and with no screens the
        // default of 60 is used.
        int refreshRate = Stream.of(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
                .map(GraphicsDevice::getDisplayMode)
                .mapToInt(DisplayMode::getRefreshRate)
                .max().orElse(defaultRefreshRate);

        // a reported rate of 0 Hz is replaced by the default value
        return refreshRate == 0 ? defaultRefreshRate : refreshRate;
    }

    public Dimension getDesktopSizePhysical() {
        Dimension logicalSize = getDesktopSizeLogical();

        // A 1920x1080 logical desktop at scale 1.5 gives 2880x1620.
        int physicalWidth = Math2.roundFastInt(logicalSize.width * getGuiScaleX());
        int physicalHeight = Math2.roundFastInt(logicalSize.height * getGuiScaleY());

        return new Dimension(physicalWidth, physicalHeight);
    }

    @SuppressFBWarnings(value = "EXS_EXCEPTION_SOFTENING_RETURN_FALSE",
            justification = "By design, only the availability of JavaFX is checked here")
    private static boolean checkJfxAvailability() {
        try {
            Class.forName("javafx.application.Platform");
        } catch (Throwable e) {
            logger.warn("JavaFX is NOT available");
            return false;
        }

        logger.info("JavaFX is available");
        return true;
    }

    public boolean isJfxAvailable() {
        return jfxAvailable;
    }

    public void preventJavaFXThreadTerminationOnJFXPanelHide() {
        if (isJfxAvailable()) {
            JfxInfo.getInstance().preventJavaFXThreadTerminationOnJFXPanelHide();
        }
    }

    public void updateGuiScale(double guiScaleX, double guiScaleY) {
        // listeners are notified only when a previously set scale changes
        boolean changed;
        // The boxed fields unbox for the comparison, and && binds before ||, so the first call,
        // with both fields null, never counts as a change. For example, (1.25, 1.25) followed by
        // (1.5, 1.25) notifies only on the second call.
        if (this.guiScaleX != null && this.guiScaleX != guiScaleX
                || this.guiScaleY != null && this.guiScaleY != guiScaleY) {
            logger.info("GUI scale changed: ({}x{}) -> ({}x{})",
                    this.guiScaleX, this.guiScaleY, guiScaleX, guiScaleY);
            changed = true;
        } else {
            changed = false;
        }

        // The new values are stored before the listeners run, so the listeners read them through
        // the getters.
        this.guiScaleX = guiScaleX;
        this.guiScaleY = guiScaleY;

        if (changed) {
            // Listeners run synchronously on the thread that called updateGuiScale.
            guiScaleChangeListeners.get().forEach(Runnable::run);
        }
    }

    public double getGuiScaleX() {
        return guiScaleX == null ? 1.0 : guiScaleX;
    }

    public double getGuiScaleY() {
        return guiScaleY == null ? 1.0 : guiScaleY;
    }

    public double getGuiScale() {
        return (getGuiScaleX() + getGuiScaleY()) / 2.0;
    }

    public void addGuiScaleChangeListener(Runnable listener) {
        guiScaleChangeListeners.get().add(listener);
    }

    public void revalidateOnGuiScaleChange(JComponent component) {
        Runnable listener = component::revalidate;
        // The same Runnable instance is kept on the component under this key and also registered
        // as a listener.
        component.putClientProperty("onGuiScaleChange", listener);
        addGuiScaleChangeListener(listener);
    }

}
