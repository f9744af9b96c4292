/*
 * Checks that IPAddressUtil keeps the local and remote addresses per thread. Values set on the
 * test thread are read back there, a newly started thread sees null, and unsetIPAddresses clears
 * both.
 */
package com.lorrevan.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

class IPAddressUtilTest {

    @Test
    void addressesBelongToTheThreadThatSetThem() throws Exception {
        IPAddressUtil.updateIPAddresses("10.0.0.1", "127.0.0.1");
        assertEquals("10.0.0.1", IPAddressUtil.getIPAddress());
        assertEquals("127.0.0.1", IPAddressUtil.getRemoteIPAddress());
        // FutureTask runs the getter on a new thread, and get waits for that thread's result.
        FutureTask<String> otherThread = new FutureTask<>(IPAddressUtil::getIPAddress);
        new Thread(otherThread).start();
        assertNull(otherThread.get());
        IPAddressUtil.unsetIPAddresses();
        assertNull(IPAddressUtil.getIPAddress());
        assertNull(IPAddressUtil.getRemoteIPAddress());
    }
}
