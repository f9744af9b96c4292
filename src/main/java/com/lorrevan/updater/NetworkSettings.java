/*
 * Holds the connect, read and write timeouts in milliseconds for update downloads; the compact
 * constructor rejects negative values.
 */
package com.lorrevan.updater;

import hu.lorrevan.common.base.Preconditions2;

record NetworkSettings(
        /** Timeout in millis. */
        int connectTimeoutMillis,

        /** Timeout in millis. */
        int readTimeoutMillis,

        /** Timeout in millis. */
        int writeTimeoutMillis) {

    /**
     * Thirty seconds for each timeout, used when no special case applies.
     */
    static final NetworkSettings DEFAULT = new NetworkSettings(30_000, 30_000, 30_000);

    NetworkSettings {
        Preconditions2.checkNotNegative(connectTimeoutMillis, "connectTimeoutMillis");
        Preconditions2.checkNotNegative(readTimeoutMillis, "readTimeoutMillis");
        Preconditions2.checkNotNegative(writeTimeoutMillis, "writeTimeoutMillis");
    }
}
