/*
 * Prepares a client installation directory below the configured base directory and takes it
 * through four steps: a write check, a download of the files described by a remote update
 * configuration, extraction of the JDK archive for the current OS, and launch of a starter script.
 * Callers invoke writeTest, update, extractJdkJarIfRequired and startItrackClient in that order,
 * as the main class does, and every step reports its progress through the shared loading window.
 * Failures become a RuntimeFatalError carrying a FatalError kind. A RuntimeFatalError raised
 * inside a step is rethrown unchanged so that its specific kind survives. The client and JDK paths
 * are computed once in the constructor.
 */
package com.lorrevan.updater;

import com.google.common.collect.ImmutableList;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersionChecker;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import hu.lorrevan.common.base.Preconditions2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.security.cert.Certificate;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;
import org.update4j.OS;
import org.update4j.service.UpdateHandler;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Responsible for:
 * <ul>
 *     <li>updating itrack client files
 *     <li>starting itrack client
 * </ul>
 */
public class ItrackClientUpdater {

	private static final Logger logger = LoggerFactory.getLogger(ItrackClientUpdater.class);
	/**
	 * Localized "updater" resource texts shown in the loading window at each step.
	 */
	private static final ResourceHolder resourceUpdater = ResourcePool.getResource("updater");

	/**
	 * &lt;baseDir&gt;/&lt;serverNameWithClientType&gt;
	 */
	@Nonnull private final Path itrackClientDirectory;
	/**
	 * &lt;baseDir&gt;/&lt;serverNameWithClientType&gt;/jdk
	 */
	@Nonnull private final Path jdkDirectory;
	@Nonnull private final UpdaterConfiguration updaterConfiguration;
	@Nonnull private final LoadingWindow loadingWindow;
	@Nonnull private final OS currentOs;

	/**
	 * The configuration is checked before it is dereferenced. Both paths derive from it: a base
	 * dir /opt/u and the name srv-client give /opt/u/srv-client and /opt/u/srv-client/jdk.
	 */
	public ItrackClientUpdater(@Nonnull UpdaterConfiguration updaterConfiguration,
							   @Nonnull LoadingWindow loadingWindow) {

		this.updaterConfiguration = Preconditions2.checkNotNullWithDefaultMessage(updaterConfiguration, "updaterConfiguration");
		Path baseDirectory = updaterConfiguration.getBaseDir();
		this.itrackClientDirectory = baseDirectory.resolve(updaterConfiguration.getServerNameWithClientType());
		this.jdkDirectory = itrackClientDirectory.resolve("jdk");
		this.loadingWindow = Preconditions2.checkNotNullWithDefaultMessage(loadingWindow, "loadingWindow");
		this.currentOs = updaterConfiguration.getCurrentOs();

		logger.info("iTrack client directory: {}", itrackClientDirectory);
		logger.info("JDK directory: {}", jdkDirectory);
		logger.info("Current OS: {}", currentOs);
	}

	/**
	 * Checking that this program (the updater which runs) is able to
	 * create the client directory and write a file into it
	 */
	public void writeTest() {
		try {
			// createDirectories also succeeds when the directory already exists. Only writing and
			// then deleting a probe file proves that the directory is writable, and any
			// IOException in these steps becomes WRITE_TEST_FAILED.
			Files.createDirectories(itrackClientDirectory);
			Path testFile = itrackClientDirectory.resolve("write-test");
			Files.writeString(testFile, "write test");
			Files.delete(testFile);
		} catch (IOException e) {
			throw new RuntimeFatalError(FatalError.WRITE_TEST_FAILED, e);
		}
	}

	public void update() {
		// Downloads the configuration XML, then builds the download network settings from the peer
		// certificates seen during that download. It checks the updater version against the
		// configuration and only then runs update4j's Configuration.update with a handler that
		// drives the loading window.
		loadingWindow.setInformationText(resourceUpdater.getString("info.checking_for_updates"));

		URL url;
		try {
			url = updaterConfiguration.getFullConfigurationUrl();
		} catch (MalformedURLException | URISyntaxException e) {
			// A malformed URL and a bad URI syntax are both reported as CONFIG_URL_INVALID.
			throw new RuntimeFatalError(FatalError.CONFIG_URL_INVALID, e);
		}

		ConfigurationXmlDownloader downloader = new ConfigurationXmlDownloader();
		// The result bundles the parsed update4j Configuration with the certificates presented by
		// the server.
		ConfigurationDownloadResult configDownloadResult = downloader.download(url);

		Configuration config = configDownloadResult.configuration();
		ImmutableList<Certificate> peerCertificates= configDownloadResult.peerCertificates();

		NetworkSettingsFactory networkSettingsFactory = new NetworkSettingsFactory(peerCertificates);
		NetworkSettings networkSettings = networkSettingsFactory.createNetworkSettings();
		logger.info("Download network settings: {}", networkSettings);

		ClientUpdaterVersionChecker versionChecker = new ClientUpdaterVersionChecker(updaterConfiguration.getClientUpdaterVersion());
		// This check runs before config.update, so no file transfer has started yet when it is
		// evaluated.
		versionChecker.checkCompatibility(config);

		DownloadInfo downloadInfo = new DownloadInfo();
		UpdateHandler updateHandler = new UpdateHandlerImpl(loadingWindow, downloadInfo, networkSettings);
		try {
			config.update(updateHandler);
		} catch(RuntimeFatalError e) {
			// A fatal error thrown during the update keeps its own kind; any other exception is
			// wrapped as CONFIG_UPDATE.
			throw e;
		} catch (Exception e) {
			throw new RuntimeFatalError(FatalError.CONFIG_UPDATE, e);
		}
		// Clears the remaining-time estimate that was shown while files were downloading.
		loadingWindow.setRemainingDownloadTimeText("");
	}

