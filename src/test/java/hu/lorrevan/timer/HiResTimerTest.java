/*
 * Tests HiResTimer and DelayMode with real sleeps. Ticks must run on the Swing event thread, stop
 * for good after stop(), and switch to a new task after setRunnable. Every delay mode is timed,
 * and a task slower than the period must show up as skipped ticks. The delay mode is static, so
 * the test that changes it restores it in a finally block.
 */
package hu.lorrevan.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HiResTimerTest {

    @Test
    void ticksRunOnTheEventThreadUntilStoppedAndSetRunnableSwitchesThem() throws Exception {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        AtomicInteger offEventThread = new AtomicInteger();
        // The 5 ms period gives about 20 ticks in each 100 ms window, well above the threshold of
        // 5 asserted below.
        HiResTimer timer = new HiResTimer(TimeUnit.MILLISECONDS.toNanos(5), () -> {
            first.incrementAndGet();
            if (!SwingUtilities.isEventDispatchThread()) {
                offEventThread.incrementAndGet();
            }
        });
        Thread.sleep(100);
        timer.setRunnable(second::incrementAndGet);
        Thread.sleep(100);
        timer.stop();
        // This first pause lets any tick already queued on the event thread finish. The count is
        // then read and must not change during the second pause.
        Thread.sleep(50);
        int afterStop = second.get();
        Thread.sleep(50);

        assertTrue(first.get() > 5, "first ran " + first.get());
        assertTrue(second.get() > 5, "second ran " + second.get());
        assertEquals(afterStop, second.get());
        assertEquals(0, offEventThread.get());
        assertTrue(!timer.isRunning());
    }

    @Test
    void everyDelayModeWaitsAtLeastTheRequestedTime() {
        long requested = TimeUnit.MILLISECONDS.toNanos(3);
        for (DelayMode mode : DelayMode.values()) {
            long start = System.nanoTime();
            mode.delay(requested);
            long elapsed = System.nanoTime() - start;
            // PARK is allowed to return early because LockSupport.parkNanos may wake spuriously.
            // Every other mode must wait the full 3 ms.
            assertTrue(elapsed >= requested || mode == DelayMode.PARK, mode + " waited " + elapsed);
        }
        assertEquals(200, DelayMode.getMicrosToSpinAfterPark());
    }

    @Test
    void slowTicksAreCountedAsSkipped() throws InterruptedException {
        HiResTimer.setDelayMode(DelayMode.PARK_SPIN);
        // Each 7 ms tick spans three and a half 2 ms periods, so in 100 ms roughly a dozen ticks
        // run and the periods they overrun count as skipped.
        HiResTimer timer = new HiResTimer(TimeUnit.MILLISECONDS.toNanos(2), () -> {
            try {
                Thread.sleep(7);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            Thread.sleep(100);
        } finally {
            timer.stop();
            HiResTimer.setDelayMode(DelayMode.SLEEP);
        }
        assertTrue(timer.getSkippedTicks() > 10, "skipped " + timer.getSkippedTicks());
        // The bound is 6 ms rather than the full 7 ms sleep to leave some timing margin.
        assertTrue(timer.getLastTickDurationNanos() >= TimeUnit.MILLISECONDS.toNanos(6), "last tick " + timer.getLastTickDurationNanos());
    }
}
