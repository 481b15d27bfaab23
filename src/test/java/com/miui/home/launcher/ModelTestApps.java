/*
 * Registers one launcher activity with Robolectric. It adds the activity to the package manager,
 * sets its label, wraps it in a LauncherActivityInfo and adds that wrapper to LauncherApps for the
 * current user, then returns it.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Installs launcher activities in Robolectric's package manager and LauncherApps, for the model's tests. */
public final class ModelTestApps {
    private ModelTestApps() {
    }

    public static LauncherActivityInfo install(String packageName, String className, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        // Both labels are set, so the label reads the same whether it is taken from the activity
        // or from its application.
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // The constructor is called reflectively, with the context and an internal info built for
        // the current user.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ReflectionHelpers.ClassParameter.from(Context.class, context),
                ReflectionHelpers.ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(info, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())));
        // The activity is added under Process.myUserHandle only, so a lookup for another user does
        // not find it.
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(Process.myUserHandle(), launcherInfo);
        return launcherInfo;
    }
}