	public void extractJdkJarIfRequired() {
		// The progress bar is determinate while the jar is compared with the jdk directory, with
		// comparison progress fed to setProgressBarValue. It becomes indeterminate only if
		// unpacking is needed, so an unchanged JDK is never re-extracted.
		loadingWindow.setIndeterminate(false);
		loadingWindow.setInformationText(resourceUpdater.getString("info.verifying_files"));

		try {
			Path osJdkJarFile = JdkJarHandler.getOsJdkJarFile(itrackClientDirectory);
			logger.info("JDK jar file: {}", osJdkJarFile);

			ZipDirectoryEqualsChecker zipDirectoryEqualsChecker = new ZipDirectoryEqualsChecker(osJdkJarFile, jdkDirectory);
			if(zipDirectoryEqualsChecker.isEquals(loadingWindow::setProgressBarValue)) {
				logger.info("Jar extract skipped 'jdk' directory is up to date");
			} else {
				logger.info("Extracting JDK jar file: {}, because 'jdk' directory is not up to date",  osJdkJarFile);
				loadingWindow.setIndeterminate(true);
				loadingWindow.setInformationText(resourceUpdater.getString("info.extracting_files"));
				ZipUtil.unpack(osJdkJarFile.toFile(), jdkDirectory.toFile());
			}
		} catch(RuntimeFatalError e) {
			throw e;
		} catch( Exception e) {
			throw new RuntimeFatalError(FatalError.JAR_EXTRACT, e);
		} finally {
			// Runs on success and on failure, so the window leaves the verifying or extracting
			// text in both cases.
			loadingWindow.setInformationText(resourceUpdater.getString("info.extracting_finished"));
		}
	}

	/**
	 * Adds execute rights for owner, group and others to the file's existing permission set,
	 * keeping its other bits. A missing file or a denied access maps to START_FILE_NOT_FOUND, and
	 * any other IOException maps to SET_EXECUTABLE_FAILED. It is called only for Linux and Mac,
	 * where POSIX attributes are expected.
	 */
	private static void setExecutableFilePermissions(Path parent, String filename) {
		Path file = parent.resolve(filename);
		logger.info("Set executable: {} ({})", filename, file);

		try {
			Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(file);
			permissions.add(PosixFilePermission.OWNER_EXECUTE);
			permissions.add(PosixFilePermission.GROUP_EXECUTE);
			permissions.add(PosixFilePermission.OTHERS_EXECUTE);
			Files.setPosixFilePermissions(file, permissions);
		} catch( NoSuchFileException | AccessDeniedException e) {
			throw new RuntimeFatalError(FatalError.START_FILE_NOT_FOUND, e);
		} catch (IOException e) {
			throw new RuntimeFatalError(FatalError.SET_EXECUTABLE_FAILED, e);
		}
	}

	public ClientProcess startItrackClient() throws RuntimeFatalError {
		loadingWindow.setInformationText(resourceUpdater.getString("info.starting_itrack"));

		try {
			// Only LINUX, MAC and WINDOWS pass; any other OS value fails with
			// UNKOWN_OPERATING_SYSTEM, and the lowercased os.name goes into the error details.
			boolean unixBased = (currentOs == OS.LINUX || currentOs == OS.MAC);
			boolean windows = currentOs == OS.WINDOWS;
			boolean supported = unixBased || windows;
			if(!supported) {
				String details = "Operating system: " + System.getProperty("os.name", "generic").toLowerCase();
				throw new RuntimeFatalError(FatalError.UNKOWN_OPERATING_SYSTEM, details);
			}

			String starter;
			if(unixBased) {
				String unixStarter = "itrack-client.sh";
				// The starter script and the java binary are made executable explicitly ('chmod +x').
				setExecutableFilePermissions(itrackClientDirectory, unixStarter);

				String javaBinaryRelPath = "bin/java";
				// Resolved against the jdk directory, so the target is <client>/jdk/bin/java.
				setExecutableFilePermissions(jdkDirectory, javaBinaryRelPath);
				starter = unixStarter;
			} else if(windows) {
				starter = "itrack-client.bat";
			} else {
				throw new IllegalStateException("Unhandled OS: " + currentOs);
			}
			// The starter is passed to ClientStarter as an absolute path, together with the client
			// directory.
			Path starterFileAbsolutePath = itrackClientDirectory.resolve(starter).toAbsolutePath();
			logger.info("Starter file: {} ({})", starter, starterFileAbsolutePath);

			ClientStarter clientStarter = new ClientStarter(updaterConfiguration, loadingWindow);
			return clientStarter.startItrackClient(itrackClientDirectory, starterFileAbsolutePath);
		} finally {
			// Set in a finally block, so this text also appears when the start throws.
			loadingWindow.setInformationText(resourceUpdater.getString("info.itrack_started"));
		}
	}
}
