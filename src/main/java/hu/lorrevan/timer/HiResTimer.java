package hu.lorrevan.timer;

import hu.lorrevan.common.base.Preconditions2;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.swing.SwingUtilities;

/** This class provides accurate and smooth delay loops. */
public class HiResTimer {

	/**
	 * Shared by all instances, so every timer thread gets a distinct numbered name.
	 */
	private static final AtomicInteger counter = new AtomicInteger();
	/**
	 * Shared by all timers and read on every tick, so setDelayMode also changes timers that are
	 * already running.
	 */
	private static volatile DelayMode delayMode = DelayMode.SLEEP;

	private final Thread thread;

	private volatile boolean running = true;
	private volatile Runnable runnable;

	private volatile long lastTickDurationNanos;
	private final AtomicInteger skippedTicks = new AtomicInteger();	// accessed from multiple threads (AtomicInteger)

	/** Creates and starts a timer with the given intervalNanos, using the current delay mode. */
	public HiResTimer(long intervalNanos, @Nonnull Runnable runnable) {
		
		setRunnable(runnable);
		
		thread = new Thread(HiResTimer.class.getSimpleName() + "-" + counter.getAndIncrement()) {
			// Only the timer thread reads or writes this.
			private long lastTickNanos = System.nanoTime();
			@Override public void run() {
				
				while (running) {
					long toDelayNanos;
					long currentNanos = System.nanoTime();
					lastTickDurationNanos = currentNanos - lastTickNanos;
					// Ticks stay on the grid set by the first tick. With a 10 ms interval and 25
					// ms since the last tick, 25 / 10 + 1 = 3, so the next tick is 30 ms after the
					// last. The delay is 5 ms and 2 ticks are counted as skipped.
					long nextTickNanos = lastTickNanos + ((lastTickDurationNanos / intervalNanos + 1) * intervalNanos);
					toDelayNanos = nextTickNanos - currentNanos;
					skippedTicks.addAndGet((int)(((nextTickNanos - lastTickNanos) / intervalNanos) - 1));
					lastTickNanos = nextTickNanos;
					if (toDelayNanos > 0) delayMode.delay(toDelayNanos);
					// Checked again after the delay, so a stop() during the delay does not run the
					// runnable one more time.
					if (running)
						try {
							// The timer thread blocks until the event dispatch thread finishes the
							// runnable. A slow runnable therefore shows up as skipped ticks. The
							// runnable field is read on every tick, so setRunnable takes effect on
							// the next one.
							SwingUtilities.invokeAndWait(HiResTimer.this.runnable); // don't start adding code here, we might miss the timing of our next tick
						} catch (InvocationTargetException | InterruptedException ignored) {}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}
	
	public static void setDelayMode(@Nonnull DelayMode delayMode) {
		HiResTimer.delayMode = Preconditions2.checkNotNullWithDefaultMessage(delayMode, "delayMode");
	}
	
	public final void setRunnable(@Nonnull Runnable runnable) {
		this.runnable = Preconditions2.checkNotNullWithDefaultMessage(runnable, "runnable");
	}
	
	public void stop() {
		// The thread leaves its loop after its current delay or runnable call. It is never
		// restarted, so a stopped timer cannot be resumed.
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Returns how many times this timer missed. It increases if the last tick took so long, that following ticks were dropped.
	 */
	public int getSkippedTicks() {
		return skippedTicks.intValue();
	}

	/** Returns the duration of the last tick in nanos. */
	public long getLastTickDurationNanos() {
		return lastTickDurationNanos;
	}
}
