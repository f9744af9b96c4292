/*
 * Singleton that captures JVM and operating-system facts once, when the class initializes: Java
 * specification version, OS family, physical memory, maximum heap, processor count, start time and
 * two object-layout flags. Other methods query live values: heap usage, and the current thread's
 * CPU time and allocated bytes, which ResourceMonitor, DesktopInfo and JfxInfo read. Counters the
 * platform cannot provide are reported as 0. A mode string can be set and read from any thread.
 */
package hu.lorrevan.sysinfo;

import hu.lorrevan.utils.unsafe.UnsafeConstants;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {

    private static final Logger logger = LoggerFactory.getLogger(SystemInfo.class);

    public static final long POINTER_SIZE = UnsafeConstants.ARRAY_OBJECT_INDEX_SCALE;

    /**
     * Declared after logger, because the constructor may log through obtainPhysicalMemoryMiB.
     */
    private static final SystemInfo INSTANCE = new SystemInfo();

    private final int javaVersion;
    private final boolean linux;
    private final boolean windows;
    private final boolean compressedOops;
    private final boolean compactObjectHeaders;
    private final int physicalMemoryMiB;
    private final int maxHeapMiB;
    private final int cpuCount;
    /**
     * Taken when this class is first initialized, for example through init, rather than at process
     * launch.
     */
    private final long appStartMillis;

    private final ThreadMXBean tmx = ManagementFactory.getThreadMXBean();

    private volatile String mode;

    public static SystemInfo getInstance() {
        return INSTANCE;
    }

    public static void init() {
        logger.info("{} inited", SystemInfo.class.getSimpleName());
    }

    private SystemInfo() {
        // Values such as "21" parse directly. A non-integer value makes getInteger return null,
        // and unboxing that null throws NullPointerException during class initialization.
        javaVersion = Integer.getInteger("java.specification.version");

        String osName = System.getProperty("os.name");
        // For example, "Linux" and "Windows 11" match after lowercasing.
        linux = osName != null && osName.toLowerCase().startsWith("linux");
        windows = osName != null && osName.toLowerCase().startsWith("windows");
        physicalMemoryMiB = obtainPhysicalMemoryMiB();
        maxHeapMiB = toMiB(Runtime.getRuntime().maxMemory());
        cpuCount = Runtime.getRuntime().availableProcessors();
        appStartMillis = System.currentTimeMillis();
        compressedOops = POINTER_SIZE == 4;
        compactObjectHeaders = UnsafeConstants.ARRAY_BYTE_BASE_OFFSET <= 12;
    }

    private static int obtainPhysicalMemoryMiB() {
        OperatingSystemMXBean operatingSystemMXBean =
                ManagementFactory.getOperatingSystemMXBean();

        // Total memory size is exposed only by the com.sun.management extension of the bean.
        if (operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean osBean) {
            long totalPhysicalMemorySize = osBean.getTotalMemorySize();

            return toMiB(totalPhysicalMemorySize);
        } else {
            int defaultMiB = 1024;
            logger.warn("Could not determine physical memory size from {}, using default {} MiB",
                    operatingSystemMXBean, defaultMiB);
            return defaultMiB;
        }
    }

    public int getJavaVersion() {
        return javaVersion;
    }

    public boolean isLinux() {
        return linux;
    }

    public boolean isWindows() {
        return windows;
    }

    public boolean isMacOs() {
        // True for any OS name that is neither Linux nor Windows, including a missing os.name.
        return !isLinux() && !isWindows();
    }

    public boolean isCompressedOops() {
        return compressedOops;
    }

    public boolean isCompactObjectHeaders() {
        return compactObjectHeaders;
    }

    public int getPhysicalMemoryMiB() {
        return physicalMemoryMiB;
    }

    public int getMaxHeapMiB() {
        return maxHeapMiB;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public long getUsedHeapBytes() {
        Runtime runtime = Runtime.getRuntime();
        // The committed heap minus its free part.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public int getUsedHeapMiB() {
        return toMiB(getUsedHeapBytes());
    }

    public int getAllocatedHeapMiB() {
        return toMiB(Runtime.getRuntime().totalMemory());
    }

    public static int toMiB(long bytes) {
        // Rounds to the nearest MiB, so 1_572_864 bytes (1.5 MiB) gives 2 and 524_287 bytes gives
        // 0.
        return (int) Math.round(bytes / (1024.0 * 1024));
    }

    public static void checkProxySupport() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (!Boolean.getBoolean("java.net.useSystemProxies")) {
            logger.warn("Proxy support does not work, java.net.useSystemProxies property value is not true");
        }
    }

    public long getAppStartMillis() {
        return appStartMillis;
    }

    public long getCurrentThreadCpuTime() {
        if (!tmx.isCurrentThreadCpuTimeSupported()) {
            return 0L;
        }

        // Measurement is enabled on first use, because a disabled bean reports -1.
        if (!tmx.isThreadCpuTimeEnabled()) {
            tmx.setThreadCpuTimeEnabled(true);
        }

        return tmx.getCurrentThreadCpuTime();
    }

    public long getCurrentThreadAllocatedBytes() {
        // Per-thread allocation counts are available only through the com.sun.management
        // extension, and without it 0 is returned.
        if (tmx instanceof com.sun.management.ThreadMXBean sunTmx) {
            if (!sunTmx.isThreadAllocatedMemorySupported()) {
                return 0L;
            }

            if (!sunTmx.isThreadAllocatedMemoryEnabled()) {
                sunTmx.setThreadAllocatedMemoryEnabled(true);
            }

            // The counter is cumulative over the thread's lifetime, so ResourceMonitor takes
            // differences between two readings.
            return sunTmx.getThreadAllocatedBytes(Thread.currentThread().threadId());
        } else {
            return 0L;
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

}
