/*
 * Memory figures taken straight from MIUI's HardwareInfo; MemoryInfo.getInstance picks this class
 * when SystemUtil.isMiuiDefaultLauncher() is true.
 */
package com.mi.android.globallaunches.commonlib.util;

import miui.util.HardwareInfo;

public final class HardwareMemoryInfo extends MemoryInfo {

    @Override
    public final long getTotalMemory() {
        return HardwareInfo.getTotalPhysicalMemory();
    }

    @Override
    public final long getFreeMemory() {
        return HardwareInfo.getFreeMemory();
    }

}
