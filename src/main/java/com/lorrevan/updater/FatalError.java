/*
 * Defines the updater's fatal failures, each carrying a numeric code, a localized message for the
 * user, an English text for the logs and a flag marking user errors. The user message is fetched
 * from the "updater" resource bundle once, while each constant is constructed, so later reads of
 * getUserMessage do no lookup. The constructor with three arguments passes false for the flag to
 * the one with four.
 */
package com.lorrevan.updater;

import com.utils.i18n.ResourcePool;

import hu.lorrevan.common.base.Preconditions2;

import javax.annotation.Nonnull;

public enum FatalError {

    CONFIG_URL_INVALID(1, "error.invalid_url", "Invalid config url"),
    CONFIG_FILE_OPEN(2, "error.could_not_open_configurtation_file", "Could not download configuration file, please check the internet connection and restart the program."),
    /**
     * Shares its message key and log text with UPDATE_FAILED; only the codes, 3 and 4, tell the
     * two apart.
     */
    CONFIG_UPDATE(3, "error.update", "A problem occurred during the update"),
    UPDATE_FAILED(4, "error.update", "A problem occurred during the update"),
    PROGRAM_ARGUMENTS_COUNT(5, "error.missing_arguments", "Configuration URL not found. Please give a configuration URL to the program arguments."),
    JAR_EXTRACT(6, "error.extract", "Could not extract jar file"),
    START_FILE_NOT_FOUND(7, "error.start", "Could not start iTrack. java.exe or the iTrack starter script not found or not accessible."),
    CONFIG_SERVER_ERROR(8, "error.download", "Could not download configuration file, please retry later"),
    UNKOWN_OPERATING_SYSTEM(9, "error.unkown_operating_system", "Unkown operating system"),
    UNSUPPORTED_UPDATER_VERSION(10, "error.unsupported_updater_version", "Unsupported updater version"),
    /**
     * The only constant that passes true, so isUserError is false for every other one.
     */
    NO_MULTIPLE_INSTANCES(11, "error.no_multiple_itrack_intances", "Running multiple iTrack instances is not supported, please stop other running iTrack instance before starting a new one", true),
    DOWNLOAD_IO_ERROR(12, "error.download_io_error", "Could not download the iTrack client, please check the internet connection and restart the program."),
    WRITE_TEST_FAILED(13, "error.write_test_failed", "The folder of the iTrack client is not writable."),
    SET_EXECUTABLE_FAILED(14, "error.set_executable_failed", "java.exe or the iTrack starter script could not be set to executable.");

    /**
     * Codes run from 1 to 14 with no two constants sharing one.
     */
    private final int errorCode;
    @Nonnull
    private final String userMessage;
    @Nonnull
    private final String log;
    /**
     * False unless the four-argument constructor is called with true.
     */
    private final boolean userError;

    FatalError(final int errorCode, @Nonnull final String userMessageKey, @Nonnull final String log) {
        this(errorCode, userMessageKey, log, false);
    }

    FatalError(final int errorCode, @Nonnull final String userMessageKey, @Nonnull final String log, final boolean userError) {
        this.errorCode = errorCode;
        // The key is null-checked before the bundle lookup, so a null key fails with a named
        // message.
        this.userMessage = ResourcePool.getResource("updater").getString(Preconditions2.checkNotNullWithDefaultMessage(userMessageKey, "userMessageKey"));
        this.log = Preconditions2.checkNotNullWithDefaultMessage(log, "log");
        this.userError = userError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * A user friendly error message shown in the error popup. 
     */
    @Nonnull
    public String getUserMessage() {
        return userMessage;
    }

    /**
     * The error message added to the logs.
     */
    @Nonnull
    public String getLog() {
        return log;
    }

    /**
     * Set if the error is a user error.
     */
    public boolean isUserError() {
        return userError;
    }

}
