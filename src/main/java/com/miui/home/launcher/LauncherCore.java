/*
 * Process-wide singleton built lazily on the main thread from the application context, holding the
 * device profile, the icon loader and LauncherModel, plus the Launcher currently attached. Its
 * constructor hooks LauncherModel into app change callbacks and registers three broadcast
 * receivers, which LauncherApplication.onTerminate unregisters. handleBackgroundChange and
 * consumePendingFlag coordinate reloads with the provider and the application delegate.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.LauncherUtils2;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.mi.android.globallaunches.commonlib.receiver.BroadcastDispatcher;
import com.miui.home.launcher.commercial.recommend.RecommendReceiver;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.concurrent.MainThreadHandler;
import com.miui.home.launcher.util.Utilities;

import java.util.concurrent.ExecutionException;

public final class LauncherCore {
    /**
     * Written only from getInstance on the main thread; a caller on another thread waits for the
     * main thread to build or return it.
     */
    public static LauncherCore instance;

    public final Context context;
    public final DeviceProfile2 model;
    public final IconLoader widgetModel;
    public final LauncherModel launcherReceiver;
    public Launcher launcher;
    BroadcastDispatcher commonLibHelper;

    private LauncherCore(Context context) {
        if (Utilities.isMainProcess(context)) MainApplication.getCurrentDelegate();
        this.context = context;
        model = new DeviceProfile2(context);
        widgetModel = new IconLoader(context);
        // LauncherModel receives this core and the icon loader, and also serves as the broadcast
        // receiver registered below.
        this.launcherReceiver = new LauncherModel(this,
                widgetModel, new UninstallBlacklist(context));

        LauncherAppsCompat.getInstance(context)
                .registerCallback(launcherReceiver.appsCallback);

        {
            IntentFilter filter = new IntentFilter(
                    "com.xiaomi.market.ACTION_HD_ICON_UPDATE");
            filter.addAction("android.intent.action.MANAGED_PROFILE_UNLOCKED");
            filter.addAction("com.miui.home.ACTION_MOVE_TO_DESKTOP");
            context.registerReceiver(launcherReceiver, filter);
        }

        IntentFilter wallpaperProgressFilter = new IntentFilter(
                "android.intent.action.WALLPAPER_PROGRESS_UPDATE");
        // Registered with a broadcast permission, so only senders holding that permission reach
        // the receiver.
        context.registerReceiver(
                InstallProgressUtils.getReceiver(context), wallpaperProgressFilter,
                "miui.permission.USE_INTERNAL_GENERAL_API", null);

        IntentFilter recommendFilter = new IntentFilter(
                "com.xiaomi.market.DesktopRecommendDownloadStart");
        context.registerReceiver(
                RecommendReceiver.getInstance(), recommendFilter);
    }

    public static LauncherCore getInstance(Context context) {
        if (instance == null) {
            // Off the main thread, the lookup is posted to the main thread and the caller blocks
            // on get(); the posted task re-enters getInstance on the main thread. Interruption or
            // a failure in the task surfaces as a RuntimeException.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    return new MainThreadHandler()
                            .submit(() -> getInstanceFromWorker(context))
                            .get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
            // The application context is kept because the singleton outlives whichever context
            // first asked for it.
            instance = new LauncherCore(context.getApplicationContext());
        }
        return instance;
    }

    private static LauncherCore getInstanceFromWorker(Context context) {
        return LauncherCore.getInstance(context);
    }

    final void handleBackgroundChange(boolean enabled) {
        // Nothing is reloaded unless LauncherUtils2.setNeedsReload returns true; with no provider
        // attached to the delegate, only the model is reloaded.
        if (LauncherUtils2.setNeedsReload(context, enabled)) {
            // the provider drops its open database before the loader starts reading it
            LauncherProvider launcherProvider = MainApplication.getCurrentDelegate().launcherProvider;
            if (launcherProvider != null) {
                synchronized (launcherProvider.lock) {
                    launcherProvider.reload();
                }
            }
            launcherReceiver.forceReload();
        }
    }

    /**
     * Test-and-clear of the delegate's needsRefresh: the first call after it is set returns true,
     * and later calls return false until it is set again.
     */
    public final boolean consumePendingFlag() {
        LauncherApplication app = MainApplication.getDelegate(context);
        if (app.needsRefresh) {
            app.needsRefresh = false;
            return true;
        }
        return false;
    }
}
