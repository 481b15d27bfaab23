/*
 * Gates XSpace queries on device support. When DeviceUtils reports XSpace unsupported, both checks
 * return false without calling LauncherUtils.
 */
package com.miui.home.launcher.util.platform;

import android.content.Context;
import android.os.UserHandle;

import com.miui.home.launcher.util.DeviceUtils;
import com.miui.launcher.utils.LauncherUtils;

public final class XSpaceUtils {

    public static boolean hasXSpaceApp(Context ctx, String packageName) {
        return DeviceUtils.isXSpaceSupported()
                && LauncherUtils.hasRelativeXSpaceApp(ctx, packageName);
    }

    public static boolean isXSpaceUser(UserHandle user) {
        return DeviceUtils.isXSpaceSupported()
                && LauncherUtils.isXSpaceUser(user);
    }
}
