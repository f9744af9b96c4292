/*
 * Builds one multi-line text report describing the machine and the running JVM: processors,
 * memory, screen layout, OS and Java versions, times, GUI thread CPU time, memory usage, VM
 * arguments, system properties and environment variables. getSystemInformation runs the sequence
 * and passes one StringBuilder to each private write method, which appends its own section in
 * place. The order of sections in the output is the order of those calls. Hardware and timing
 * figures come from the SystemInfo and DesktopInfo singletons, and the rest comes from System and
 * the java.lang.management beans.
 */
package hu.lorrevan.sysinfo;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SystemInformationLogger {
	
	public static String getSystemInformation() {
		var result = new StringBuilder();
		SystemInfo systemInfo = SystemInfo.getInstance();
		DesktopInfo desktopInfo = DesktopInfo.getInstance();
		result.append("\n\nNumber of processors: ").append(systemInfo.getCpuCount());
		result.append("\nPhysical memory: ").append(systemInfo.getPhysicalMemoryMiB()).append(" MiB");
		writeScreenSizes(result, desktopInfo);
		result.append("\nOperating system: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"));
		result.append("\nJava runtime: ").append(System.getProperty("java.runtime.name")).append(' ').append(System.getProperty("java.runtime.version"));
		result.append('\n');
		result.append("\nStartup time: " + new Date(systemInfo.getAppStartMillis()));
		result.append("\nCurrent time: " + new Date());
		writeUptime(result);
		// The value is treated as nanoseconds and divided down to milliseconds. For example,
		// 2,500,000,000 becomes 2500 ms. Integer division drops the remainder.
		result.append("\n\nGUI threads CPU time: ").append(desktopInfo.getGuiThreadsCpuTime() / 1000000L).append(" ms\n");
		writeMemoryUsage(result);
		writeVmArguments(result);
		writeSystemProperties(result);
		writeSystemEnvironment(result);
		return result.toString();
	}

	private static void writeVmArguments(StringBuilder result) {
		result.append("\n\nVM arguments:\n");
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
	    runtimeMxBean.getInputArguments().forEach(s -> result.append(s).append('\n'));
	}

	private static void writeSystemEnvironment(StringBuilder result) {
		result.append("\n\nSystem environment:\n");
		// Copying into a TreeMap sorts the variables by name, so the listing comes out in a stable
		// alphabetical order.
		Map<String, String> envs = new TreeMap<>(System.getenv());
		envs.forEach((key, value) -> {
		  result.append(key);
		  result.append(" = '");
		  result.append(value);
		  result.append("'\n");
		});
	}

	private static void writeMemoryUsage(StringBuilder result) {
		MemoryMXBean memmx = ManagementFactory.getMemoryMXBean();
		result.append("\n\nMemory usage:");
		result.append("\n Heap:\n  ");
		// MemoryUsage.toString prints the init, used, committed and max figures on one line.
		result.append(memmx.getHeapMemoryUsage());
		result.append("\n Non-heap:\n  ");
		result.append(memmx.getNonHeapMemoryUsage());
		result.append('\n');
	}

	private static void writeSystemProperties(StringBuilder result) {
		result.append("\n\nSystem properties:\n");
		Map<String, String> props = new TreeMap<>();
		// Property keys and values are typed as Object. String.valueOf turns them into Strings so
		// the TreeMap can compare them and sort them alphabetically.
		System.getProperties().forEach((key, value) -> props.put(String.valueOf(key), String.valueOf(value)));
		props.forEach((key, value) -> {
		  result.append(key);
		  result.append(" = '");
		  result.append(value);
		  result.append("'\n");
		});
	}
	
	private static void writeUptime(StringBuilder sb) {
		RuntimeMXBean rb = ManagementFactory.getRuntimeMXBean();
		long uptimeSecs = rb.getUptime() / 1000;
		// For example, 3725 seconds splits into 1 hour, 2 minutes and 5 seconds. Minutes are taken
		// modulo 60 and seconds modulo 60.
		long hour = uptimeSecs / 3600, min = uptimeSecs / 60 % 60, sec = uptimeSecs % 60;
		sb.append("\nUptime: ");
		if (hour > 0) sb.append(hour).append(hour == 1 ? " hour " : " hours ");
		// Minutes are printed whenever hours are printed, even when the minutes are zero. So 3605
		// s reads "1 hour 0 minutes 5 seconds", while 42 s prints only "42 seconds".
		if (hour > 0 || min > 0) sb.append(min).append(min == 1 ? " minute " : " minutes ");
		sb.append(sec).append(sec == 1 ? " second" : " seconds");
	}
	
	private static void writeScreenSizes(StringBuilder sb, DesktopInfo desktopInfo) {
		Dimension desktopSizeLogical = desktopInfo.getDesktopSizeLogical();
		Dimension desktopSizePhysical = desktopInfo.getDesktopSizePhysical();
		List<GraphicsDevice> screens = desktopInfo.getScreens();
		sb.append("\nDesktop size: ").append(desktopSizeLogical.width).append('x').append(desktopSizeLogical.height);
		// The physical size and scale are added only when they differ from the logical size, as in
		// "(3840x2160 physical with 2.0 scaling)". The Y factor is printed separately only when it
		// differs from X.
		if (!desktopSizeLogical.equals(desktopSizePhysical)) {
			double guiScaleX = desktopInfo.getGuiScaleX();
			double guiScaleY = desktopInfo.getGuiScaleY();
			sb.append(" (").append(desktopSizePhysical.width).append('x').append(desktopSizePhysical.height).append(" physical with ").append(guiScaleX);
			if (guiScaleX != guiScaleY) sb.append('x').append(guiScaleY);
			sb.append(" scaling)");
		}
		for (int i = 0; i < screens.size(); i++) {
			GraphicsDevice screen = screens.get(i);
			GraphicsConfiguration config = screen.getDefaultConfiguration();
			// Bounds are in virtual desktop coordinates, so the top left corner can be negative
			// for a screen placed left of or above the primary one.
			Rectangle screenSize = config.getBounds();
			DisplayMode dm = screen.getDisplayMode();
			int refreshRate = dm.getRefreshRate();
			int bitDepth = dm.getBitDepth();
			sb.append("\nScreen #").append(i).
			append(":  top left: " ).append(screenSize.x).append(',').append(screenSize.y).
			append("\tsize: ").append(screenSize.width).append('x').append(screenSize.height);
			// -1 is DisplayMode.BIT_DEPTH_MULTI and 0 is DisplayMode.REFRESH_RATE_UNKNOWN. Both
			// get readable text in place of the raw number.
			sb.append("\tbit depth: ").append(bitDepth == -1 ? "Multi" : bitDepth).append('\t');
			sb.append(refreshRate == 0 ? "Unknown rate" : refreshRate + " Hz");
		}
	}
}
