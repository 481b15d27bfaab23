/*
 * Reports the launcher's app count and settings as analytics events when the job runs. onStartJob
 * checks that the application instance exists, starts a remote config fetch and runs report on a
 * new thread, returning true so the job stays open until report calls jobFinished. report sends an
 * "Installed_App_Amount" event and then one "Set_Switch" event whose fields are read from
 * preferences and helper classes.
 */
package com.miui.home.launcher;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.Constants;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingOrderManager;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.transition.TransitionManager;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.settings.NotificationBadgeHelper;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.customize.IconCustomizeFragment;

import java.util.List;

public class AnalyticalDataJobService extends JobService {
    /**
     * Runs on the worker thread from onStartJob; the closing jobFinished call with false marks the
     * work done and asks for no reschedule.
     */
    private void report(JobParameters jobParameters) {
        try {
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            // MAIN with LAUNCHER matches launchable activities, so an app with several entries
            // counts more than once; 64 is PackageManager.GET_RESOLVED_FILTER.
            List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 64);
            if (queryIntentActivities != null) {
                AnalyticsEvent.newEvent("Installed_App_Amount").put("app_amount", queryIntentActivities.size()).track();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsEvent event = AnalyticsEvent.newEvent("Set_Switch");
        boolean isHideAppsEnabled = HideAppsUtils.isHideAppsEnabled();
        String packageName = getApplicationContext().getPackageName();
        // Most switches are sent as 1 for on and -1 for off. "group_type" is 1 when custom
        // categories are off, "game_page_is_open" is 1 only if both the remote config and the user
        // switch allow it, and "grid" is columns then rows, e.g. "4*6" for 4 columns and 6 rows.
        // The theme, drawer, icon size, lock mode and effect fields carry index or type values
        // instead.
        AnalyticsEvent switchEvent = event.put("hide_app", isHideAppsEnabled ? 1 : -1)
                .put("auto_group", DefaultPrefManager.sInstance.isAllAppsModeCategory() ? 1 : -1)
                .put("color_group", DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn() ? 1 : -1)
                .put("ms", DefaultPrefManager.sInstance.getPersonalAssistantSwitch() ? 1 : -1)
                .put("theme", DrawerBackgroundUtils.getUiModeIndex())
                .put("drawer_bg", DefaultPrefManager.sInstance.getDrawerTransparencyType())
                .put("lock_homescreen", DefaultPrefManager.sInstance.isDoubleTapOn() ? 1 : -1)
                .put("grid", GridUtils.getColumnCount() + "*" + GridUtils.getRowCount())
                .put("iconsize", IconCustomizeFragment.currentZoomIndex())
                .put("lock_homescreen_2", DefaultPrefManager.sInstance.getLockMode())
                .put("vibrate", DefaultPrefManager.sInstance.isScrollbarVibratorEnable() ? 1 : -1)
                .put("Effects", TransitionManager.fromSettingsIndex(DefaultPrefManager.sInstance.getTransformationType()))
                .put("suggestion", DefaultPrefManager.sInstance.isPredictAppSwitchOn() ? 1 : -1)
                .put("group_type", !AppCategoryManager.sInstance.getCategoryModel().isCustomCategoryEnabled() ? 1 : -1)
                .put("set_default_launcher", LauncherUtils.getDefaultLauncherPackage(getApplicationContext()).equals(packageName) ? Constants.Nested.Values.one : Constants.Nested.Values.minusOne)
                .put("branch_is_open", BranchSearchManager.sInstance.isBranchSwitchOn() ? 1 : -1)
                .put("game_page_is_open", DefaultPrefManager.sInstance.isGameFlowRemoteConfigEnabled() && DefaultPrefManager.sInstance.isGameFlowSwitchOpen() ? 1 : -1)
                .put("quick_search_is_open", BranchSearchManager.sInstance.isQuickSearchOpen() ? 1 : -1);
        // The badge field exists only when notification access is granted: 1 in circle mode, 2
        // otherwise.
        if (PermissionUtils.isNotificationListenerEnabled(getApplicationContext())) {
            switchEvent.put("badge", !NotificationBadgeHelper.isCircleBadgeMode() ? 2 : 1);
        }
        switchEvent.track();
        // The ordered card list is requested only when the personal assistant switch is on, and
        // the returned list is not kept here.
        if (DefaultPrefManager.sInstance.getPersonalAssistantSwitch()) {
            SettingOrderManager.getInstance().getOrderedCardList(getApplicationContext());
        }
        jobFinished(jobParameters, false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextUtils.wrap(newBase));
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        StringBuilder sb = new StringBuilder();
        sb.append("onStartJob   jobParameters=");
        sb.append(jobParameters);
        // Returning false tells the scheduler there is no work in progress, so jobFinished is not
        // expected in this case.
        if (MainApplication.getInstance() == null) {
            Log.w("AnalyticDataJobService", "onStartJob , something is error!");
            return false;
        }
        RemoteConfig.mInstance.fetchRemoteConfig();
        new Thread(() -> report(jobParameters)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped early by the system is not rescheduled.
        return false;
    }
}
