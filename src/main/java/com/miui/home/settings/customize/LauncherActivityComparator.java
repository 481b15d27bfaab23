/*
 * Orders launcher activities by collated label, then by component name, then by user. The calling
 * process's own user sorts first, and other users are ordered by their serial numbers.
 * IconCustomizeFragment sorts with it before keeping the first 15 apps. The result is 0 only when
 * label, component and user all match.
 */
package com.miui.home.settings.customize;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.util.CollatorComparator;
import com.miui.home.launcher.util.UserManagerCompat;

import java.util.Comparator;

public final class LauncherActivityComparator implements Comparator {
    private final UserManagerCompat userCache;
    private final UserHandle myUser;
    private final CollatorComparator labelCollator;

    public LauncherActivityComparator(Context context) {
        this.userCache = UserManagerCompat.getInstance(context);
        this.myUser = Process.myUserHandle();
        this.labelCollator = new CollatorComparator();
    }

    public final int compare(Object object, Object object2) {
        LauncherActivityInfo launcherActivityInfo = (LauncherActivityInfo) object;
        LauncherActivityInfo launcherActivityInfo2 = (LauncherActivityInfo) object2;

        // Labels are compared with the collator rather than plain String order, so the order
        // follows locale rules.
        int labelResult = this.labelCollator.compareStrings(
                launcherActivityInfo.getLabel().toString(),
                launcherActivityInfo2.getLabel().toString());
        if (labelResult != 0)
            return labelResult;

        int nameResult = launcherActivityInfo.getComponentName().compareTo(launcherActivityInfo2.getComponentName());
        if (nameResult != 0)
            return nameResult;

        // Reached only when label and component both match, meaning the same activity exists under
        // two users.
        if (!launcherActivityInfo.getUser().equals(launcherActivityInfo2.getUser())) {
            if (this.myUser.equals(launcherActivityInfo.getUser())) {
                return -1;
            }
            if (this.myUser.equals(launcherActivityInfo2.getUser())) {
                return 1;
            }
            // Neither user is the current one, so the user manager's serial numbers decide the
            // order, lower first.
            return Long.valueOf(this.userCache.getSerialNumber(launcherActivityInfo.getUser())).compareTo(Long.valueOf(this.userCache.getSerialNumber(launcherActivityInfo2.getUser())));
        }
        return 0;
    }
}
