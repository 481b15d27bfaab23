package com.xiaomi.miglobaladsdk;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.Version;

import java.util.Arrays;
import java.util.List;

public final class SdkInfo {
    static final Version sdkVersion = new Version(1, 2, 4, 0);
    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public final static List<String> adPackagePrefixes = Arrays.asList(
            "com.google.android.gms.ads",
            "com.facebook.ads",
            "com.miui.zeus.columbus.ad",
            "com.xiaomi.miglobaladsdk",
            "com.xiaomi.ad.mediationconfig",
            "com.xiaomi.analytics"
    );
    public static boolean sdkDebug = false;

    public static void initLogger(final Context context) {
        MLog.init(context, "MEDIATION");
    }

}
