/*
 * Splits work on a single thread into named phases and records, for each phase, elapsed wall-clock
 * time, thread CPU time and bytes allocated by that thread. Baselines are taken when the object is
 * constructed. Each phaseCompleted call closes the current phase against those baselines, logs it
 * and resets them. The totals sum the recorded phases, and finish logs them. CPU and allocation
 * counters are per thread, so every phase must be completed on the thread that constructed the
 * object.
 */
package hu.lorrevan.sysinfo;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import hu.lorrevan.common.base.Collections3;
import hu.lorrevan.common.base.Preconditions2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.ToLongFunction;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceMonitor {

    private static final Logger logger = LoggerFactory.getLogger(ResourceMonitor.class);

    private final Thread currentThread = Thread.currentThread();
    private final Stopwatch sw = Stopwatch.createStarted();
    private final List<Phase> phases = new ArrayList<>();

    private long cpuNanos = SystemInfo.getInstance().getCurrentThreadCpuTime();
    private long allocatedBytes = SystemInfo.getInstance().getCurrentThreadAllocatedBytes();

    public void phaseCompleted(@Nonnull String name) {
        Preconditions2.checkNotBlankWithDefaultMessage(name, "name");
        Preconditions.checkState(Thread.currentThread() == currentThread,
                "This should be called from %s only", currentThread);

        SystemInfo systemInfo = SystemInfo.getInstance();
        long newCpuNanos = systemInfo.getCurrentThreadCpuTime();
        // CPU time is read before the stopwatch stops, and the allocation counter is read after it
        // stops.
        sw.stop();
        long newAllocatedBytes = systemInfo.getCurrentThreadAllocatedBytes();

        Phase phase = new Phase(name, sw.elapsed(TimeUnit.NANOSECONDS), newCpuNanos - cpuNanos,
                newAllocatedBytes - allocatedBytes);

        phases.add(phase);
        logger.info(phase.debugString());

        // CPU time and the stopwatch restart only after logging, so logging is left out of the
        // next phase's CPU and wall time. The allocation baseline reuses the earlier reading, so
        // allocations made while logging count toward the next phase.
        cpuNanos = systemInfo.getCurrentThreadCpuTime();
        sw.reset().start();
        allocatedBytes = newAllocatedBytes;
    }

    public void finish() {
        logger.info("Total wallClockNanos: {}", getTotalWallClockNanos());
        logger.info("Total cpuNanos: {}", getTotalCpuNanos());
        logger.info("Total allocatedBytes: {}", getTotalAllocatedBytes());
    }

    public long getTotalWallClockNanos() {
        return sumMetrics(Phase::wallClockNanos);
    }

    public long getTotalCpuNanos() {
        return sumMetrics(Phase::cpuNanos);
    }

    public long getTotalAllocatedBytes() {
        return sumMetrics(Phase::allocatedBytes);
    }

    private long sumMetrics(ToLongFunction<Phase> function) {
        return Collections3.sumMappedValues(phases, function);
    }

    private record Phase(String name, long wallClockNanos, long cpuNanos, long allocatedBytes) {

        String debugString() {
            // The value is capped at 100, so 30 ms of CPU over 20 ms of wall time shows 100%. A
            // zero wall time gives 100 when CPU time is positive and NaN when CPU time is also
            // zero.
            double cpuUsagePercent = Math.min(cpuNanos * 100.0 / wallClockNanos, 100.0);

            double wallClockMillis = wallClockNanos / 1_000_000.0;
            double cpuMillis = cpuNanos / 1_000_000.0;
            double allocatedMiB = allocatedBytes / (1024.0 * 1024);

            // Locale.US keeps a dot as the decimal separator, so 1_500_000 ns prints as 1.500 wall
            // clock millis.
            return String.format(Locale.US,
                    "%s: %.3f wall clock millis, %.3f cpu millis, %.0f%% cpu usage," +
                            " %.2f MiB allocated",
                    name, wallClockMillis, cpuMillis, cpuUsagePercent, allocatedMiB);
        }

    }

}
