/*
 * Loads the home screen's rows and every profile's launcher activities on one shared worker
 * thread, then posts a single binding pass to the main thread for the callbacks that were current
 * when loading began. Package events from appsCallback and the handled broadcasts update the
 * cached apps, delete rows and hand their results to the launcher through bind(). bind() queues
 * those results in pendingChanges while no callbacks are attached, and refresh() posts them later.
 * The static write helpers change provider rows and keep allItems in step. allItems, allApps,
 * deepShortcutMap and pendingChanges are each guarded by their own monitor, and callbacks must be
 * set before startLoader() does anything.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.model.LoaderCursor;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.upsidescene.data.FreeStyleConfig;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.widget.UserAppsRemover;

import java.io.File;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The launcher's model: loads the home screen from the favorites provider and the apps from
 * LauncherApps on a worker thread, and binds them to the launcher (its Callbacks) on the main
 * thread. It hears package changes (appsCallback, registered by LauncherCore) and a few
 * broadcasts, and writes the items' rows.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final String TAG = "Launcher.Model";
    /**
     * A single worker for the whole process. It is started lazily by worker(), so every loader and
     * model task runs in posting order on this one thread.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    /**
     * Assigned once, inside the synchronized worker(); read only through that method.
     */
    private static Handler sWorker;
    /**
     * Posts every binding step and serves as the executor handed to model tasks, so anything those
     * tasks execute runs on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Held while the callbacks are swapped and while package changes are applied. */
    public final Object lock = new Object();
    /**
     * Held weakly so the model does not keep a finished launcher alive. getCallbacks() returns
     * null once it is cleared or collected.
     */
    public WeakReference<Callbacks> callbacks;
    /**
     * The newest loader. startLoader() replaces it under lock, and an older task is only flagged
     * as stopped, never interrupted.
     */
    public LoaderTask loaderTask;
    public boolean deepShortcutsEnabled = true;
    /** Deep shortcut ids by the activity and user they belong to. */
    public final MultiHashMap<ComponentKey, String> deepShortcutMap = new MultiHashMap<>();
    /** The home screen's items as last loaded. */
    public final ItemCache allItems = new ItemCache();
    public final LauncherAppsCompat.Callback appsCallback = new AppsCallback();
    private final LauncherCore core;
    final IconLoader iconLoader;
    private final UninstallBlacklist uninstallBlacklist;
    /**
     * Replaced whole by the loader and edited in place by package events; always touched while
     * holding its own monitor.
     */
    private final ArrayList<AppInfo> allApps = new ArrayList<>();
    /**
     * Binding runnables kept while no callbacks exist; refresh() drains them in arrival order.
     */
    private final ArrayList<Runnable> pendingChanges = new ArrayList<>();
    /**
     * Volatile because the worker sets it and other threads read it. It turns true before the
     * binding pass has actually run on the main thread.
     */
    private volatile boolean loaded;

    /** What the launcher does with the model's results; every call comes on the main thread. */
    public interface Callbacks {
        void clearWorkspace();

        void bindScreens(ArrayList<HomeIntentFactory.ScreenInfo> screens);

        void bindItem(ItemInfo item);

        void bindItems(ArrayList<ItemInfo> items);

        void onFinishRestore();

        void bindAllApplications(ArrayList<AppInfo> apps);

        void onHomeReady();

        void refreshState();

        void clearAllBindings();

        void refreshGadgets();

        void handleAppsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages,
                               ArrayList<ShortcutInfo2> addedShortcuts, Intent intent);

        void bindAppsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages, ArrayList<AppInfo> addedApps,
                             ArrayList<ShortcutInfo2> addedShortcuts, Intent intent);

        void updateAppsInstallState(boolean pendingInstalled);

        void restorePaiWidgets(String packageName);

        void updateShortcutIcons(ArrayList<String> packageNames);

        void updateDeepShortcut(DeepShortcutInfo shortcut, boolean enabled);

        void removeDeepShortcut(ShortcutInfo2 shortcut);

        void bindKeyMap(MultiHashMap<ComponentKey, String> keyMap, String packageName);

        void applySceneData(FreeStyle freeStyle);

        void onWallpaperColorModeChanged();

        /**
         * Receives a clone, so later edits to deepShortcutMap do not reach the launcher's copy.
         */
        void bindDeepShortcutMap(MultiHashMap<ComponentKey, String> deepShortcutMap, LauncherModel model);

        void bindDeepShortcut(DeepShortcutInfo shortcut, boolean enabled);

        void unbindItem(ShortcutInfo2 shortcut);
    }

    /** A task run on the worker with the model's state; it binds through ModelTask. */
    public interface ModelCallbacks extends Runnable {
        /**
         * Called on the enqueuing thread before the task runs; the executor it receives posts to
         * the main handler.
         */
        void init(LauncherCore core, LauncherModel model, ItemCache itemCache, Executor executor);
    }

    /** One binding step, given the callbacks it was posted for. */
    public interface ModelTask {
        void execute(Callbacks callbacks);
    }

    public LauncherModel(LauncherCore core, IconLoader iconLoader, UninstallBlacklist uninstallBlacklist) {
        this.core = core;
        this.iconLoader = iconLoader;
        this.uninstallBlacklist = uninstallBlacklist;
    }

    /**
     * Synchronized on the class so two first callers cannot both start the thread, since
     * HandlerThread.start() throws if called twice.
     */
    private static synchronized Handler worker() {
        if (sWorker == null) {
            sWorkerThread.start();
            sWorker = new Handler(sWorkerThread.getLooper());
        }
        return sWorker;
    }

    /** Runs on the worker thread: at once when already there. */
    public static void runOnWorkerThread(Runnable runnable) {
        Handler worker = worker();
        // Running inline on the worker means such a task runs before anything already queued
        // there, instead of waiting behind its own caller.
        if (Looper.myLooper() == worker.getLooper()) {
            runnable.run();
        } else {
            worker.post(runnable);
        }
    }

    public Callbacks getCallbacks() {
        return callbacks != null ? callbacks.get() : null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads and binds everything to the current callbacks. */
    public void startLoader(boolean isLaunching) {
        synchronized (lock) {
            if (getCallbacks() == null) {
                return;
            }
            stopLoader();
            loaderTask = new LoaderTask(core.context, isLaunching);
            runOnWorkerThread(loaderTask);
        }
    }

    /**
     * Only sets the flag. A running task finishes its loading and then skips marking loaded and
     * posting its binding.
     */
    public void stopLoader() {
        synchronized (lock) {
            if (loaderTask != null) {
                loaderTask.stopped = true;
            }
        }
    }

    public void forceReload() {
        forceReload(true);
    }

    /** Forgets what was loaded; with a launcher bound it loads again. */
    public void forceReload(boolean rebind) {
        loaded = false;
        if (rebind && getCallbacks() != null) {
            startLoader(false);
        }
    }

    public void reloadProfiles() {
        forceReload(true);
    }

    /** A user's storage is open: its shortcuts are reconciled and everything loaded again. */
    public void onUserUnlocked() {
        // The removers are queued on the single worker before forceReload() queues the loader, so
        // they run first.
        for (UserHandle user : ((UserManager) core.context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
            enqueueModelTask(new UserAppsRemover(user));
        }
        forceReload(true);
    }

    public void enqueueModelTask(ModelCallbacks task) {
        // Binding done by the task goes through sMainHandler, so it lands on the main thread after
        // whatever is already posted there.
        task.init(core, this, allItems, sMainHandler::post);
        runOnWorkerThread(task);
    }

    /** Posts the changes held back while no launcher was bound. */
    public void refresh() {
        // The list is copied and cleared under its monitor, then posted outside it. Each runnable
        // still rechecks the callbacks when it runs, so it is dropped if none are attached by
        // then.
        ArrayList<Runnable> changes;
        synchronized (pendingChanges) {
            changes = new ArrayList<>(pendingChanges);
            pendingChanges.clear();
        }
        for (Runnable change : changes) {
            sMainHandler.post(change);
        }
    }

    /**
     * The callbacks present at call time decide between queuing and posting, while the runnable
     * executes against whatever callbacks exist when it runs. For example, a package removed while
     * no launcher is attached is queued, and bindAppsChanged reaches the next launcher after it
     * calls refresh().
     */
    private void bind(ModelTask task) {
        final Callbacks current = getCallbacks();
        Runnable run = () -> {
            Callbacks now = getCallbacks();
            if (now != null) {
                task.execute(now);
            }
        };
        if (current == null) {
            synchronized (pendingChanges) {
                pendingChanges.add(run);
            }
        } else {
            sMainHandler.post(run);
        }
    }

    /** Loads the favorites and the apps, and binds them to the callbacks it started with. */
    public class LoaderTask implements Runnable {
        public final Context context;
        public final boolean isLaunching;
        /**
         * Written by stopLoader() on another thread and read on the worker and the main thread,
         * hence volatile.
         */
        public volatile boolean stopped;
        /**
         * Set on the main thread only after the whole binding pass has run.
         */
        public boolean loadAndBindStepFinished;

        LoaderTask(Context context, boolean isLaunching) {
            this.context = context;
            this.isLaunching = isLaunching;
        }

        @Override
        public void run() {
            // Captured before loading, so a launcher that replaces the callbacks during the load
            // does not receive these results.
            final Callbacks target = getCallbacks();
            // The applied icon pack's names are read before the icons are.
            iconLoader.setHandler(worker());
            iconLoader.parseIconPack();
            // One activity map serves both for checking app rows in loadWorkspace and for building
            // the app list.
            HashMap<ComponentKey, LauncherActivityInfo> activities = loadActivities(context);
            ArrayList<HomeIntentFactory.ScreenInfo> screens = loadScreens(context);
            // Also deletes rows whose app is gone and replaces allItems.
            ArrayList<ItemInfo> items = loadWorkspace(context, activities);
            ArrayList<AppInfo> apps = new ArrayList<>();
            for (LauncherActivityInfo info : activities.values()) {
                // Activities the blacklist excludes stay usable for the workspace check but never
                // become AppInfo entries.
                if (uninstallBlacklist.isNotExcluded(info.getComponentName())) {
                    apps.add(new AppInfo(context, info, info.getUser()));
                }
            }
            // Titles are compared case-insensitively through String.valueOf, so a null title sorts
            // as the text "null"; "Maps" comes before "notes", which comes before "Zoom".
            Collections.sort(apps, (a, b) -> String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title)));
            FreeStyle freeStyle = FreeStyle.load(new File(FreeStyleConfig.FILE_PATH));
            synchronized (allApps) {
                allApps.clear();
                allApps.addAll(apps);
            }
            // each profile's deep shortcuts, which the icons' popups list
            for (UserHandle user : ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
                // A null package clears all of this user's entries before the fresh query is
                // added.
                updateDeepShortcutMap(null, user, DeepShortcutManager.getInstance(context).queryShortcuts(user));
            }
            MultiHashMap<ComponentKey, String> shortcutMap;
            synchronized (deepShortcutMap) {
                // The clone is what gets bound, so package events that edit the map afterwards do
                // not change the snapshot.
                shortcutMap = deepShortcutMap.clone();
            }
            // The flag is checked only after all loading is done, so stopping mid-load saves the
            // binding pass but not the reads.
            if (stopped) {
                return;
            }
            loaded = true;
            sMainHandler.post(() -> {
                // Skipped when the task was stopped after posting, when there were no callbacks at
                // the start, or when the callbacks changed in between.
                if (stopped || target == null || target != getCallbacks()) {
                    return;
                }
                // Both clears come first so this pass replaces what an earlier bind produced
                // instead of adding to it.
                target.clearAllBindings();
                target.clearWorkspace();
                target.bindScreens(screens);
                target.bindItems(items);
                target.onFinishRestore();
                target.bindAllApplications(apps);
                // FreeStyle.load can yield null, in which case no scene data is applied.
                if (freeStyle != null) {
                    target.applySceneData(freeStyle);
                }
                target.bindDeepShortcutMap(shortcutMap, LauncherModel.this);
                target.onHomeReady();
                target.refreshState();
                loadAndBindStepFinished = true;
            });
        }
    }

    /** The launcher activities of every profile, by component and user. */
    static HashMap<ComponentKey, LauncherActivityInfo> loadActivities(Context context) {
        // A null package asks LauncherApps for every launchable activity of that user. Keys
        // include the user, so the same app in a work profile gets a separate entry.
        HashMap<ComponentKey, LauncherActivityInfo> activities = new HashMap<>();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (UserHandle user : ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                activities.put(new ComponentKey(info.getComponentName(), user), info);
            }
        }
        return activities;
    }

    static ArrayList<HomeIntentFactory.ScreenInfo> loadScreens(Context context) {
        ArrayList<HomeIntentFactory.ScreenInfo> screens = new ArrayList<>();
        // Rows arrive sorted by screenOrder. The column indexes 0, 1 and 2 follow the projection's
        // order, and a null cursor yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(LauncherSettings.Screens.CONTENT_URI,
                new String[]{"_id", "screenType", "screenOrder"}, null, null, "screenOrder")) {
            while (cursor != null && cursor.moveToNext()) {
                screens.add(new HomeIntentFactory.ScreenInfo(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2)));
            }
        }
        return screens;
    }

    /**
     * Reads the favorites: folders first, with their items filled in, then everything else. App
     * rows whose activity is gone (and not waiting for an install) are deleted.
     */
    ArrayList<ItemInfo> loadWorkspace(Context context, HashMap<ComponentKey, LauncherActivityInfo> activities) {
        // Folders are kept apart so the returned list starts with them and follows with every
        // other item.
        ArrayList<ItemInfo> folders = new ArrayList<>();
        ArrayList<ItemInfo> others = new ArrayList<>();
        HashMap<Long, FolderInfo> folderById = new HashMap<>();
        // Items inside a folder are held until the whole cursor is read, so a folder row that
        // comes after its items is still found.
        ArrayList<ShortcutInfo2> folderItems = new ArrayList<>();
        Cursor raw = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites.ITEMS_PROJECTION, null, null, "container, screen, cellX, cellY");
        // With no cursor, an empty list comes back and allItems is left as it was.
        if (raw == null) {
            return new ArrayList<>();
        }
        try (LoaderCursor cursor = new LoaderCursor(raw, context, activities)) {
            while (cursor.moveToNext()) {
                switch (cursor.itemType) {
                    case LauncherSettings.Favorites.ITEM_TYPE_FOLDER: {
                        FolderInfo folder = new FolderInfo();
                        folder.readFromCursor(context, cursor);
                        folderById.put(folder.id, folder);
                        folders.add(folder);
                        break;
                    }
                    case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET: {
                        LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(cursor.getInt(LauncherSettings.Favorites.INDEX_APPWIDGET_ID));
                        widget.readFromCursor(context, cursor);
                        if (widget.providerName == null && widget.isFlagged()) {
                            // a widget that waits for its app keeps its provider in the intent (layout parser)
                            try {
                                // When the intent cannot be parsed, providerName stays null and
                                // the widget is still added.
                                widget.providerName = Intent.parseUri(cursor.getString(LauncherSettings.Favorites.INDEX_INTENT), 0).getComponent();
                            } catch (java.net.URISyntaxException e) {
                                Log.w(TAG, "bad widget intent " + widget.id);
                            }
                        }
                        others.add(widget);
                        break;
                    }
                    case LauncherSettings.Favorites.ITEM_TYPE_GADGET: {
                        com.miui.home.launcher.gadget.GadgetInfo gadget = new com.miui.home.launcher.gadget.GadgetInfo();
                        gadget.readFromCursor(context, cursor);
                        others.add(gadget);
                        break;
                    }
                    case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                    case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                    case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT: {
                        ShortcutInfo2 shortcut = new ShortcutInfo2();
                        shortcut.readFromCursor(context, cursor);
                        if (shortcut.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && shortcut.componentName != null) {
                            LauncherActivityInfo info = activities.get(new ComponentKey(shortcut.componentName, shortcut.getUser()));
                            // An app row whose activity is missing, and which is not waiting for
                            // an install, is marked, left out of the result, and deleted after the
                            // loop by deleteMarked().
                            if (info == null && !shortcut.isPendingInstall()) {
                                cursor.remapPackage(new AppKey(shortcut.componentName, shortcut.getUser()));
                                cursor.markForDelete("app not found: " + shortcut.componentName);
                                continue;
                            }
                            shortcut.launcherActivityInfo = info;
                        }
                        // A positive container is a folder id; zero and negative containers put
                        // the item straight into the list.
                        if (shortcut.container > 0) {
                            folderItems.add(shortcut);
                        } else {
                            others.add(shortcut);
                        }
                        break;
                    }
                    default:
                        // Rows of any other type are logged and left out of the result, but their
                        // rows are not deleted.
                        Log.d(TAG, "not loaded: item type " + cursor.itemType);
                }
            }
            cursor.deleteMarked();
        }
        for (ShortcutInfo2 item : folderItems) {
            FolderInfo folder = folderById.get(item.container);
            // An item whose folder was not loaded is dropped from the result, though its row stays
            // in the table.
            if (folder != null) {
                folder.addItemWithRank(item, false);
                // Folder children also go into the flat list, so the result holds both the folders
                // and every item inside them.
                others.add(item);
            }
        }
        ArrayList<ItemInfo> items = new ArrayList<>(folders);
        items.addAll(others);
        // The cache is replaced under its monitor with exactly the list returned to the loader.
        synchronized (allItems) {
            allItems.clear();
            allItems.addAll(items);
        }
        return items;
    }

    // --- writes of single items ---

    private static Uri itemUri(long id) {
        return ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, id);
    }

    /** Inserts the item's row; the item takes the new row's id. */
    public void addItemToDatabase(Context context, BaseItemInfo item) {
        ContentValues values = new ContentValues();
        item.writeToValues(context, values);
        Uri uri = context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        if (uri != null) {
            item.id = ContentUris.parseId(uri);
            if (item instanceof ItemInfo) {
                synchronized (allItems) {
                    allItems.add((ItemInfo) item);
                }
            }
        }
    }

    public static void updateItemInDatabase(Context context, BaseItemInfo item) {
        // A negative id means the item has no row yet, so nothing is written.
        if (item.id < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        item.writeToValues(context, values);
        context.getContentResolver().update(itemUri(item.id), values, null, null);
    }

    public static void moveItemInDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        // The fields change even for an item without a row; only the write is skipped then.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        updateItemInDatabase(context, item);
    }

    public static void deleteItemFromDatabase(Context context, BaseItemInfo item) {
        if (item.id < 0) {
            return;
        }
        context.getContentResolver().delete(itemUri(item.id), null, null);
        // With no core instance, only the row is deleted and no cached item is touched.
        LauncherModel model = LauncherCore.instance != null ? LauncherCore.instance.launcherReceiver : null;
        if (model != null) {
            synchronized (model.allItems) {
                model.allItems.remove(item);
            }
        }
    }

    /** Deletes the folder's row and the rows of its items. */
    public static void deleteFolderFromDatabase(Context context, FolderInfo folder) {
        // Children are deleted by their container value first, and the folder's own row after.
        context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, "container=?",
                new String[]{String.valueOf(folder.id)});
        deleteItemFromDatabase(context, folder);
    }

    public static void updateFolderTitle(Context context, long folderId, CharSequence title) {
        ContentValues values = new ContentValues();
        // A null title writes SQL NULL into the column.
        values.put("title", title != null ? title.toString() : null);
        context.getContentResolver().update(itemUri(folderId), values, null, null);
    }

    /** Writes each item of the folder at its rank. */
    public static void updateFolderItems(Context context, FolderInfo folder) {
        ArrayList<ShortcutInfo2> items;
        // Copied under the folder's monitor so the writes below run without holding it.
        synchronized (folder) {
            items = new ArrayList<>(folder.items);
        }
        for (ShortcutInfo2 item : items) {
            // Every child gets the folder's id as its container, but children without a row only
            // change in memory.
            item.container = folder.id;
            updateItemInDatabase(context, item);
        }
    }

    /** The title, or the string a key "package:string/name" names in this app. */
    public static CharSequence resolveTitle(Context context, CharSequence title) {
        // Falls back to the given text when no resource matches, so plain titles pass through
        // unchanged.
        if (title == null) {
            return null;
        }
        CharSequence loaded = loadTitle(context, title.toString());
        return loaded != null ? loaded : title;
    }

    /** The string of a key "package:string/name" in this app; null when there is none. */
    public static CharSequence loadTitle(Context context, String key) {
        int slash = key != null ? key.indexOf(":string/") : -1;
        if (slash < 0) {
            return null;
        }
        // Only the part after ":string/" is looked up, and always in this app's package;
        // "pkg:string/folder_name" resolves "folder_name", and the part before the colon is
        // ignored. An id of 0 means there is no match.
        int id = context.getResources().getIdentifier(key.substring(slash + ":string/".length()), "string",
                context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /** Tells observers of the favorites that this item changed. */
    public static void notifyShortcutChanged(Context context, ShortcutInfo2 shortcut) {
        // An item without a row notifies observers of the whole favorites URI instead of a single
        // item.
        context.getContentResolver().notifyChange(shortcut.id >= 0 ? itemUri(shortcut.id)
                : LauncherSettings.Favorites.CONTENT_URI, null);
    }

    /** Keeps the shortcut among the model's items; a new one gets its row. */
    public static void addItemToModel(Context context, ShortcutInfo2 shortcut) {
        LauncherModel model = LauncherCore.getInstance(context).launcherReceiver;
        // A new item is inserted, and that insert also caches it. An existing item is cached only
        // if it is not already present.
        if (shortcut.id < 0) {
            model.addItemToDatabase(context, shortcut);
        } else {
            synchronized (model.allItems) {
                if (!model.allItems.contains(shortcut)) {
                    model.allItems.add(shortcut);
                }
            }
        }
    }

    /** Takes the app's current label and icon for the shortcut. */
    public static void bindItem(Context context, ShortcutInfo2 shortcut) {
        ComponentName component = shortcut.getTargetComponent();
        if (component != null) {
            // When the activity resolves, its label replaces the title; the icon is reloaded
            // either way.
            LauncherActivityInfo info = LauncherAppsCompat.getInstance(context)
                    .resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(component), shortcut.getUser());
            if (info != null) {
                shortcut.launcherActivityInfo = info;
                shortcut.title = info.getLabel();
            }
        }
        shortcut.reset();
        shortcut.loadIcon(context);
    }

    /** The apps of the list are hidden: they leave the model's apps. */
    public static void onAppsHidden(Context context, List<AppInfo> hiddenApps) {
        LauncherModel model = LauncherCore.getInstance(context).launcherReceiver;
        synchronized (model.allApps) {
            // Each app is flagged as hidden and removed by equality; apps not in the cache are
            // only flagged.
            for (AppInfo hidden : hiddenApps) {
                hidden.hidden = true;
                model.allApps.remove(hidden);
            }
        }
    }

    /**
     * The shortcut a shortcut maker answered (its intent, name and icon), placed in the cell; a
     * quick toggle's is a ToggleShortcutInfo. Null without a shortcut intent.
     */
    public ShortcutInfo2 createShortcut(Intent data, CellLayout.CellInfo cell) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        // Chooses the toggle type by the intent's action; every other intent gets a plain
        // shortcut.
        ShortcutInfo2 info = "com.miui.action.TOGGLE_SHURTCUT".equals(intent.getAction())
                ? new ToggleShortcutInfo(4) : new ShortcutInfo2();
        info.intent = intent;
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        android.os.Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // A bitmap in the extras wins; otherwise the icon resource extra is kept, which may be
        // null.
        if (icon instanceof android.graphics.Bitmap) {
            info.setIconBitmap((android.graphics.Bitmap) icon);
        } else {
            info.iconInfo = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        }
        info.container = cell.container;
        info.screenId = cell.screenId;
        info.cellX = cell.cellX;
        info.cellY = cell.cellY;
        return info;
    }

    /** A shortcut for the intent: the app's activity, or (itemType 14) the app's deep shortcut. */
    public ShortcutInfo2 createShortcutInfo(Intent intent, int itemType) {
        Context context = core.context;
        // The "profile" extra chooses the user, and the current user is used when it is missing.
        UserHandle user = intent.getParcelableExtra("profile");
        if (user == null) {
            user = Process.myUserHandle();
        }
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            String id = intent.getStringExtra("shortcut_id");
            // The package comes from the intent's package or, failing that, its component; without
            // one of them, or without an id, there is no shortcut.
            String packageName = intent.getPackage() != null ? intent.getPackage()
                    : intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
            if (id == null || packageName == null) {
                return null;
            }
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery().setPackage(packageName)
                    .setShortcutIds(Collections.singletonList(id))
                    .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                            | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
            try {
                List<ShortcutInfo> found = ((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                        .getShortcuts(query, user);
                if (found == null || found.isEmpty()) {
                    return null;
                }
                // The first match is taken, since the query names exactly one id.
                return new ShortcutInfo2(new DeepShortcutInfo(found.get(0)), context);
            } catch (SecurityException | IllegalStateException e) {
                Log.w(TAG, "no shortcut access", e);
                return null;
            }
        }
        // For every other item type, the intent's activity must resolve for that user, or the
        // result is null.
        LauncherActivityInfo info = LauncherAppsCompat.getInstance(context).resolveActivity(intent, user);
        return info != null ? new ShortcutInfo2(info, user) : null;
    }

    /** A deep shortcut dropped on the home screen is pinned with the system. */
    public void handleDroppedShortcut(ShortcutInfo2 shortcut) {
        String packageName = shortcut.getPackageName();
        String id = shortcut.getShortcutId();
        if (packageName == null || id == null) {
            return;
        }
        LauncherApps launcherApps = (LauncherApps) core.context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // LauncherApps.pinShortcuts replaces a package's whole pinned set, so the ids already
        // pinned are read first and the new one is appended; passing only the new id would unpin
        // the others.
        ArrayList<String> pinned = new ArrayList<>();
        try {
            List<ShortcutInfo> current = launcherApps.getShortcuts(new LauncherApps.ShortcutQuery().setPackage(packageName)
                    .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), shortcut.getUser());
            if (current != null) {
                for (ShortcutInfo info : current) {
                    pinned.add(info.getId());
                }
            }
            // An id that is already pinned is not listed twice.
            if (!pinned.contains(id)) {
                pinned.add(id);
            }
            launcherApps.pinShortcuts(packageName, pinned, shortcut.getUser());
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "cannot pin " + id, e);
        }
    }

    /** Replaces the deep shortcut ids of a package (all packages when null) of a user. */
    public void updateDeepShortcutMap(String packageName, UserHandle user, List<DeepShortcutInfo> shortcuts) {
        synchronized (deepShortcutMap) {
            // Only keys of this user are removed, and among them only the given package's unless
            // packageName is null.
            deepShortcutMap.keySet().removeIf(key -> key.user.equals(user)
                    && (packageName == null || packageName.equals(key.componentName.getPackageName())));
            for (DeepShortcutInfo shortcut : shortcuts) {
                ShortcutInfo info = shortcut.shortcutInfo;
                // Pinned-only, disabled, or activity-less shortcuts are not indexed. For example,
                // an enabled dynamic shortcut "compose" of activity A for user 0 is stored under
                // (A, user 0).
                if (info.isEnabled() && (info.isDynamic() || info.isDeclaredInManifest()) && info.getActivity() != null) {
                    deepShortcutMap.addToList(new ComponentKey(info.getActivity(), user), info.getId());
                }
            }
        }
    }

    public void dumpModel(String prefix, PrintWriter writer) {
        writer.println(prefix + " loaded=" + loaded + " items=" + allItems.size() + " apps=" + allApps.size());
        // A snapshot is iterated so concurrent edits do not disturb the dump.
        for (ItemInfo item : allItems.snapshot()) {
            writer.println(prefix + "   " + item);
        }
    }

    // --- package changes ---

    private ArrayList<AppInfo> appsOf(String packageName, UserHandle user) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (LauncherActivityInfo info : LauncherAppsCompat.getInstance(core.context).getActivityList(packageName, user)) {
            // Applies the same blacklist filter as the loader so package events add no app the
            // loader would leave out.
            if (uninstallBlacklist.isNotExcluded(info.getComponentName())) {
                apps.add(new AppInfo(core.context, info, user));
            }
        }
        return apps;
    }

    /** Removes the rows of a package's items (apps, shortcuts, widgets) for a user. */
    private void deleteRowsOfPackage(String packageName, UserHandle user) {
        // Rows store the profile's serial number rather than the UserHandle, so the bulk delete
        // below matches on that serial.
        long serial = ((UserManager) core.context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(user);
        ArrayList<Long> ids = new ArrayList<>();
        // Cached app and shortcut items of the package and user are removed here and their rows
        // deleted by id.
        for (ItemInfo item : allItems.snapshot()) {
            if (item instanceof ShortcutInfo2 && packageName.equals(item.getPackageName()) && user.equals(item.getUser())) {
                ids.add(item.id);
                synchronized (allItems) {
                    allItems.remove(item);
                }
            }
        }
        for (long id : ids) {
            core.context.getContentResolver().delete(itemUri(id), null, null);
        }
        // Catches rows not cached as shortcuts: widgets whose provider is "pkg/..." (for "com.a"
        // the pattern is "com.a/%") and rows whose icon package is the package.
        core.context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI,
                "(appWidgetProvider LIKE ? OR iconPackage=?) AND profileId=?",
                new String[]{packageName + "/%", packageName, String.valueOf(serial)});
    }

    void onPackagesRemoved(String[] packages, UserHandle user, boolean replacing, String action) {
        ArrayList<PackageChanges.RemovedPackage> removed = new ArrayList<>();
        for (String packageName : packages) {
            removed.add(new PackageChanges.RemovedPackage(packageName, user, replacing, false));
            // Replacing removals, such as apps on storage that went away, keep their rows so the
            // items can come back.
            if (!replacing) {
                deleteRowsOfPackage(packageName, user);
            }
        }
        synchronized (allApps) {
            // The cached apps of these packages for this user go in both cases.
            allApps.removeIf(app -> user.equals(app.getUser()) && removed.stream()
                    .anyMatch(r -> r.packageName.equals(app.getPackageName())));
        }
        Intent intent = new Intent(action);
        bind(callbacks -> callbacks.bindAppsChanged(removed, new ArrayList<>(), new ArrayList<>(), intent));
    }

    void onPackagesAdded(String[] packages, UserHandle user, boolean replacing, String action) {
        ArrayList<PackageChanges.RemovedPackage> removed = new ArrayList<>();
        ArrayList<AppInfo> added = new ArrayList<>();
        ArrayList<ShortcutInfo2> shortcuts = new ArrayList<>();
        for (String packageName : packages) {
            // When replacing, the package is also reported as removed, so the launcher drops its
            // old entries before the new ones arrive.
            if (replacing) {
                removed.add(new PackageChanges.RemovedPackage(packageName, user, true, false));
            }
            for (AppInfo app : appsOf(packageName, user)) {
                added.add(app);
                shortcuts.add(app.copyAsShortcutInfo());
            }
        }
        synchronized (allApps) {
            for (AppInfo app : added) {
                // An app with the same component and user is replaced, so a change event does not
                // leave a duplicate behind.
                allApps.removeIf(old -> old.componentName != null && old.componentName.equals(app.componentName)
                        && user.equals(old.getUser()));
                allApps.add(app);
            }
        }
        Intent intent = new Intent(action);
        bind(callbacks -> {
            callbacks.bindAppsChanged(removed, added, shortcuts, intent);
            // Widgets of each package are restored after its apps and shortcuts are bound.
            for (String packageName : packages) {
                callbacks.restorePaiWidgets(packageName);
            }
        });
    }

    /**
     * Maps each package event onto the two handlers above: a change or becoming available counts
     * as a replacing add, becoming unavailable as a removal that keeps rows, and suspension in
     * both directions only refreshes install state.
     */
    private class AppsCallback implements LauncherAppsCompat.Callback {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            onPackagesRemoved(new String[]{packageName}, user, false, Intent.ACTION_PACKAGE_REMOVED);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            onPackagesAdded(new String[]{packageName}, user, false, Intent.ACTION_PACKAGE_ADDED);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            onPackagesAdded(new String[]{packageName}, user, true, Intent.ACTION_PACKAGE_CHANGED);
        }

        @Override
        public void onPackagesAvailable(String[] packages, UserHandle user) {
            onPackagesAdded(packages, user, true, Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        }

        @Override
        public void onPackagesUnavailable(String[] packages, UserHandle user) {
            onPackagesRemoved(packages, user, true, Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        }

        @Override
        public void onPackagesSuspended(String[] packages, UserHandle user) {
            bind(callbacks -> callbacks.updateAppsInstallState(false));
        }

        @Override
        public void onPackagesUnsuspended(String[] packages, UserHandle user) {
            bind(callbacks -> callbacks.updateAppsInstallState(false));
        }

        @Override
        public void onShortcutsChanged(String packageName, List<DeepShortcutInfo> shortcuts, UserHandle user) {
            // The map is updated first, so the clone that gets bound already includes these
            // shortcuts.
            updateDeepShortcutMap(packageName, user, shortcuts);
            MultiHashMap<ComponentKey, String> map;
            synchronized (deepShortcutMap) {
                map = deepShortcutMap.clone();
            }
            bind(callbacks -> {
                for (DeepShortcutInfo shortcut : shortcuts) {
                    // Each shortcut is passed with its current enabled state, so disabled ones are
                    // reported as well.
                    callbacks.updateDeepShortcut(shortcut, shortcut.shortcutInfo.isEnabled());
                }
                callbacks.bindDeepShortcutMap(map, LauncherModel.this);
            });
        }
    }

    /**
     * The market's HD icons (extra "packages"), a work profile unlocked, or an app sent to the
     * home screen (extra "component"/"profile").
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Three actions are handled; any other action is ignored.
        String action = intent.getAction();
        if ("com.xiaomi.market.ACTION_HD_ICON_UPDATE".equals(action)) {
            ArrayList<String> packages = intent.getStringArrayListExtra("packages");
            String single = intent.getStringExtra("packageName");
            // The list extra wins, and the single package name is used only without it. When
            // neither is present, updateShortcutIcons receives null.
            if (packages == null && !TextUtils.isEmpty(single)) {
                packages = new ArrayList<>(Collections.singletonList(single));
            }
            final ArrayList<String> changed = packages;
            bind(callbacks -> callbacks.updateShortcutIcons(changed));
        } else if (Intent.ACTION_MANAGED_PROFILE_UNLOCKED.equals(action)) {
            // Removes stale user apps and reloads, as when any profile is unlocked.
            onUserUnlocked();
        } else if ("com.miui.home.ACTION_MOVE_TO_DESKTOP".equals(action)) {
            ComponentName component = intent.getParcelableExtra("component");
            if (component == null) {
                return;
            }
            // The profile extra is forwarded as-is; when it is absent, createShortcutInfo falls
            // back to the current user.
            ShortcutInfo2 shortcut = createShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(component)
                    .putExtra("profile", (android.os.Parcelable) intent.getParcelableExtra("profile")), LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
            if (shortcut != null) {
                ArrayList<ShortcutInfo2> shortcuts = new ArrayList<>(Collections.singletonList(shortcut));
                // Sent as a lone added shortcut with no removed packages, no apps and a null
                // intent.
                bind(callbacks -> callbacks.bindAppsChanged(new ArrayList<>(), new ArrayList<>(), shortcuts, null));
            }
        }
    }
}
