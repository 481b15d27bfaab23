package com.miui.home.launcher;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.miui.home.launcher.concurrent.ThreadPoolManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.xiaomi.miglobaladsdk.AdHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.FsGestureService;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the launcher as Android does on a global build, for the commercial tests: a few apps, the
 * favorites provider with its default layout (tools folder, recommend folder with one app), the system ad app,
 * the first-run guide done and the launcher's data older than a week.
 */
public final class CommercialHost {
    /** The launcher's activity controller, to pause and resume it. */
    public static ActivityController<Launcher> controller;

    private CommercialHost() {
    }

    public static Launcher start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        Application app = RuntimeEnvironment.getApplication();
        // the preferences of this test's application, not an earlier one's
        DefaultPrefManager.sInstance.updateSharePreference();
        ShadowSystemProperties.override("ro.product.mod_device", "phone_global");
        com.mi.android.globallaunches.commonlib.SystemUtil.initDefaultValue();
        shadowOf(app).grantPermissions("miui.permission.USE_INTERNAL_GENERAL_API");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.systemui.fsgesture.FsGestureService").setPackage("com.android.systemui"),
                new ComponentName("com.android.systemui", FsGestureService.class.getName()), new FsGestureService().onBind(null));
        AdHost.registerMsaService(app, "miui.intent.action.ad.PREINSTALL_SERVICE",
                "miui.intent.action.ad.GLOBAL_GUESS_YOU_LIKE_SERVICE");
        ModelTestApps.install("com.android.settings", "com.android.settings.Settings", "Settings");
        ModelTestApps.install("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
        ModelTestApps.install("com.android.camera", "com.android.camera.Camera", "Camera");
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherSettings.AUTHORITY);
        ModelTestApps.install("com.example.notes", "com.example.notes.Main", "Notes");
        // the default layout is written on the first query; its recommend folder is empty, and the
        // launcher recycles empty folders, so notes go into it
        long recommend;
        try (Cursor cursor = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"_id"},
                "label LIKE ?", new String[]{"%default_folder_title_recommend"}, null)) {
            cursor.moveToFirst();
            recommend = cursor.getLong(0);
        }
        ContentValues notes = new ContentValues();
        notes.put("itemType", 0);
        notes.put("container", recommend);
        notes.put("screen", 0);
        notes.put("cellX", 0);
        notes.put("cellY", 0);
        notes.put("spanX", 1);
        notes.put("spanY", 1);
        notes.put("intent", HomeIntentFactory.create().setClassName("com.example.notes", "com.example.notes.Main").toUri(0));
        app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, notes);
        DefaultPrefManager.sInstance.putLong(DefaultPrefManager.HOME_DATA_CREATE_TIME_KEY,
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        controller = Robolectric.buildActivity(Launcher.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        settle();
        return controller.get();
    }

    /** Back to a plain device (SystemUtil keeps the properties it read in statics). */
    public static void stop() {
        ShadowSystemProperties.reset();
        com.mi.android.globallaunches.commonlib.SystemUtil.initDefaultValue();
    }

    /** Lets the model's worker, the database executor, the async thread and the main looper finish what they hold. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(3);
        LauncherModel.runOnWorkerThread(done::countDown);
        ThreadPoolManager.sInstance.getDbExecutor().execute(done::countDown);
        AsyncThreadHelper.post(done::countDown);
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            // the clock goes on: a service connection posted from the async thread is delivered
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper, its clock going on with real time, until done holds; at most 20 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The folder of the default layout with this title key ("...:string/default_folder_title_recommend"). */
    public static FolderInfo folder(Launcher launcher, String titleKeySuffix) {
        for (FolderInfo info : launcher.folderInfos.values()) {
            if (info.titleKey != null && info.titleKey.toString().endsWith(titleKeySuffix)) {
                return info;
            }
        }
        return null;
    }
}
