package com.lorrevan.updater;

/**
 * Lets tests give getXmxMiB a fixed RAM size.
 */
interface RamSizeProvider {

    /**
     * @return physical ram size in MiBs
     */
    int getRamMiB();
}
