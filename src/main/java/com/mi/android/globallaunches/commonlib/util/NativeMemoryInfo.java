/*
 * Memory figures obtained by reflection on android.os.Process. getTotalMemory rounds the reported
 * total into a 512 MB step, with per-board corrections. getFreeMemory scales the reported free
 * memory using that rounded total.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;

public final class NativeMemoryInfo extends MemoryInfo {

    /**
     * These are per-Build.BOARD amounts added to the rounded total. 0x20000000 is 512 MB, so each
     * listed board drops one step.
     */
    private static HashMap<String, Long> adjustValue = new HashMap<String, Long>();
    static {
        adjustValue.put("lcsh92_wet_xm_td", -0x20000000L);
        adjustValue.put("lcsh92_wet_xm_kk", -0x20000000L);
    }

    private static long sTotalMemory = 0;

    private static long getNativeTotalMemory() {
        // 0 means not read yet. A failed reflection leaves it at 0, so the read is retried on the
        // next call.
        if (0 == sTotalMemory) {
            try {
                sTotalMemory = (Long) ReflectUtils.invokeMethod(Process.class, "getTotalMemory", null, new Object[0]);
            } catch (Exception e) {
                Log.w("HardwareInfoInNative", "getTotalMemory failed", e);
            }
        }
        return sTotalMemory;
    }

    private static long sTotalMemoryCompute = 0;

    @Override
    public final long getTotalMemory() {
        if (0 == sTotalMemoryCompute) {
            // Example: a native total of 3,000,000,000 bytes is 2,929,687 KB. Adding 102,400 gives
            // 3,032,087, and dividing by 524,288 gives 5. Plus one makes 6 steps, which is
            // 3,221,225,472 bytes.
            final long MIN_SIZE = 100 * 1024;
            final long MAX_SIZE = 512 * 1024 * 1024;
            // round the native total (in KB) up to the next 512 MB step
            sTotalMemoryCompute = MAX_SIZE * ((getNativeTotalMemory() / 1024 + MIN_SIZE) / (MAX_SIZE / 1024) + 1);
            if (adjustValue.containsKey(Build.BOARD)) {
                sTotalMemoryCompute += adjustValue.get(Build.BOARD);
            }
        }
        return sTotalMemoryCompute;
    }

    @Override
    public final long getFreeMemory() {
        long total = getTotalMemory();
        long nativeTotal = getNativeTotalMemory();
        long free = 0;
        try {
            free = (Long) ReflectUtils.invokeMethod(Process.class, "getFreeMemory", null, new Object[0]);
        } catch (Exception e) {
            Log.w("HardwareInfoInNative", "getTotalMemory failed", e);
        }

        long actualFree = (free / 1024) + 0;

        // Multiplying before dividing keeps integer precision. With free at 1,000,000,000 and the
        // totals above, the result is about 1.07 GB. A failed read leaves free at 0, so the result
        // is 0.
        return actualFree * (2 * total - nativeTotal) / total * 1024;
    }
}
