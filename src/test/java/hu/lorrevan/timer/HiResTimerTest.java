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
        Thread.sleep(50);
        int afterStop = second.get();
        Thread.sleep(50);

        assertTrue(first.get() > 5, "first ran " + first.get());
        assertTrue(second.get() > 5, "second ran " + second.get());
        assertEquals(afterStop, second.get());
        assertEquals(0, offEventThread.get());
        assertTrue(!timer.isRunning());
    }
}
