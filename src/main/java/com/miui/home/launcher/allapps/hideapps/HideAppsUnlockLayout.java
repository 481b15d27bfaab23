/*
 * Lock-screen contract that can also restore its mode from a Bundle.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.os.Bundle;

public interface HideAppsUnlockLayout extends HideAppsLockable {
    void restoreState(Bundle bundle);
}
