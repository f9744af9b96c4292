/*
 * Keeps a per-thread pair of IP addresses, the real client address and the remote address, in a
 * ThreadLocal so code on the same thread can read them without passing them along.
 * updateIPAddresses stores both non-null values, unsetIPAddresses replaces them with a pair of
 * nulls, and each getter returns null if nothing was ever stored on the thread or after an unset.
 */
package com.lorrevan.service;

import hu.lorrevan.common.base.Preconditions2;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IPAddressUtil {
    private static final ThreadLocal<IpAddresses> localIpAddresses = new ThreadLocal<>();

    private record IpAddresses(@Nullable String realClientIpAddress, @Nullable String remoteIpAddress) {
    }

    @Nullable
    public static String getIPAddress() {
        IpAddresses ipAddresses = localIpAddresses.get();
        if (ipAddresses == null) {
            //not set
            return null;
        }

        return ipAddresses.realClientIpAddress();
    }

    @Nullable
    public static String getRemoteIPAddress() {
        IpAddresses ipAddresses = localIpAddresses.get();
        if (ipAddresses == null) {
            //not set
            return null;
        }

        return ipAddresses.remoteIpAddress();
    }

    public static void updateIPAddresses(@Nonnull String ipAddress, @Nonnull String remoteIpAddress) {
        Preconditions2.checkNotNullWithDefaultMessage(ipAddress, "ipAddress");
        Preconditions2.checkNotNullWithDefaultMessage(remoteIpAddress, "remoteIpAddress");

        IpAddresses updatedIpAddresses = new IpAddresses(ipAddress, remoteIpAddress);
        localIpAddresses.set(updatedIpAddresses);

    }

    /**
     * Stores a record of nulls instead of removing the entry, so the getters return null either
     * way.
     */
    public static void unsetIPAddresses() {
        IpAddresses updatedIpAddresses = new IpAddresses(null, null);
        localIpAddresses.set(updatedIpAddresses);
    }
}
