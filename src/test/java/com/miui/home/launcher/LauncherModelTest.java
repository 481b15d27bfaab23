/*
 * Exercises LauncherModel against a real LauncherProvider database under Robolectric. It covers
 * the full load and its bind order, direct item writes, the loader cursor's package remapping, and
 * install-progress tracking. setUp registers the provider, takes the model from LauncherCore, and
 * points its weak callbacks reference at a Recorder that logs binds in order. finishWork flushes
 * the worker thread and the main looper, so results posted back arrive before the assertions run.
 * rowCount queries the favorites table directly to check what each write left behind.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;

import com.miui.home.launcher.install.ProgressShortcutInfo;
import com.miui.home.launcher.model.LoaderCursor;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LauncherModelTest {
    private Context context;
    private LauncherModel model;
    /**
     * The model holds the callbacks only through a WeakReference, so this field is what keeps the
     * recorder from being collected.
     */
    private final Recorder recorder = new Recorder();

    /** Callbacks that keep what the model bound, in order. */
    static final class Recorder implements LauncherModel.Callbacks {
        final ArrayList<String> calls = new ArrayList<>();
        final ArrayList<ItemInfo> items = new ArrayList<>();
        final ArrayList<AppInfo> apps = new ArrayList<>();

        public void clearWorkspace() { calls.add("clearWorkspace"); }
        /**
         * The screen count is appended to the entry, so two screens log as "bindScreens2".
         */
        public void bindScreens(ArrayList<HomeIntentFactory.ScreenInfo> screens) { calls.add("bindScreens" + screens.size()); }
        /**
         * Single binds add the item without logging a call, so the call list shows only batched
         * binds.
         */
        public void bindItem(ItemInfo item) { items.add(item); }
        public void bindItems(ArrayList<ItemInfo> list) { calls.add("bindItems"); items.addAll(list); }
        public void onFinishRestore() { calls.add("onFinishRestore"); }
        public void bindAllApplications(ArrayList<AppInfo> list) { calls.add("bindAllApplications"); apps.addAll(list); }
        public void onHomeReady() { calls.add("onHomeReady"); }
        public void refreshState() { }
        public void clearAllBindings() { }
        public void refreshGadgets() { }
        public void handleAppsChanged(ArrayList<PackageChanges.RemovedPackage> r, ArrayList<ShortcutInfo2> a, Intent i) { }
        public void bindAppsChanged(ArrayList<PackageChanges.RemovedPackage> r, ArrayList<AppInfo> a, ArrayList<ShortcutInfo2> s, Intent i) {
            calls.add("bindAppsChanged");
        }
        public void updateAppsInstallState(boolean pending) { }
        public void restorePaiWidgets(String packageName) { }
        public void updateShortcutIcons(ArrayList<String> packages) { }
        public void updateDeepShortcut(DeepShortcutInfo shortcut, boolean enabled) { }
        public void removeDeepShortcut(ShortcutInfo2 shortcut) { }
        public void bindKeyMap(MultiHashMap<ComponentKey, String> map, String packageName) { }
        public void applySceneData(FreeStyle freeStyle) { }
        public void onWallpaperColorModeChanged() { }
        public void bindDeepShortcutMap(MultiHashMap<ComponentKey, String> map, LauncherModel m) { }
        public void bindDeepShortcut(DeepShortcutInfo shortcut, boolean enabled) { }
        public void unbindItem(ShortcutInfo2 shortcut) { }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherSettings.AUTHORITY);
        model = LauncherCore.getInstance(context).launcherReceiver;
        model.callbacks = new WeakReference<>(recorder);
    }

    /**
     * Posts a latch countdown to the worker and waits in 10 ms slices, running the main looper in
     * between so work the worker hands to it can proceed. It gives up after 10 s.
     */
    private static void finishWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        LauncherModel.runOnWorkerThread(done::countDown);
        // the main looper keeps running while the worker may hand it work
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A count still at 1 means the deadline passed before the worker reached the countdown.
        assertEquals(0, done.getCount());
        // Delivers main-thread tasks posted just before the countdown ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts favorites rows matching a selection; try-with-resources closes the cursor even when
     * the count is read.
     */
    private int rowCount(String selection, String... args) {
        try (Cursor cursor = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"_id"}, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void startLoaderBindsScreensItemsWithFilledFoldersAndApps() throws Exception {
        ModelTestApps.install("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        ModelTestApps.install("com.android.settings", "com.android.settings.Settings", "Settings");

        model.startLoader(true);
        finishWork();

        // The exact order of whole-load binds; "bindScreens2" means two screens were bound.
        assertEquals(List.of("clearWorkspace", "bindScreens2", "bindItems", "onFinishRestore", "bindAllApplications",
                "onHomeReady"), recorder.calls);
        FolderInfo tools = null;
        for (ItemInfo item : recorder.items) {
            // If several folders qualify, the last tools folder among the bound items is kept.
            if (item instanceof FolderInfo && ((FolderInfo) item).isToolsFolder()) {
                tools = (FolderInfo) item;
            }
        }
        // The tools folder must be bound already filled, holding two items.
        assertEquals(2, tools.items.size());
        assertEquals(2, recorder.apps.size());
    }

    @Test
    public void itemWritesChangeTheirRows() {
        FolderInfo folder = new FolderInfo();
        folder.renameFolder("Work", context);
        folder.container = -100;
        folder.screenId = 0;
        // Writing the folder first gives it the id that the shortcut's container refers to below.
        model.addItemToDatabase(context, folder);
        ShortcutInfo2 item = new ShortcutInfo2();
        item.title = "Mail";
        item.intent = HomeIntentFactory.create().setClassName("com.example.mail", "Mail");
        item.container = folder.id;
        model.addItemToDatabase(context, item);
        // Only the in-memory folder gets the item here; updateFolderItems writes its rows later.
        folder.addItemWithRank(item, true);

        LauncherModel.updateFolderTitle(context, folder.id, "Office");
        assertEquals(1, rowCount("title=? AND _id=?", "Office", String.valueOf(folder.id)));
        // Moves the row out of the folder to container -100, screen 1, cell 2,3.
        LauncherModel.moveItemInDatabase(context, item, -100, 1, 2, 3);
        assertEquals(1, rowCount("screen=1 AND cellX=2 AND cellY=3"));
        // Restored only in memory; updateFolderItems must write the container back, leaving
        // exactly one row inside the folder.
        item.container = folder.id;
        LauncherModel.updateFolderItems(context, folder);
        assertEquals(1, rowCount("container=?", String.valueOf(folder.id)));

        LauncherModel.deleteFolderFromDatabase(context, folder);
        // Deleting the folder must remove its items' rows as well, leaving neither id.
        assertEquals(0, rowCount("_id=? OR _id=?", String.valueOf(folder.id), String.valueOf(item.id)));
    }

    @Test
    public void loaderCursorRemapsBrowserRowsAndDeletesMarkedOnes() {
        // The installed app the old browser rows are remapped to.
        android.content.pm.LauncherActivityInfo browser =
                ModelTestApps.install("com.mi.globalbrowser", "com.mi.globalbrowser.Main", "Browser");
        ContentValues old = new ContentValues();
        old.put("itemType", 0);
        old.put("container", -100);
        old.put("screen", 0);
        old.put("cellX", 1);
        old.put("cellY", 1);
        // An existing row launching the old browser at cell 1,1, stored as an intent URI string.
        old.put("intent", HomeIntentFactory.create().setClassName("com.android.browser", "com.android.browser.Main").toUri(0));
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, old);
        HashMap<ComponentKey, android.content.pm.LauncherActivityInfo> activities = new HashMap<>();
        // Keyed with the current user's handle, the same user the remap key below uses.
        activities.put(new ComponentKey(browser.getComponentName(), Process.myUserHandle()), browser);

        Cursor raw = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites.ITEMS_PROJECTION, "intent LIKE ?", new String[]{"%com.android.browser%"}, null);
        try (LoaderCursor cursor = new LoaderCursor(raw, context, activities)) {
            assertTrue(cursor.moveToNext());
            // Remaps the row at the cursor from the old browser component to the installed
            // browser.
            cursor.remapPackage(new AppKey(new android.content.ComponentName("com.android.browser", "com.android.browser.Main"),
                    Process.myUserHandle()));
            cursor.markForDelete("remapped");
            // deleteMarked must report that it removed rows.
            assertTrue(cursor.deleteMarked());
        }
        // No row may still name the old browser component, while a row for the new package keeps
        // cell 1,1.
        assertEquals(0, rowCount("intent LIKE ?", "%com.android.browser/%"));
        assertEquals(1, rowCount("intent LIKE ? AND cellX=1 AND cellY=1", "%com.mi.globalbrowser%"));
    }

    @Test
    public void installProgressShowsOnTheProgressIconAndItsTapOpensTheStore() {
        // Parallel arrays: index 0 pairs the package with the title "Game" and progress 40.
        Intent progress = new Intent("android.intent.action.WALLPAPER_PROGRESS_UPDATE")
                .putExtra("packageNames", new String[]{"com.example.game"})
                .putExtra("titles", new String[]{"Game"})
                .putExtra("progress", new int[]{40});
        // the store holds the permission the launcher registered its receiver with
        shadowOf((android.app.Application) context).grantPermissions("miui.permission.USE_INTERNAL_GENERAL_API");
        context.sendBroadcast(progress);
        // Runs the receiver's main-thread work, so the tracker holds the item before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Pending items are keyed by package name.
        ProgressShortcutInfo item = InstallProgressUtils.getInstance(context).progressTracker.pendingItems.get("com.example.game");
        assertEquals(40, item.progressState);
        assertTrue(InstallProgressUtils.isInstalling(item));

        // the tap on the launcher's screen opens the store from the launcher
        Launcher launcher = IconsHost.start();
        // The click is given no view; the launcher alone must be enough to start the store.
        item.handleClick(launcher, null);
        // The store is opened with a market URI whose id is the installing package.
        assertEquals("market://details?id=com.example.game", shadowOf(launcher).getNextStartedActivity().getDataString());
        IconsHost.stop();
    }
}
