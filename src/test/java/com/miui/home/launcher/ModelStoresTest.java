/*
 * Robolectric tests of the launcher's stores, each run against the MainApplication that
 * Robolectric builds. One registers a preference notifier and checks that it hears the changed key
 * once. One waits for the bundled category assets and checks a package's category. One binds the
 * cloud backup service, lists its files and restores a staged file, which a finish broadcast then
 * copies into the app's database path. One checks that the backup agent holds no ROM delegate.
 * tearDown undoes the scheduler hook and the system property override that the backup test makes,
 * because both are global and would reach later tests.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.miui.home.launcher.backup.LauncherBackupAgentCompat;
import com.miui.home.launcher.cloudbackup.BackupRestoreHomeService;
import com.miui.home.launcher.cloudbackup.IBackupRestoreHome;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ModelStoresTest {
    @After
    public void tearDown() {
        // The backup test routes Schedulers.io to the trampoline; without this reset, later tests
        // would run their io work on the calling thread.
        RxJavaPlugins.reset();
        ShadowSystemProperties.reset();
    }

    @Test
    public void preferenceChangesReachTheirListenersWithTheKey() {
        ArrayList<String> heard = new ArrayList<>();
        // The notifier is bound to a main-looper Handler, so its callback is queued there and
        // nothing reaches heard until the looper is idled.
        PrefChangeNotifier listener = new PrefChangeNotifier(new Handler(Looper.getMainLooper())) {
            @Override
            public void onPrefChanged(String name) {
                heard.add(name);
            }
        };
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("auto_fill_empty_cells_switch", listener);
        DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        // A singleton list asserts exactly one delivery: a missing or a repeated callback for the
        // key fails the test.
        assertEquals(Collections.singletonList("auto_fill_empty_cells_switch"), heard);
    }

    @Test
    public void bundledCategoriesMapPackagesToTheirCategory() throws Exception {
        AppCategoryManager manager = AppCategoryManager.sInstance;
        // the bundled assets load once on the database executor
        java.util.concurrent.FutureTask<Void> flush = new java.util.concurrent.FutureTask<>(() -> null);
        // An empty task is queued on the database executor; waiting on it with get() returns only
        // once the executor has reached it, so the asset load queued there earlier is expected to
        // be done.
        com.miui.home.launcher.concurrent.ThreadPoolManager.sInstance.getDbExecutor().execute(flush);
        flush.get();

        // The same id 4 serves as the key into the category model and as the index into the
        // resource list checked below.
        assertTrue(manager.getCategoryModel().getCategoryPackages(4).contains("com.android.calculator2"));
        // the category's name
        assertEquals(manager.getAppCategoryResourceList().get(4),
                (int) manager.getAppCategoryId(null, "com.android.calculator2").blockingFirst());
    }

    @Test
    public void cloudBackupHandsOutTheFilesAndRestoresTheStagedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the cloud backup serves the system launcher on the phone maker's ROM only
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        context.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherSettings.AUTHORITY);
        context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null).close();
        // The service's binder is cast straight to the interface, so the calls below run on this
        // thread, without IPC.
        IBackupRestoreHome home = (IBackupRestoreHome) Robolectric.buildService(BackupRestoreHomeService.class)
                .create().get().onBind(new Intent());

        // a preference file that the app's start writes meanwhile (its passing .bak) fails a round; the backup app asks again
        List<Bundle> files = home.getBackupFiles();
        // getBackupFiles is retried every 50 ms for up to 20 seconds while it answers null; if it
        // is still null after that, iterating the list below throws and the test fails.
        for (long end = System.currentTimeMillis() + 20000; files == null && System.currentTimeMillis() < end; files = home.getBackupFiles()) {
            Thread.sleep(50);
        }
        boolean hasDatabase = false;
        for (Bundle file : files) {
            // OR-assignment: one entry named as the launcher database is enough, wherever it sits
            // in the list.
            hasDatabase |= LauncherDatabaseConfig.getDatabaseName().equals(file.getString("fileName"));
        }
        assertTrue(hasDatabase);

        PackageInfo cloudBackup = new PackageInfo();
        cloudBackup.packageName = "com.miui.cloudbackup";
        cloudBackup.versionCode = 1100;
        shadowOf(context.getPackageManager()).installPackage(cloudBackup);
        // The staged file holds the UTF-8 bytes of "restored", which is eight characters and so
        // eight bytes; that is the length checked at the end.
        File restored = new File(context.getCacheDir(), "apps_data.db");
        try (FileOutputStream out = new FileOutputStream(restored)) {
            out.write("restored".getBytes("UTF-8"));
        }
        assertTrue(home.restoreFiles(Collections.singletonList(Uri.fromFile(restored))));

        // Any work scheduled on Schedulers.io from here on runs inline on the calling thread, so
        // it completes within the looper idle that follows the broadcast.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        context.sendBroadcast(new Intent("com.miui.cloudbackup.action.CLOUD_RESTORE_FINISH").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, context.getDatabasePath("apps_data.db").length());
    }

    @Test
    public void backupAgentDelegatesOnlyOnTheRom() {
        LauncherBackupAgentCompat agent = new LauncherBackupAgentCompat();
        // Reads the agent's private field; with no ROM version override in this test, the agent is
        // expected to hold no delegate.
        assertNull(org.robolectric.util.ReflectionHelpers.getField(agent, "mLauncherBackupAgentInMiui"));
    }
}
