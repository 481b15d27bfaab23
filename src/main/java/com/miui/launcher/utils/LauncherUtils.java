package com.miui.launcher.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.miui.launcher.common.PackageDeleteObserverDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;

/**
 * User, process and package calls of the ROM layer. Hidden framework calls go through reflection;
 * where a device lacks them the call does nothing.
 */
public final class LauncherUtils {
    private static final String TAG = "LauncherUtils";
    /**
     * The user id of the ROM's second space for cloned apps.
     */
    public static final int XSPACE_USER_ID = 999;

    private LauncherUtils() {
    }

    public static int getUserId(UserHandle user) {
        return user.getIdentifier();
    }

    public static boolean isResumed(Activity activity) {
        return activity != null && activity.isResumed();
    }

    /**
     * The package that sent the intent: the ROM records it on the intent; elsewhere the sender
     * names itself in EXTRA_PACKAGE_NAME.
     */
    public static String getSender(Intent intent) {
        Object sender = ReflectUtils.invokeMethod(intent, "getSender", null, null);
        if (sender instanceof String) {
            return (String) sender;
        }
        return intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME);
    }

    /**
     * Asks the activity manager to treat this process as foreground while the token lives.
     */
    public static void setProcessForeground(IBinder token) {
        try {
            Object am = ReflectUtils.invokeStatic(Class.forName("android.app.ActivityManager"), "getService", null, null);
            ReflectUtils.invokeMethod(am, "setProcessImportant", new Class[]{IBinder.class, int.class, boolean.class, String.class},
                    new Object[]{token, android.os.Process.myPid(), true, "launcher"});
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "setProcessForeground failed", e);
        }
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivityAsUser(intent, options, user);
    }

    /**
     * Lets the heap grow to the large-heap limit.
     */
    public static void clearGrowthLimit() {
        try {
            Class<?> runtime = Class.forName("dalvik.system.VMRuntime");
            Object vm = ReflectUtils.invokeStatic(runtime, "getRuntime", null, null);
            ReflectUtils.invokeMethod(vm, "clearGrowthLimit", null, null);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "clearGrowthLimit failed", e);
        }
    }

    public static void setAsyncTaskDefaultExecutor(Executor executor) {
        ReflectUtils.invokeStatic(AsyncTask.class, "setDefaultExecutor", new Class[]{Executor.class}, new Object[]{executor});
    }

    /**
     * The file that a preference set of that name is kept in.
     */
    public static File getSharedPrefsFile(Context context, String name) {
        return new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), name + ".xml");
    }

    public static boolean isXSpaceUser(UserHandle user) {
        return user != null && getUserId(user) == XSPACE_USER_ID;
    }

    /**
     * The package also has a clone in the second space.
     */
    public static boolean hasRelativeXSpaceApp(Context context, String packageName) {
        Object info = ReflectUtils.invokeMethod(context.getPackageManager(), "getPackageInfoAsUser",
                new Class[]{String.class, int.class, int.class}, new Object[]{packageName, 0, XSPACE_USER_ID});
        return info != null;
    }

    /** Uninstalls the package for this user; the observer hears the result (1 = deleted). */
    public static void deletePackage(Context context, String packageName, PackageDeleteObserverDelegate observer) {
        context.getPackageManager().deletePackage(packageName, observer, 0);
    }

    public static void deletePackageAsUser(Context context, String packageName, PackageDeleteObserverDelegate observer,
            int userId, int flags) {
        context.getPackageManager().deletePackageAsUser(packageName, observer, flags, userId);
    }

    /** Uninstalls the package's clone in the second space. */
    public static void deletePackageAsXspaceUser(Context context, String packageName, PackageDeleteObserverDelegate observer) {
        deletePackageAsUser(context, packageName, observer, XSPACE_USER_ID, 0);
    }

    /**
     * Apps whose data the ROM's security center protects; a device without it protects none.
     */
    public static boolean isProtectedDataApp(Context context, String packageName, int flags) {
        Object result = ReflectUtils.invokeMethod(context.getPackageManager(), "isProtectedDataApp",
                new Class[]{String.class, int.class}, new Object[]{packageName, flags});
        return Boolean.TRUE.equals(result);
    }

    /**
     * The package that answers the HOME intent, or null when the user has not chosen one.
     */
    public static String getDefaultLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    /**
     * The locale as a language tag, e.g. "en-IN".
     */
    public static String getLocaleTag(Context context) {
        return LocaleUtils.getCurrentLocale(context).toLanguageTag();
    }

    public static boolean isFingerprintSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /**
     * The distinct packages of the components (or package names) given, in their order.
     */
    public static ArrayList<String> toPackageList(Collection<?> components) {
        ArrayList<String> packages = new ArrayList<>();
        if (components == null) {
            return packages;
        }
        for (Object item : components) {
            String pkg = item instanceof ComponentName ? ((ComponentName) item).getPackageName()
                    : item instanceof String ? (String) item : null;
            if (pkg != null && !packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
        return packages;
    }
}
