/*
 * Supplies the physical RAM size in MiB that MemoryConfiguration uses to clamp the heap limit.
 */
package com.lorrevan.updater;

import hu.lorrevan.sysinfo.SystemInfo;

class RamSizeProviderImpl implements RamSizeProvider {

    @Override
    public int getRamMiB() {
        return SystemInfo.getInstance().getPhysicalMemoryMiB();
    }
}
