/*
 * Handles one broadcast on the launcher's UI thread after Launcher$15 posts it with the received
 * intent. run() compares the intent action against a chain of known actions and runs the matching
 * branch. Provider calls, task lookups, wallpaper application and shortcut reconciliation move to
 * the RxJava io scheduler. Results that touch views come back on the Android main thread through
 * the private helpers. The only state is the captured intent and the outer receiver, and every
 * branch reaches the Launcher activity through that receiver.
 */
package com.miui.home.launcher;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.launcher.analytics.AnalyticsTracker;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.PortableUtilsInRom;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

final class Launcher$15$1 implements Runnable {

    /**
     * Broadcast intent captured when it was received; every branch of run() reads its action or
     * extras.
     */
    final Intent val$intent;
    final Launcher$15 this$1;

    Launcher$15$1(Launcher$15 receiver, Intent intent) {
        this.this$1 = receiver;
        this.val$intent = intent;
    }

    /**
     * Callable body for the user-unlocked branch, run on an io thread; it returns true only so
     * fromCallable has a non-null value to emit.
     */
    private Boolean reconcileShortcutsTask() {
        this.this$1.this$0.reconcileShortcuts();
        return true;
    }

    /**
     * Applies the lock wallpaper only when the request carries apply=true. Otherwise it reports
     * TRUE, so onLockWallpaperResult still stores the info without the wallpaper being changed.
     */
    private static Boolean applyWallpaperIfRequested(Intent intent, Uri uri) {
        return intent.getBooleanExtra("apply", false) ? ThemeUtils.applyLockWallpaper(uri) : Boolean.TRUE;
    }

    private void onScreenOnTopActivity(ComponentName topActivity) {
        // Leaves all-apps for the workspace only when no transition animation or gesture tracking
        // is in progress, so an ongoing swipe is not cut off.
        if (this.this$1.this$0.isAppsStateVisible() && !this.this$1.this$0.allAppsTransitionController.isAnimationRunning() && !this.this$1.this$0.allAppsTransitionController.gestureTracker.isTracking()) {
            this.this$1.this$0.exitToWorkspace(false);
        }

        // A non-null top activity means the keyguard was locked when queried. If that activity is
        // the Launcher itself and edit mode is off, a deferred SafeViewConsumer action is
        // scheduled.
        if (topActivity != null && Launcher.class.getName().equals(topActivity.getClassName()) && !this.this$1.this$0.isEditModeEnabled) {
            this.this$1.this$0.scheduleDeferredAction(this.this$1.this$0.new SafeViewConsumer((byte) 0));
        }

    }

    /**
     * Runs on the main thread after the apply step. On success the raw wallpaper info string is
     * saved to the settings provider; on failure a result broadcast with
     * set_lock_wallpaper_result=false is sent.
     */
    private void onLockWallpaperResult(String wallpaperInfo, Boolean applied) {
        if (applied) {
            PortableUtilsInRom.updateCurrentWallpaperInfo(this.this$1.this$0, wallpaperInfo, "content://com.mi.android.globallaunches.launcher.settings/preference");
        } else {
            Intent resultIntent = new Intent("com.miui.keyguard.setwallpaper");
            resultIntent.putExtra("set_lock_wallpaper_result", false);
            this.this$1.this$0.sendBroadcast(resultIntent);
        }

    }

    private static void onWallpaperError(Throwable error) {
        error.getMessage();
    }

