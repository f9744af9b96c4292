/*
 * Runs the updater from process start to exit. It configures logging, Sentry error reporting and
 * system information logging, then reads the single configuration URL argument. While holding a
 * single-instance lock, it drives ItrackClientUpdater through the write test, update, JDK
 * extraction and client start. Meanwhile the SSL certificate of the configuration URL is logged on
 * a background daemon thread. Any failure shows an error dialog and ends the process with status
 * 1; it is also sent to Sentry unless it is a RuntimeFatalError whose kind is a user error.
 */
package com.lorrevan.updater;

import ch.qos.logback.core.joran.spi.JoranException;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Suppliers;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import hu.lorrevan.common.io.IOUtils;
import hu.lorrevan.sysinfo.SslCertLogger;
import hu.lorrevan.sysinfo.SystemInfo;
import hu.lorrevan.sysinfo.SystemInformationLogger;

import io.sentry.Sentry;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.org.lidalia.sysoutslf4j.context.SysOutOverSLF4J;

/**
 * <p>This is the entry point of the iTrack client updater.</p>
 *
 * METHOD:
 *
 * <ol>
 *   <li>Init logback</li>
 *   <li>Init sentry</li>
 *   <li>Check proxy support</li>
 *   <li>Log system information</li>
 *   <li>Show loading window</li>
 *   <li>Check the program arguments, we need one argument for the configuration URL</li>
 * 	 <li>Check if the client updater is running.</li>
 *   <li>Update</li>
 *   <li>Start the main iTrack client process</li>
 *   <li>Dispose loading window</li>
 * </ol>
 */
public class ItrackClientUpdaterMain {

	private static final Logger logger = LoggerFactory.getLogger(ItrackClientUpdaterMain.class);

	/**
	 * Maximum characters per Sentry extra value; sentryAddExtra splits longer strings into chunks
	 * of this size.
	 */
	private static final int sentryExtraMaxLength = 400;
	/**
	 * Initialized when the class loads, before main runs and before logging is set up. A missing
	 * or non-numeric icu.version therefore fails class initialization, and Java reports it as an
	 * ExceptionInInitializerError.
	 */
	private static ClientUpdaterVersion clientUpdaterVersion = getClientUpdaterVersion();
	/**
	 * The bundle is looked up only on the first get() call and is cached after that.
	 */
	private static final Supplier<ResourceHolder> resourceUpdater = Suppliers.memoize(() -> ResourcePool.getResource("updater"));

	public static void main(String[] args) {
		try {
			// Logging must exist before anything else can log. If setting it up fails, the only
			// channel left is stderr, followed by exit status 1.
			initLoggerSettings();
		} catch (IOException | JoranException e) {
			System.err.println("Could not init logger settings: " + e.getMessage());
			System.exit(1);
		}

		logger.info("------------------------------------------------------");
		logger.info("---------- Starting iTrack-client-updater ------------");
		logger.info("------------------------------------------------------");

		Sentry.init();
		logger.info("Is sentry enabled: {}", Sentry.isEnabled());
		Sentry.setTag("clientUpdaterVersion", String.valueOf(clientUpdaterVersion.intValue()));

		SystemInfo.checkProxySupport();

		String systemInformation = SystemInformationLogger.getSystemInformation();
		logger.info("{}", systemInformation);
		// The system information text can be long, so it is stored in numbered chunks instead of
		// one extra.
		sentryAddExtra("systemInformation", systemInformation);

		LoadingWindow loadingWindow = new LoadingWindow(clientUpdaterVersion);
		MultipleInstanceHandler multipleInstanceHandler = new MultipleInstanceHandler();

		try {
			String configurationUrl = getConfigurationUrl(args);
			Sentry.setTag("configurationUrl", configurationUrl);
			// Returns at once; the certificate logging runs concurrently with the update.
			logSslCert(configurationUrl);
			UpdaterConfiguration updaterConfiguration = new UpdaterConfiguration(configurationUrl, clientUpdaterVersion);
			updaterConfiguration.loadLanguage();
			// Checks for another running updater on the client location. The lock is released
			// before the client process is started.
			multipleInstanceHandler.checkRunning(updaterConfiguration.getClientLocation());

			ItrackClientUpdater iTrackClientUpdater = new ItrackClientUpdater(updaterConfiguration, loadingWindow);
			iTrackClientUpdater.writeTest();
			iTrackClientUpdater.update();
			loadingWindow.setIndeterminate(true);
			iTrackClientUpdater.extractJdkJarIfRequired();
			multipleInstanceHandler.releaseLock();
			iTrackClientUpdater.startItrackClient();
		} catch (RuntimeFatalError e) {
			// Clears the window texts before the modal dialog opens. The log shows the error code,
			// the kind's log text and the details, or a fixed placeholder when the details are
			// null.
			loadingWindow.setInformationText("");
			loadingWindow.hideProgressBar();
			FatalError error = e.getError();
			int errorCode = error.getErrorCode();
			String logErrorDetails = Objects.toString(e.getDetails(), "no error details are available");
			logger.error("Fatal error occurred, error code: {}, {}, {}", errorCode, error.getLog(), logErrorDetails);
			logger.info("Fatal error details: {}", e.getMessage(), e);
			showErrorMessageDialog(getMessage(error, e.getDetails()));

			// Errors marked as user errors are only logged and shown, never sent to Sentry.
			if(!e.getError().isUserError()) {
				logger.info("Sentry capture RuntimeFatalError");
				Sentry.captureException(e);
			}
			// The process ends here, so the dispose and farewell lines below run only after a
			// successful start.
			System.exit(1);
		} catch (Throwable e) {
			loadingWindow.setInformationText("");
			loadingWindow.hideProgressBar();
			logger.error("An error occurred", e);
			showErrorMessageDialog(resourceUpdater.get().getString("error.update"));

			logger.info("Sentry capture throwable");
			Sentry.captureException(e);

			System.exit(1);
		} finally {
			multipleInstanceHandler.releaseLock();
		}
		loadingWindow.dispose();
		logger.info("----------  iTrack-client-updater finished, bye ------------");
	}

