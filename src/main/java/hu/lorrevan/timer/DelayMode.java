package hu.lorrevan.timer;

import hu.lorrevan.sysinfo.SystemInfo;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

/**
 * Strategies to delay for a given amount of nanoseconds. Attempted delays are usually not accurate, and depend on system load.
 * Their performance is also not constant over time. On Windows, timer resolution must be raised to one millisecond (or perhaps less), first,
 * otherwise big and constant delays are to be expected.
 */
public enum DelayMode {

	/** Uses {@link Thread#sleep(Duration)} for delaying. This method is usually inaccurate with a margin of several milliseconds. */
	SLEEP {
		// An interrupt aborts the delay with an unchecked exception wrapping the
		// InterruptedException.
		@Override void delay(long nanos) {
			try {
				Thread.sleep(Duration.ofNanos(nanos));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	},

	/**
	 * Sleeps by using {@link Thread#sleep(Duration)}, but not for the entire amount of time specified, and spins until that time elapses.
	 * Reduces the disadvantages of relying on sleep for the entire amount of time.
	 */
	SLEEP_SPIN {
		@Override void delay(long nanos) {
			
			long startNanos = System.nanoTime();
			// With the default 200 µs and a 5 ms request, this sleeps 4,800,000 ns and spins for
			// the rest. If the request is no longer than the spin time, it only spins.
			long nanosToSleep = nanos - (microsToSpinAfterPark * 1000L);
			if (nanosToSleep > 0)
				SLEEP.delay(nanosToSleep);
			// Elapsed time counts from before the sleep. If the sleep overshoots, the loop exits
			// at once, so the spin can only correct an early return.
			while ((System.nanoTime() - startNanos) < nanos)
				Thread.onSpinWait();
		}
	},
	
	/**
	 * Parks current thread using {@link LockSupport#parkNanos(long)}. Be aware, that this method will return immediately if the current thread's
	 * interrupted flag is set, thus it may return too early in some systems! It takes a considerably smaller amount of CPU time than the
	 * spinning mode. Spinning after parking reduces the inaccuracy.
	 */
	PARK {
		@Override void delay(long nanos) {
			LockSupport.parkNanos(nanos);
		}
	},
	
	/**
	 * Parks (see {@link #PARK}) for most of the requested amount of time, but not up to the end, and spins until that time elapses. Reduces the
	 * disadvantages of relying on park for the entire amount of time.
	 */
	PARK_SPIN {
		@Override void delay(long nanos) {
			
			long startNanos = System.nanoTime();
			// Same split as SLEEP_SPIN: park for nanos minus the spin time, then spin out the
			// remainder measured from startNanos.
			long nanosToPark = nanos - (microsToSpinAfterPark * 1000L);
			if (nanosToPark > 0)
				PARK.delay(nanosToPark);
			while ((System.nanoTime() - startNanos) < nanos)
				Thread.onSpinWait();
		}
	},

	/**
	 * Spins while waiting for the specified amount of time. {@link Thread#onSpinWait()} is used while spinning.
	 */
	SPIN {
		@Override void delay(long nanos) {
			
			long startNanos = System.nanoTime();
			// Comparing the difference of nanoTime values, not the raw values, stays correct if
			// the counter wraps around.
			while ((System.nanoTime() - startNanos) < nanos)
				Thread.onSpinWait();
		}
	};
	
	/**
	 * Tells how many microseconds you want to spin at the end of {@link #SLEEP_SPIN} and {@link #PARK_SPIN} delays. This way even if sleeping
	 * or parking returns early, this implementation can try to correct the timing. However, note that the CPU will work during the spin phase.
	 * 
	 * <p>
	 * This setting is irrelevant for all other {@link DelayMode}s.
	 */
	private static volatile int microsToSpinAfterPark = 200;
	
	public static int getMicrosToSpinAfterPark() {
		return microsToSpinAfterPark;
	}
	
	/**
	 * The value is not validated. Running timers see it on their next delay call because the field
	 * is volatile.
	 */
	public static void setMicrosToSpinAfterPark(int microsToSpinAfterPark) {
		DelayMode.microsToSpinAfterPark = microsToSpinAfterPark;
	}

	static {
		// Runs once, when the enum is first initialized, and only on Windows.
		if (SystemInfo.getInstance().isWindows()) windowsTimerHack();
	}
	
	/** Starts a daemon thread that sleeps forever, meant to keep the raised timer resolution active on Windows. */
	private static void windowsTimerHack() {
		
		Thread thread = new Thread(() -> {
			
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException ignored) {}
		}, "WindowsTimerHack");
		// Daemon, so this endlessly sleeping thread never keeps the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	abstract void delay(long nanos);
}
