/*
 * Sets bit flags once, at class load: bits 1 and 2 come from the build's device and manufacturer
 * names, and bit 4 from screen pixels per unit of total memory; hasHighPixelDensity reads bit 4.
 */
package com.miui.home.launcher;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mi.android.globallaunches.commonlib.util.MemoryInfo;

public final class DeviceFlags {
    private static int flags = 0;

    public static boolean hasHighPixelDensity() {
        return (flags & 4) != 0;
    }

    static {
        if ("maguro".equals(Build.DEVICE) && "samsung".equals(Build.MANUFACTURER)) {
            flags |= 1;
        } else if ("crespo".equals(Build.DEVICE) && "samsung".equals(Build.MANUFACTURER)) {
            flags |= 2;
        }
        float totalMemory = (float) MemoryInfo.getInstance().getTotalMemory();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // E.g. 1080×2400 = 2,592,000 pixels over a total of 3,686,400 gives exactly 0.703125,
        // enough to set bit 4.
        if ((((float) displayMetrics.widthPixels) * 1.0f * ((float) displayMetrics.heightPixels)) / totalMemory >= 0.703125f) {
            flags |= 4;
        }
    }
}
