/*
 * Process-wide startup delegate for the launcher: onCreate wires up the search singleton,
 * analytics, remote configuration, Firebase, scheduled jobs, accessibility and news hooks, and the
 * RxJava error handler, with several steps limited to the main process. Remote config results
 * reach a listener that writes first-run defaults into DefaultPrefManager only for keys not yet
 * set. It falls back to the static defaults here when the fetch fails or a Launcher is already
 * attached. The static helpers route activity starts through the Launcher held by LauncherCore.
 * onTerminate unregisters the receivers LauncherCore registered and cancels scheduled jobs.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.LauncherUtils2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.config.ConfigKeys;
import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.newsflow.env.NewsEnv;
import com.mi.android.newsflow.env.NewsEnvFactory;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.globallauncher.CommercialBootstrap;
import com.mi.globallauncher.CommercialConfigListener;
import com.mi.globallauncher.ConfigSyncJobService;
import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.AdvertiseManager;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.globallauncher.config.CommercialRemoteConfig;
import com.mi.launcher.analytics.AnalyticsTracker;
import com.miui.home.gamebooster.config.CloudConfigJobService;
import com.miui.home.launcher.commercial.recommend.RecommendReceiver;
import com.miui.home.launcher.config.UuidManager;
import com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.transition.TransitionManager;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.customize.IconCustomizeFragment;
import com.miui.launcher.utils.LauncherUtils;

import io.branch.search.BranchConfiguration;
import io.branch.search.BranchDeviceInfo;
import io.branch.search.BranchSearch;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import miui.external.ApplicationDelegate;

public final class LauncherApplication extends ApplicationDelegate {
    /**
     * Fallback defaults used when remote values are not applied. defaultSize 3 is the index fed to
     * IconCustomizeFragment.zoomRatioForIndex; the other three are never assigned in this class,
     * so they stay at 0 and false.
     */
    private static int defaultSize = 3;
    private static int defaultEffect;
    private static boolean defaultColorFilterSwitch;
    private static int defaultTransparency;

    /**
     * Read by LauncherCore.handleBackgroundChange through MainApplication.getCurrentDelegate();
     * while it is null, that method skips the provider reload and only reloads the model.
     */
    public LauncherProvider launcherProvider;
    private final String applicationName = "LauncherApplication";

    /**
     * May return null when LauncherCore holds no Launcher; the first call also builds the
     * LauncherCore singleton, which registers its receivers. onSuccess uses a null result to pick
     * remote values over the static fallbacks.
     */
    @Deprecated
    public static Launcher getLauncher(Context context) {
        return LauncherCore.getInstance(context).launcher;
    }

    /**
     * The new state is ignored; any accessibility change reruns the same background load that
     * onCreate starts.
     */
    private void onAccessibilityStateChanged(boolean enabled) {
        runInBackground();
    }

    private static void runInBackground() {
        // Runs LauncherUtils2.loadInBackground on RxJava's io scheduler without blocking the
        // caller; subscribe() has no error consumer, so an exception from the load goes to the
        // RxJava error handler that onCreate installs.
        Observable.fromCallable((Callable<Boolean>) () -> {
            LauncherUtils2.loadInBackground();
            return Boolean.TRUE;
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Probes the classpath: a ClassNotFoundException is printed and reported as false. onCreate
     * uses the result to decide whether the category update job can be scheduled.
     */
    private static boolean hasRetrofit() {
        Class c;
        try {
            c = Class.forName("retrofit2.Retrofit");
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        }
        return c != null;
    }

    /**
     * Passed as the callback for the commercial config listener; outside the isPocoLauncher case
     * it reports nothing.
     */
    private static void reportBranchSetting() {
        if (Utilities.isPocoLauncher()) {
            AnalyticsTracker.setUserProperty("branch_is_open", String.valueOf(BranchSearchManager.sInstance.isBranchRemoteConfigEnabled()));
        }
    }

    /**
     * One-shot flag read and cleared by LauncherCore.consumePendingFlag, which returns true once
     * per setting.
     */
    boolean needsRefresh = false;

    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public final void onCreate() {
        super.onCreate();
        if (Utilities.isMiuiLauncher()) {
            setTheme(getApplicationInfo().theme);
        }

        // Set before anything else here because the job scheduler at the end of the main-process
        // block is fetched through CommercialBootstrap.appContext.
        CommercialBootstrap.appContext = this;
        // Builds the search singleton with the key from resources, and registers its package
        // monitor and local router with the same installed-app set before the key is checked.
        BranchConfiguration configuration = new BranchConfiguration();
        configuration.b = getString(R.string.branch_key_poco);
        BranchSearchManager.setBranchKey(getString(R.string.branch_key_poco));
        BranchSearch.instance = new BranchSearch(this, configuration, new BranchDeviceInfo());
        BranchSearch.instance.packageMonitor.register(BranchSearch.instance.installedApps);
        BranchSearch.instance.localRouter.setInstalledApps(BranchSearch.instance.installedApps);
        boolean validBranchKey = configuration.a();
        // When configuration.a() returns false, an error is logged and BranchSearch.instance is
        // set to null for later readers.
        if (!validBranchKey) {
            Log.e("BranchSearch", "Invalid Branch Key.");
            BranchSearch.instance = null;
        }

        // From Android P on, WebView data directories cannot be shared between processes, and the
        // suffix must be set before any WebView is created in the process. Each non-main process
        // therefore gets its own directory named after the process.
        if (Utilities.isAtLeastP() && !Utilities.isMainProcess(this)) {
            WebView.setDataDirectorySuffix(Utilities.getProcessName(this));
        }

        AdvertiseManager.INSTANCE.initAdvertiseSDK(getApplicationContext());

        LauncherUtils.clearGrowthLimit();

        DefaultPrefManager defaultPrefManager = DefaultPrefManager.sInstance;
        defaultPrefManager.setFirstLaunchTime(System.currentTimeMillis());

        if (Utilities.shouldFollowSystemUiMode()) {
            SystemUtil.setSystemUiMode(this);
        }
        SystemUtil.setSelectedAppCompatUiMode(DefaultPrefManager.sInstance.getDrawerUiMode());
        DrawerBackgroundUtils.initDrawerUiMode();

        // Analytics starts only when isPocoLauncher holds with user consent, or once the
        // first-launch guide has been shown; otherwise the analytics jobs below are not scheduled
        // either. Uploads are turned off in restricted regions even when tracking is initialized.
        if ((Utilities.isPocoLauncher() && LauncherUtils2.hasUserConsent()) || DefaultPrefManager.sInstance.isFirstLaunchGuideShown()) {
            AnalyticsTracker.init(SystemUtil.getNormalBaseContext(),
                    LocaleUtils.getRegion(this),
                    Utilities.isPocoLauncher(),
                    Utilities.isMiuiLauncher(),
                    UuidManager.getUuid());
            AnalyticsTracker.setUploadEnabled(!LocaleUtils.isRestrictedRegion(this));

            // onCreate runs in every process of the app, so job scheduling is kept to the main
            // process.
            if (Utilities.isMainProcess(this)) {
                JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                {
                    ComponentName component = new ComponentName(this, AnalyticalDataJobService.class);
                    ServiceInfo info = null;
                    // getServiceInfo throws when the component is not declared; the exception is
                    // printed, info stays null and job 1 is not scheduled. The job is also skipped
                    // when the service is disabled.
                    try {
                        info = getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null && info.isEnabled()) {
                        // Job id 1 repeats every 86,400,000 ms (24 × 60 × 60 × 1000, one day) on
                        // any network. Scheduling an id already in use replaces the earlier job,
                        // so repeated starts do not pile up jobs.
                        JobInfo.Builder builder = new JobInfo.Builder(1, component);
                        builder.setPeriodic(86400000L);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        scheduler.schedule(builder.build());
                    }
                }
                // The category update job needs both the category all-apps mode and Retrofit on
                // the classpath.
                if (DefaultPrefManager.sInstance.isAllAppsModeCategory() && hasRetrofit()) {
                    AppCategoryInfoUpdateService.scheduleUpdateJob(scheduler);
                }

                hasRetrofit();
            }
        }

        // Runs in every process and turns remote config off in restricted regions; init and fetch
        // happen only in the main process below.
        RemoteConfig.mInstance.enable(!LocaleUtils.isRestrictedRegion(this));
        if (Utilities.isMainProcess(this)) {
            boolean hasFirebaseInstance = false;
            // FirebaseInstanceId.getInstance() throws when no default Firebase app exists. That
            // leaves hasFirebaseInstance false and leads to initializing one with the normal base
            // context; a second failure is printed and startup continues.
            try {
                if (FirebaseInstanceId.getInstance().getId() != null) {
                    hasFirebaseInstance = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!hasFirebaseInstance) {
                try {
                    FirebaseApp.initializeApp(SystemUtil.getNormalBaseContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The listener is attached before fetchRemoteConfig() so its result has a receiver.
            // Both callbacks only fill keys that are still absent, so a user's choice or a default
            // written on an earlier run is kept.
            RemoteConfig.mInstance.init().setRemoteConfigListener(new RemoteConfig.RemoteConfigListener() {
                @Override
                public void onSuccess() {
                    // When remote defaults must not be applied, nothing below runs, including the
                    // Firebase switch at the end.
                    if (!Utilities.shouldApplyRemoteDefaults(LauncherApplication.this)) {
                        return;
                    }
                    // With no Launcher attached, the values come from remote config, except where
                    // a branch below pins a fixed value; with a Launcher attached, every key gets
                    // the static fallback instead.
                    if (LauncherApplication.getLauncher(LauncherApplication.this) == null) {
                        {
                            boolean defaultColorFilterSwitch = RemoteConfig.mInstance.getBoolean("color_open");
                            if (!DefaultPrefManager.sInstance.containKey("all_apps_color_filter_switch")) {
                                DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch(defaultColorFilterSwitch);
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("color_is_open", String.valueOf(defaultColorFilterSwitch));
                            }
                        }
                        {
                            int effect = (int) RemoteConfig.mInstance.getLong("default_effect");
                            // The transition key is checked in the default shared preferences
                            // rather than through DefaultPrefManager.containKey.
                            if (PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext()).contains("pref_key_transformation_type")) {
                            } else {
                                // The effect is stored twice: as a settings index string for the
                                // transition setting, and as the raw value that
                                // reportExperimentFlags later reports.
                                String value = String.valueOf(TransitionManager.toSettingsIndex(effect));
                                DefaultPrefManager.sInstance.setTransformationType(value);
                                DefaultPrefManager.sInstance.setRemoteConfigDefaultEffect(effect);
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("default_effect", String.valueOf(effect));
                            }
                        }
                        // The remote default_size is used only outside isPocoLauncher. For
                        // example, with size 3 the zoom ratio of index 3 is applied to the icon
                        // config and saved, and a reload is flagged through
                        // LauncherUtils2.setNeedsReload.
                        if (!Utilities.isPocoLauncher()) {
                            int size = (int) RemoteConfig.mInstance.getLong("default_size");
                            if (!DefaultPrefManager.sInstance.containKey("icon_zoom_ratio")) {
                                {
                                    float scale = IconCustomizeFragment.zoomRatioForIndex(size);
                                    com.miui.home.launcher.util.LauncherUtils2.applyIconScale(scale, com.miui.home.launcher.util.LauncherUtils2.getIconConfig());
                                    DefaultPrefManager.sInstance.setIconZoomRatio(scale);
                                    com.miui.home.launcher.util.LauncherUtils2.setNeedsReload(LauncherApplication.this, true);
                                }
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("default_size", String.valueOf(size));
                            }
                        } else {
                            // Under isPocoLauncher the static index defaultSize, 3, is used
                            // regardless of remote config.
                            int size = LauncherApplication.defaultSize;
                            if (!DefaultPrefManager.sInstance.containKey("icon_zoom_ratio")) {
                                {
                                    float scale = IconCustomizeFragment.zoomRatioForIndex(size);
                                    com.miui.home.launcher.util.LauncherUtils2.applyIconScale(scale, com.miui.home.launcher.util.LauncherUtils2.getIconConfig());
                                    DefaultPrefManager.sInstance.setIconZoomRatio(scale);
                                    com.miui.home.launcher.util.LauncherUtils2.setNeedsReload(LauncherApplication.this, true);
                                }
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("default_size", String.valueOf(size));
                            }
                        }
                        // Only when Utilities.isMiuiLauncher() is false is the search position
                        // read from remote config; otherwise position 1 is written.
                        if (!Utilities.isMiuiLauncher()) {
                            int position = (int) RemoteConfig.mInstance.getLong(ConfigKeys.homescreenLayoutKey);
                            if (!DefaultPrefManager.sInstance.containKey("gp_layout_qsb_position")) {
                                DefaultPrefManager.sInstance.setGpLayoutQsbPosition(position);
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("search_position", String.valueOf(position));
                            }
                        } else {
                            if (!DefaultPrefManager.sInstance.containKey("gp_layout_qsb_position")) {
                                DefaultPrefManager.sInstance.setGpLayoutQsbPosition(1);
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("search_position", String.valueOf(1));
                            }
                        }
                        // The drawer transparency follows the same split as size: the remote
                        // drawer_transparency outside isPocoLauncher, the static
                        // defaultTransparency (0) otherwise.
                        if (!Utilities.isPocoLauncher()) {
                            int transparency = (int) RemoteConfig.mInstance.getLong("drawer_transparency");
                            if (!DefaultPrefManager.sInstance.containKey("drawer_transparency_type")) {
                                {
                                    DefaultPrefManager.sInstance.setDrawerTransparencyType(transparency);
                                }
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("default_transparency", String.valueOf(transparency));
                            }
                        } else {
                            if (!DefaultPrefManager.sInstance.containKey("drawer_transparency_type")) {
                                {
                                    DefaultPrefManager.sInstance.setDrawerTransparencyType(LauncherApplication.defaultTransparency);
                                }
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("default_transparency", String.valueOf(LauncherApplication.defaultTransparency));
                            }
                        }
                    } else {
                        {
                            // With the static fields as they stand, this branch writes color
                            // filter false, effect 0, size index 3, search position 1 and
                            // transparency 0.
                            boolean defaultColorFilterSwitch = LauncherApplication.defaultColorFilterSwitch;
                            if (!DefaultPrefManager.sInstance.containKey("all_apps_color_filter_switch")) {
                                DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch(defaultColorFilterSwitch);
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("color_is_open", String.valueOf(defaultColorFilterSwitch));
                            }
                        }
                        {
                            int effect = LauncherApplication.defaultEffect;
                            if (PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext()).contains("pref_key_transformation_type")) {
                            } else {
                                String value = String.valueOf(TransitionManager.toSettingsIndex(effect));
                                DefaultPrefManager.sInstance.setTransformationType(value);
                                DefaultPrefManager.sInstance.setRemoteConfigDefaultEffect(effect);
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("default_effect", String.valueOf(effect));
                            }
                        }
                        {
                            int size = LauncherApplication.defaultSize;
                            if (!DefaultPrefManager.sInstance.containKey("icon_zoom_ratio")) {
                                {
                                    float scale = IconCustomizeFragment.zoomRatioForIndex(size);
                                    com.miui.home.launcher.util.LauncherUtils2.applyIconScale(scale, com.miui.home.launcher.util.LauncherUtils2.getIconConfig());
                                    DefaultPrefManager.sInstance.setIconZoomRatio(scale);
                                    com.miui.home.launcher.util.LauncherUtils2.setNeedsReload(LauncherApplication.this, true);
                                }
                                if (Utilities.isPocoLauncher())
                                    AnalyticsTracker.setUserProperty("default_size", String.valueOf(size));
                            }
                        }
                        if (!DefaultPrefManager.sInstance.containKey("gp_layout_qsb_position")) {
                            DefaultPrefManager.sInstance.setGpLayoutQsbPosition(1);
                            if (Utilities.isPocoLauncher())
                                AnalyticsTracker.setUserProperty("search_position", String.valueOf(1));
                        }
                        if (!DefaultPrefManager.sInstance.containKey("drawer_transparency_type")) {
                            {
                                DefaultPrefManager.sInstance.setDrawerTransparencyType(LauncherApplication.defaultTransparency);
                            }
                            if (Utilities.isPocoLauncher())
                                AnalyticsTracker.setUserProperty("default_transparency", String.valueOf(LauncherApplication.defaultTransparency));
                        }
                    }
                    // Firebase collection follows the remote firebase_open flag outside restricted
                    // regions, after either branch of defaults. onFailure has no such step, so a
                    // failed fetch leaves the Firebase setting as it was.
                    if (!LocaleUtils.isRestrictedRegion(LauncherApplication.this)) {
                        AnalyticsTracker.setFirebaseEnabled(RemoteConfig.mInstance.getBoolean("firebase_open").booleanValue());
                    }
                }

                @Override
                public void onFailure() {
                    // A failed fetch writes the same static fallbacks as the attached-Launcher
                    // branch of onSuccess, under the same gate.
                    if (!Utilities.shouldApplyRemoteDefaults(LauncherApplication.this)) {
                        return;
                    }
                    {
                        boolean defaultColorFilterSwitch = LauncherApplication.defaultColorFilterSwitch;
                        if (!DefaultPrefManager.sInstance.containKey("all_apps_color_filter_switch")) {
                            DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch(defaultColorFilterSwitch);
                            if (Utilities.isPocoLauncher())
                                AnalyticsTracker.setUserProperty("color_is_open", String.valueOf(defaultColorFilterSwitch));
                        }
                    }
                    {
                        int effect = LauncherApplication.defaultEffect;
                        if (PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext()).contains("pref_key_transformation_type")) {
                        } else {
                            String value = String.valueOf(TransitionManager.toSettingsIndex(effect));
                            DefaultPrefManager.sInstance.setTransformationType(value);
                            DefaultPrefManager.sInstance.setRemoteConfigDefaultEffect(effect);
                            if (Utilities.isPocoLauncher())
                                AnalyticsTracker.setUserProperty("default_effect", String.valueOf(effect));
                        }
                    }
                    {
                        int size = LauncherApplication.defaultSize;
                        if (!DefaultPrefManager.sInstance.containKey("icon_zoom_ratio")) {
                            {
                                float scale = IconCustomizeFragment.zoomRatioForIndex(size);
                                com.miui.home.launcher.util.LauncherUtils2.applyIconScale(scale, com.miui.home.launcher.util.LauncherUtils2.getIconConfig());
                                DefaultPrefManager.sInstance.setIconZoomRatio(scale);
                                com.miui.home.launcher.util.LauncherUtils2.setNeedsReload(LauncherApplication.this, true);
                            }
                            if (Utilities.isPocoLauncher())
                                AnalyticsTracker.setUserProperty("default_size", String.valueOf(size));
                        }
                    }
                    if (!DefaultPrefManager.sInstance.containKey("gp_layout_qsb_position")) {
                        DefaultPrefManager.sInstance.setGpLayoutQsbPosition(1);
                        if (Utilities.isPocoLauncher())
                            AnalyticsTracker.setUserProperty("search_position", String.valueOf(1));
                    }
                    if (!DefaultPrefManager.sInstance.containKey("drawer_transparency_type")) {
                        {
                            DefaultPrefManager.sInstance.setDrawerTransparencyType(LauncherApplication.defaultTransparency);
                        }
                        if (Utilities.isPocoLauncher())
                            AnalyticsTracker.setUserProperty("default_transparency", String.valueOf(LauncherApplication.defaultTransparency));
                    }
                }

            }).fetchRemoteConfig();

            // reportBranchSetting is handed to CommercialConfigListener for the commercial config
            // fetch below, not to the main remote config above.
            CommercialBootstrap.RemoteConfigCallback callback = () -> reportBranchSetting();
            Log.d("CommercialLogger", "firebase init = " + CommercialBootstrap.isFirebaseInitialized());
            // Firebase is initialized here with this delegate's context when CommercialBootstrap
            // reports it is not yet initialized; a failure is printed and startup goes on.
            if (!CommercialBootstrap.isFirebaseInitialized()) {
                try {
                    FirebaseApp.initializeApp(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unlike the main remote config, the commercial config is enabled without a region
            // check.
            CommercialRemoteConfig.mInstance.enable();
            CommercialRemoteConfig.mInstance.init().setRemoteConfigListener(new CommercialConfigListener(callback)).fetchRemoteConfig();
            // Uses CommercialBootstrap.appContext, set at the start of onCreate, to fetch the
            // scheduler for the config sync job and job 3.
            JobScheduler jobScheduler = (JobScheduler) CommercialBootstrap.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ConfigSyncJobService.schedule(CommercialBootstrap.appContext, jobScheduler);
            // Job id 3: the game center's switches from its config server, once a day on any network.
            jobScheduler.schedule(new JobInfo.Builder(3, new ComponentName(this, CloudConfigJobService.class))
                    .setPeriodic(86400000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
        }

        LauncherUtils2.initialize(this);

        // The background load runs once at startup, and again on each accessibility state change
        // through the listener added below; with no AccessibilityManager, the listener is simply
        // not added.
        runInBackground();
        AccessibilityManager accessibilityManager = (AccessibilityManager) MainApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            accessibilityManager.addAccessibilityStateChangeListener(this::onAccessibilityStateChanged);
        }

        // The news module's context is the Application returned by getApplication(), not this
        // delegate object.
        NewsEnv.getInstance().envFactory = new NewsEnvFactory() {
            public final Context getContext() {
                return LauncherApplication.this.getApplication();
            }

            public final boolean isDebuggable() {
                return ThemeUtils.isDarkMode();
            }
        };
        AssistHolderController.getInstance().wallpaperHelper = ThemeUtils::isDarkMode;

        // The tracker is created in every process but receives activity lifecycle callbacks only
        // in the main process; onTerminate unregisters it either way.
        activityTracker = new ActivityFinisher();
        if (Utilities.isMainProcess(this)) {
            registerActivityLifecycleCallbacks(activityTracker);
        }

        // Installed last in onCreate. RxJava errors with no subscriber handler, such as a failure
        // in runInBackground, go to it instead of RxJava's default of printing them and passing
        // them to the thread's uncaught exception handler.
        RxPluginHandler pluginHandler = new RxPluginHandler();
        // Once the plugins are locked down, changing the handler throws instead of replacing it.
        RxJavaPlugins.setErrorHandler(pluginHandler);
    }

    public final void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Unregisters the lifecycle callbacks, cancels all jobs scheduled by this app, then
     * unregisters the three receivers LauncherCore registers in its constructor.
     * LauncherCore.getInstance builds the core if none exists yet, and unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    public final void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(activityTracker);

        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();

        LauncherCore launcherCore = LauncherCore.getInstance(this);
        launcherCore.context.unregisterReceiver(launcherCore.launcherReceiver);
        launcherCore.context.unregisterReceiver(InstallProgressUtils.getReceiver(launcherCore.context));
        launcherCore.context.unregisterReceiver(RecommendReceiver.getInstance());

        ((JobScheduler) CommercialBootstrap.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }

    /**
     * Reports the currently stored values, so user edits show up, not just the defaults.
     * default_size here carries the stored zoom ratio rather than the size index reported when
     * defaults are written.
     */
    public static void reportExperimentFlags() {
        AnalyticsTracker.setUserProperty("branch_is_open", String.valueOf(BranchSearchManager.sInstance.isBranchRemoteConfigEnabled()));
        AnalyticsTracker.setUserProperty("color_is_open", String.valueOf(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn()));
        AnalyticsTracker.setUserProperty("default_effect", String.valueOf(DefaultPrefManager.sInstance.getRemoteConfigDefaultEffect()));
        AnalyticsTracker.setUserProperty("default_size", String.valueOf(DefaultPrefManager.sInstance.getIconZoomRatio()));
        AnalyticsTracker.setUserProperty("search_position", String.valueOf(DefaultPrefManager.sInstance.getGpLayoutQsbPosition()));
        AnalyticsTracker.setUserProperty("default_transparency", String.valueOf(DefaultPrefManager.sInstance.getDrawerTransparencyType()));
    }

    /**
     * Request code 11 comes back to the Launcher's onActivityResult; when no Launcher is attached,
     * the intent is dropped silently.
     */
    public static void startLauncherActivityForResult(Context context, Intent intent) {
        Launcher launcher = LauncherCore.getInstance(context).launcher;
        if (launcher != null) {
            launcher.startActivityForResult(intent, 11);
        }
    }

    /**
     * The same no-op rule applies when no Launcher is attached; the view is passed on to
     * startItemActivity with a null second argument.
     */
    public static void startLauncherActivityWithView(Context context, Intent intent, View v) {
        Launcher launcher = LauncherCore.getInstance(context).launcher;
        if (launcher != null) {
            launcher.startItemActivity(intent, null, v);
        }
    }

    /**
     * Created in onCreate and unregistered in onTerminate.
     */
    ActivityFinisher activityTracker;
}
