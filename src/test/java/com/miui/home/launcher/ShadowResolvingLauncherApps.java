/*
 * Replaces resolveActivity for LauncherApps. An explicit intent is matched against the activities
 * added for its package and user, and the matching info is returned; any other intent gets null.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;

/** As the platform does, LauncherApps resolves an intent to the added activity it names (Robolectric's answers null). */
@Implements(LauncherApps.class)
public class ShadowResolvingLauncherApps extends ShadowLauncherApps {
    @Implementation
    protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            // Only the component's own package is searched, and equal ComponentNames decide the
            // match.
            for (LauncherActivityInfo info : getActivityList(component.getPackageName(), user)) {
                if (component.equals(info.getComponentName())) {
                    return info;
                }
            }
        }
        // Reached for an implicit intent, or when no added activity has that component.
        return null;
    }
}
