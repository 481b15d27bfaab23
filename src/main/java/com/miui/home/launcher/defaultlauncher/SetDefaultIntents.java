/*
 * Picks the intent that lets the user choose a default home app, trying device-specific screens
 * first. It falls back to the platform chooser or to the home-settings action. Candidates after
 * the first branch, other than the home-settings fallbacks, are returned only when
 * canResolveIntent finds an activity for them. Resolver intents carry a guide_type extra that the
 * presenter reads to choose its guide layout.
 */
package com.miui.home.launcher.defaultlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.DeviceInfoUtils;
import com.miui.home.launcher.util.LauncherUtils2;

final class SetDefaultIntents {
    private static Intent getSettingsHomeIntent() {
            return new Intent().setAction(Settings.ACTION_HOME_SETTINGS);
    }

    // 获取 设置页面-设置默认应用 的 Intent
    public static Intent getDefaultLauncherIntent(Context c) {
        // This branch's resolver intent is returned without a resolvability check and carries
        // guide_type 2.
        if (DeviceInfoUtils.isMiui()) {
            Intent intent = getResolverIntent();
            intent.putExtra(EXTRA_KEY_GUIDE_TYPE, 2);
            return intent;
        }

        // 华为/荣耀：优先打开系统的默认桌面设置页，其次是华为的选择器
        if (DeviceInfoUtils.getBrand() == DeviceInfoUtils.PhoneBrand.HUAWEI || DeviceInfoUtils.getBrand() == DeviceInfoUtils.PhoneBrand.HONOR){
            // setAction replaces the MAIN action from the constructor, so the intent is a
            // home-settings action aimed at PreferredListSettingsActivity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setAction(Settings.ACTION_HOME_SETTINGS);
            intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");

            if (canResolveIntent(c, intent)) {
                // The preferred-app extras describe a MAIN/HOME filter and a matching intent. The
                // category check always passes, since HOME is the filter's only category.
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_HOME);
                Intent preferredIntent = new Intent(filter.getAction(0));
                if (filter.countCategories() > 0 && !TextUtils.isEmpty(filter.getCategory(0))) {
                    preferredIntent.addCategory(filter.getCategory(0));
                }
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$PreferredListSettingsActivity"));
                intent.putExtra("preferred_app_intent", preferredIntent);
                intent.putExtra("preferred_app_intent_filter", filter);
                intent.putExtra("preferred_app_label", c.getApplicationInfo().name);
                intent.putExtra("preferred_app_package_name", c.getPackageName());
                intent.putExtra("is_user_confirmed", true);
                return intent;
            }

            // Fallback for the same brands when the settings page does not resolve; if this also
            // fails, the generic checks below run.
            Intent resolverIntent = new Intent();
            resolverIntent.setAction(Intent.ACTION_MAIN);
            resolverIntent.addCategory(Intent.CATEGORY_HOME);
            resolverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resolverIntent.setComponent(new ComponentName("com.huawei.android.internal.app",
                    "com.huawei.android.internal.app.HwResolverActivity"));
            if (canResolveIntent(c, resolverIntent)) {
                return resolverIntent;
            }
        }

        // When this flag is set, everything below is skipped and the plain home-settings action is
        // returned.
        if (LauncherUtils2.HOME_SETTINGS_ONLY) {
            return getSettingsHomeIntent();
        }

        // The manufacturer name is lowercased before comparing, so the match ignores case.
        if (DeviceInfoUtils.isVivo() || Build.MANUFACTURER.toLowerCase().equals("oppo")) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_HOME_SETTINGS);
            intent.setClassName("com.android.settings",
                    "com.android.settings.Settings$HomeSettingsActivity");

            if (canResolveIntent(c, intent)) {
                return intent;
            }
        }

        // Generic chooser; guide_type 1 makes the presenter show the type-one guide layout.
        Intent intent = getResolverIntent();
        if (canResolveIntent(c, intent)) {
            intent.putExtra(EXTRA_KEY_GUIDE_TYPE, 1);
            return intent;
        }

        // Last resort, returned without a resolvability check.
        return getSettingsHomeIntent();
    }

    /**
     * Must match the "guide_type" key literal read in
     * DefaultLauncherPresenter.startSettingsAndGuide.
     */
    private static final String EXTRA_KEY_GUIDE_TYPE = "guide_type";

    /**
     * False for a null context or intent, and also when no activity matches under
     * MATCH_DEFAULT_ONLY.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Targets the platform's ResolverActivity with a HOME intent; callers add guide_type
     * themselves.
     */
    private static Intent getResolverIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        return intent;
    }
}
