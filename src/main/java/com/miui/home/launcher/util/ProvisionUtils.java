package com.miui.home.launcher.util;

import android.os.StrictMode;

import com.miui.home.launcher.MainApplication;

/** The setup wizard's provision provider (new-install dots and preinstalled apps). */
public final class ProvisionUtils {
    private static final String AUTHORITY = "com.android.provision.provider";

    private ProvisionUtils() {
    }

    /** The provider is on this device. */
    public static boolean canQueryProvider() {
        return MainApplication.getInstance().getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    /** The queries run while the launcher starts, on its main thread: disk reads are allowed there. */
    public static void prepareQuery() {
        StrictMode.allowThreadDiskReads();
    }
}
