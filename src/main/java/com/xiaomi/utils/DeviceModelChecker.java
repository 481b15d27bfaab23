/*
 * Logs the device and model names, then reports whether either matches a fixed name, ignoring
 * case.
 */
package com.xiaomi.utils;

import android.os.Build;

import com.miui.zeus.logger.MLog;

public final class DeviceModelChecker {
  public static boolean isBerylliumOrE10Device() {
    MLog.d("DeviceUtils", "device=" + Build.DEVICE + "&model=" + Build.MODEL);
    return ("beryllium".equalsIgnoreCase(Build.DEVICE)) || ("e10"
        .equalsIgnoreCase(Build.MODEL));
  }
}
