/*
 * Prepares the Robolectric environment the search tests run in, and lets them wait on asynchronous
 * work. start() registers a BranchSearchHandler on the server StandInServer.start() returns, sets
 * up the Picasso provider and Firebase, and installs Camera through install(). Only then does it
 * build BranchSearch.instance, so the app is already in the package manager when the search
 * instance is created. idleUntil() is how callers wait for replies from other threads while work
 * posted to the main looper keeps running.
 */
package com.mi.globallauncher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import io.branch.search.BranchConfiguration;
import io.branch.search.BranchDeviceInfo;
import io.branch.search.BranchSearch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.BranchSearchHandler;
import standin.StandInServer;

/**
 * The host's part for the search tests: the stand-in search server, an installed app "Camera", the
 * providers the merged manifest declares, and the set-up LauncherApplication does.
 */
public final class BranchHost {
    /**
     * Static state shared by all tests and replaced on each start(); tests read the handler's
     * counters from it, such as clicks, and some assign it directly.
     */
    public static BranchSearchHandler server;

    private BranchHost() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = BranchSearchHandler.register(StandInServer.start());
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseApp.initializeApp(app);
        install(app, "com.example.camera", "Camera");
        // as LauncherApplication.onCreate
        CommercialBootstrap.appContext = app;
        BranchConfiguration configuration = new BranchConfiguration();
        configuration.b = app.getString(R.string.branch_key_poco);
        BranchSearch.instance = new BranchSearch(app, configuration, new BranchDeviceInfo());
        // The monitor and the router are handed the same installedApps object, so both work on one
        // shared instance.
        BranchSearch.instance.packageMonitor.register(BranchSearch.instance.installedApps);
        BranchSearch.instance.localRouter.setInstalledApps(BranchSearch.instance.installedApps);
        return app;
    }

    /**
     * Installs a launchable app.
     */
    public static void install(Application app, String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        // For "com.example.camera" the activity is "com.example.camera.Main", and it shares one
        // ApplicationInfo with the PackageInfo.
        activity.name = packageName + ".Main";
        activity.applicationInfo = info.applicationInfo;
        packageManager.installPackage(info);
        packageManager.addOrUpdateActivity(activity);
        // The MAIN action with the LAUNCHER category lets the activity match a query for
        // MAIN/LAUNCHER intents.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    /**
     * Runs the main looper, its clock going on with real time, until done holds; at most 20 s.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // done is checked before any idling, so a condition that already holds returns at once.
        // Each pass sleeps at least 10 ms, so at most about 2000 passes fit in the 20000 ms before
        // the assertion fails. An exception thrown by done propagates.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
