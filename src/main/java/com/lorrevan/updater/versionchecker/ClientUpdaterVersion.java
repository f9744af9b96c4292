/*
 * Holds the updater's version number, checked with checkPositive on construction, and compares it
 * inclusively against a minimum version.
 */
package com.lorrevan.updater.versionchecker;

import hu.lorrevan.common.base.Preconditions2;

public record ClientUpdaterVersion(int intValue) {
    public ClientUpdaterVersion {
        Preconditions2.checkPositive(intValue, "intValue");
    }

    public boolean isGreaterOrEqualTo(int version) {
        return this.intValue >= version;
    }
}