    // Returns the top activity only while the keyguard is locked
    private ComponentName getTopActivityOverKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager)this.this$1.this$0.getSystemService("keyguard");
        ComponentName topActivity = null;
        ActivityManager.RunningTaskInfo taskInfo;
        // Also yields null when LauncherUtils2.shouldIgnoreKeyguard says to ignore the lock.
        // getRunningTasks(1) asks for only the frontmost task, which is read at index 0; this runs
        // on an io thread.
        if (keyguardManager.isKeyguardLocked() && !LauncherUtils2.shouldIgnoreKeyguard(this.this$1.this$0)) {
            taskInfo = ((ActivityManager)this.this$1.this$0.getSystemService("activity")).getRunningTasks(1).get(0);
            topActivity = taskInfo.topActivity;
        }

        return topActivity;
    }

    private static void onTopActivityError(Throwable error) {
        error.getMessage();
    }

    /**
     * Asks the favorites provider to dump the default workspace, passing the id of the screen at
     * the default screen index as the argument string; called on an io thread.
     */
    private Boolean dumpWorkspaceToProvider() {
        LauncherUtils2.callProvider(this.this$1.this$0.getApplicationContext(), "content://com.mi.android.globallaunches.launcher.settings/favorites", "dumpDefaultWorkspace", String.valueOf(this.this$1.this$0.workspace.getScreenIdByIndex(this.this$1.this$0.workspace.getDefaultScreenIndex())));
        return true;
    }

    @Override
    public final void run() {
        // Secret-code broadcasts carry the code in the data URI host. Only one host value starts
        // the workspace dump, and its result is not observed.
        if ("android.provider.Telephony.SECRET_CODE".equals(this.val$intent.getAction())) {
            String host = this.val$intent.getData().getHost();
            if ("4663".equals(host)) {
                Observable.fromCallable((Callable<Boolean>) () -> dumpWorkspaceToProvider()).subscribeOn(Schedulers.io()).subscribe();
            }

        } else if ("android.intent.action.USER_PRESENT".equals(this.val$intent.getAction())) {
            // On unlock, the FOD layout is applied if not ready yet. With multi-user enabled, dark
            // mode may be refreshed and the lock screen wallpaper is reapplied.
            if (!ThemeUtils.isFodLayoutReady()) {
                this.this$1.this$0.applyFodLayout();
            }

            if (LauncherUtils2.isMultiUserEnabled()) {
                if (LauncherUtils2.shouldRemeasureWorkspace()) {
                    Launcher.updateDarkMode(this.this$1.this$0, false);
                }

                Launcher.applyLockScreenWallpaper(this.this$1.this$0);
            }

        } else if ("android.intent.action.SCREEN_ON".equals(this.val$intent.getAction())) {
            // Skipped while the activity is still being created or a folder is open. The keyguard
            // and task query runs on io, and the reaction runs on the main thread because it
            // changes views.
            if (!this.this$1.this$0.isCreating && !this.this$1.this$0.isFolderShowing()) {
                Observable.fromCallable((Callable<ComponentName>) () -> getTopActivityOverKeyguard()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<ComponentName>) topActivity -> onScreenOnTopActivity(topActivity), (Consumer<Throwable>) error -> onTopActivityError(error));
            }

        } else if ("android.intent.action.SCREEN_OFF".equals(this.val$intent.getAction())) {
            Launcher.clearEditModeFlag(this.this$1.this$0);

        } else if ("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED".equals(this.val$intent.getAction())) {
            // Only while the launcher is resumed: MAML threads are paused while the system UI
            // reports is_show=true, and resumed otherwise.
            if (LauncherUtils.isResumed(this.this$1.this$0)) {
                if (this.val$intent.getBooleanExtra("is_show", false)) {
                    MamlUtils.setGlobalThreadPause(true);
                } else {
                    MamlUtils.setGlobalThreadPause(false);
                }
            }

        } else {
            // Lock wallpaper requests take one of three paths, chosen by the extras: a
            // wallpaperInfo JSON string, a showTime value, or neither.
            if ("android.miui.REQUEST_LOCKSCREEN_WALLPAPER".equals(this.val$intent.getAction())) {
                String wallpaperInfo = this.val$intent.getStringExtra("wallpaperInfo");
                Uri wallpaperUri = null;
                if (!TextUtils.isEmpty(wallpaperInfo)) {
                    // The JSON is parsed into WallpaperInfo only to read wallpaperUri; the raw
                    // string is kept and later saved unchanged.
                    String uriString = this.this$1.this$0.gson.fromJson(wallpaperInfo, WallpaperInfo.class).wallpaperUri;
                    if (!TextUtils.isEmpty(uriString)) {
                        wallpaperUri = Uri.parse(uriString);
                    }

                    if (wallpaperUri != null) {
                        // Applying runs on io and the result is handled on main. An error is
                        // treated as failure, so a false result broadcast is still sent.
                        Observable.just(wallpaperUri).map((Function<Uri, Boolean>) uri -> applyWallpaperIfRequested(this.val$intent, uri)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<Boolean>) applied -> onLockWallpaperResult(wallpaperInfo, applied), (Consumer<Throwable>) error -> {
                                    onWallpaperError(error);
                                    onLockWallpaperResult(wallpaperInfo, false);
                                });
                    } else {
                        // Non-empty info whose JSON gives no URI is reported as a failure at once,
                        // without any background work.
                        Intent resultIntent = new Intent("com.miui.keyguard.setwallpaper");
                        resultIntent.putExtra("set_lock_wallpaper_result", false);
                        this.this$1.this$0.sendBroadcast(resultIntent);
                    }
                } else if (this.val$intent.hasExtra("showTime")) {
                    // showTime is read with a default of 0 and handed to the load-by-id task.
                    long showTime = this.val$intent.getLongExtra("showTime", 0L);
                    Launcher.startLoadByIdTask(this.this$1.this$0, showTime);
                } else {
                    // A request with neither wallpaperInfo nor showTime only updates dark mode,
                    // passing true.
                    Launcher.updateDarkMode(this.this$1.this$0, true);
                }

            } else {
                // Adding or removing a managed profile makes the badge refresher reload its
                // profiles on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ("android.intent.action.MANAGED_PROFILE_ADDED".equals(this.val$intent.getAction()) || "android.intent.action.MANAGED_PROFILE_REMOVED".equals(this.val$intent.getAction()))) {
                    this.this$1.this$0.badgeRefresher.reloadProfiles();
                } else if (!"miui.intent.action.MIUI_REGION_CHANGED".equals(this.val$intent.getAction()) && !"android.intent.action.LOCALE_CHANGED".equals(this.val$intent.getAction())) {
                    if ("com.xiaomi.mihomemanager.clearMiuiHome".equals(this.val$intent.getAction())) {
                        // Acts only when the sender is the expected manager package. The
                        // database-ready preference is written as false before the process kills
                        // itself.
                        if ("com.xiaomi.mihomemanager".equals(
                            LauncherUtils.getSender(this.val$intent))) {
                            DefaultPrefManager.sInstance.putBooleanWithCommit("database_ready_pref_key", false);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    } else if ("android.intent.action.USER_FOREGROUND".equals(this.val$intent.getAction())) {
                        this.this$1.this$0.startTextContentService();
                        if (LauncherUtils2.isMultiUserEnabled()) {
                            LauncherUtils2.applyUserState(MainApplication.getInstance(), this.this$1.this$0.transitionHelper);
                        }
                    } else if ("com.miui.action.appcompatibility.update".equals(this.val$intent.getAction())) {
                        LauncherUtils2.updateAppCompatibility(this.this$1.this$0.getApplicationContext());
                    } else if ("com.android.launcher.action.UPDATE_SHORTCUT".equals(this.val$intent.getAction())) {
                        Launcher.updateShortcut(this.this$1.this$0, this.val$intent);
                    } else if (!"android.intent.action.USER_UNLOCKED".equals(this.val$intent.getAction()) && !"android.intent.action.USER_STARTING".equals(this.val$intent.getAction())) {
                        if ("android.intent.action.TIMEZONE_CHANGED".equals(this.val$intent.getAction())) {
                            Launcher.queryCalendarActivity(this.this$1.this$0);
                        }
                    } else {
                        this.this$1.this$0.badgeRefresher.onUserUnlocked();
                        // Shortcut reconciliation runs on an io thread after the badge refresher
                        // has handled the unlock; its result is not observed.
                        Observable.fromCallable((Callable<Boolean>) () -> reconcileShortcutsTask()).subscribeOn(Schedulers.io()).subscribe();
                    }

                } else {
                    // Analytics and remote config are turned off in restricted regions and on
                    // elsewhere, and banner settings are told the region changed.
                    AnalyticsTracker.setEnabled(!LocaleUtils.isRestrictedRegion(MainApplication.getInstance()));
                    RemoteConfig.mInstance.enable(!LocaleUtils.isRestrictedRegion(MainApplication.getInstance()));
                    BannerSettings.onRegionChanged();
                }
            }
        }
    }
}