	/**
	 * Each chunk gets a two-digit counter appended to the key. A 950-character value under
	 * systemInformation yields systemInformation00 and 01 of 400 characters each, and 02 of 150.
	 * From the hundredth chunk on, the counter has three digits.
	 */
	private static void sentryAddExtra(String keyPrefix, String value) {
		// Large string values are split into numbered chunks of sentryExtraMaxLength characters.
		Iterable<String> valueParts = Splitter.fixedLength(sentryExtraMaxLength).split(value);
		int i = 0;
		for(String valuePart : valueParts) {
			String twoDigitFormatCounter = "%02d".formatted(i);
			Sentry.setExtra(keyPrefix + twoDigitFormatCounter, valuePart);
			i++;
		}
	}

	/**
	 * This will make a request to the configuration url in order to log the SSL certificate information.
	 * The log call is made from a separate daemon thread.
	 */
	private static void logSslCert(String configurationUrl) {
		// Each call creates its own single-thread executor. Its thread is a daemon, so it does not
		// keep the JVM alive, and exceptions are only logged as warnings so they cannot affect the
		// update.
		ExecutorService executor = createSslCertLoggerExecutor();
		executor.submit(() -> {
			try {
				new SslCertLogger().log(configurationUrl);
			} catch(Exception exception) {
				logger.warn("Error during log SSL certification: {}", exception.getMessage(), exception);
			}
		});
	}

	private static ExecutorService createSslCertLoggerExecutor() {
		ThreadFactory threadFactory = BasicThreadFactory.builder()
				.namingPattern("certlogger-%d")
				.daemon(true)
				.build();
		return Executors.newSingleThreadExecutor(threadFactory);
	}

	private static void showErrorMessageDialog(String message) {
		// With a null parent, JOptionPane shows the dialog with no owner window.
		Component parent = null;
		String title = resourceUpdater.get().getString("error.dialog.title");
		int messageType = JOptionPane.ERROR_MESSAGE;
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	@VisibleForTesting
	protected static String getMessage(@Nonnull FatalError error, @Nullable String errorDetails) {
		String userMessage = error.getUserMessage();
		int errorCode = error.getErrorCode();
		return Joiner.on("\n\n")
				.skipNulls()
				.join(userMessage, resourceUpdater.get().getString("error_code") + ": " + errorCode, StringUtils.trimToNull(errorDetails));
	}

	private static String getConfigurationUrl(String[] args) {
		int requiredArgumentsCount = 1;
		// Exactly one argument is accepted; none or several raise PROGRAM_ARGUMENTS_COUNT.
		if(args.length != requiredArgumentsCount) {
			throw new RuntimeFatalError(FatalError.PROGRAM_ARGUMENTS_COUNT);
		}
		return args[0];
	}

	private static void initLoggerSettings() throws IOException, JoranException {
		// A conf/logback.xml found relative to the working directory takes precedence over the
		// logback.xml bundled on the classpath.
		Path logbackFile = Path.of("conf", "logback.xml");
		InputStream in;
		if(Files.exists(logbackFile)) {
			in = Files.newInputStream(logbackFile);
		} else {
			in = ItrackClientUpdater.class.getClassLoader().getResourceAsStream("logback.xml");
		}
		LogbackTools.init(in);
		// Redirect System.out and System.err to SLF4J.
		SysOutOverSLF4J.sendSystemOutAndErrToSLF4J();
	}


	/**
	 * Reads the icu.version classpath resource and trims it before parsing, so "42\n" yields
	 * version 42. A missing resource, an I/O failure or a non-integer text all end in an
	 * IllegalStateException.
	 */
	@VisibleForTesting
	static ClientUpdaterVersion getClientUpdaterVersion() {
		String resourceName = "icu.version";
		ClassLoader classLoader = ItrackClientUpdaterMain.class.getClassLoader();
		try(InputStream resource = classLoader.getResourceAsStream(resourceName)) {
			if(resource == null) {
				throw new IllegalStateException(resourceName + " not found on classpath.");
			}
			String line = IOUtils.toString(resource);
			int version = Integer.parseInt(line.trim());
			return new ClientUpdaterVersion(version);
		} catch (IOException | NumberFormatException e) {
			String message = "Failed to read client updater version from " + resourceName;
			throw new IllegalStateException(message, e);
		}
	}
}
