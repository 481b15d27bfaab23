/*
 * An abstract total and free memory source with one lazily created instance. getInstance picks
 * HardwareMemoryInfo when SystemUtil.isMiuiDefaultLauncher() is true and NativeMemoryInfo
 * otherwise, and keeps that choice for later calls.
 */
package com.mi.android.globallaunches.commonlib.util;

import com.mi.android.globallaunches.commonlib.SystemUtil;

public abstract class MemoryInfo {

    private static MemoryInfo sMemoryInfo;
    private static final Object lock = new Object();

    public static MemoryInfo getInstance() {
        // Holding the lock makes the null check and creation atomic, so concurrent callers share
        // one instance.
        synchronized (lock) {
            if (sMemoryInfo == null) {
                if (SystemUtil.isMiuiDefaultLauncher()) {
                    sMemoryInfo = new HardwareMemoryInfo();
                } else {
                    sMemoryInfo = new NativeMemoryInfo();
                }
            }
            return sMemoryInfo;
        }
    }

    abstract public long getTotalMemory();

    abstract public long getFreeMemory();

}
