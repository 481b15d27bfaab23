/*
 * An AppInfo that also carries an enabled flag.
 */
package com.miui.home.launcher.state;

import com.miui.home.launcher.AppInfo;

public final class LauncherItemState extends AppInfo {
    public boolean enabled;
}
