package com.lorrevan.updater;

import hu.lorrevan.common.base.Preconditions2;

import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdkJarHandler {

	private static final Logger logger = LoggerFactory.getLogger(JdkJarHandler.class);

	private JdkJarHandler() {}

	/**
	 * @return Path of the JDK jar file for the current operating system and architecture.
	 */
	public static Path getOsJdkJarFile(@Nonnull Path itrackClientDirectory) {
		Preconditions2.checkNotNullWithDefaultMessage(itrackClientDirectory, "itrackClientDirectory");
		String operatingSystem = getOperatingSystem();
		String architecture = getArchitecture();
		// e.g windows-x64.jar, linux-x64.jar, osx-x64.jar, osx-aarch64.jar
		String filename = "%s-%s.jar".formatted(operatingSystem, architecture);
		return itrackClientDirectory.resolve(filename);
	}

	/**
	 * @return one of [windows, osx, linux]
	 */
	private static String getOperatingSystem() {
		// The checks are case-insensitive substring matches tried in this order. "Mac OS X"
		// matches "mac" and "Linux" matches "nux". A missing property becomes "generic" and ends
		// in UNKOWN_OPERATING_SYSTEM.
		String operationSystemWithSubType = System.getProperty("os.name", "generic");
		// Valid values of currently supported operating systems: 'windows' 'osx' 'linux'
		if(Strings.CI.contains(operationSystemWithSubType, "windows")) {
			return "windows";
		} else if(Strings.CI.contains(operationSystemWithSubType, "mac")) {
			return "osx";
		} else if(Strings.CI.contains(operationSystemWithSubType, "nux")) {
			return "linux";
		} else {
			logger.error("Unkown operating system: {}", operationSystemWithSubType);
			throw new RuntimeFatalError(FatalError.UNKOWN_OPERATING_SYSTEM);
		}
	}

	/**
	 * @return one of [aarch64, x64]
	 */
	private static String getArchitecture() {
		// Only the exact value "aarch64" selects aarch64. Anything else, including "amd64" or a
		// missing property, maps to x64, e.g. Linux on amd64 gives linux-x64.jar.
		String osArchProperty = System.getProperty("os.arch");
		if("aarch64".equals(osArchProperty)) {
			return "aarch64";
		}
		return "x64";
	}
}
