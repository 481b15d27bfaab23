/*
 * Drives new-install indicators on international builds from data published by the provision
 * provider. initialize either reads the color and folder flag back from preferences, or reads them
 * from the provider, saves them and loads per-app preinstall rows into preinstallAppDatas. It
 * reads from the provider only when the default workspace is loaded and the provider can be
 * queried. updateInstallPositions uses those rows to move existing favorites rows or insert new
 * shortcuts into preset folders or onto the desktop. getIndicatorComponents applies each row's
 * show flag on top of the preset folder scan. With no rows loaded, neither does anything beyond
 * the base behavior.
 */
package com.miui.home.launcher.indicator.international;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ContainerIndex;
import com.miui.home.launcher.FavoritesDbHelper;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.HomeIntentFactory;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.indicator.NewInstallIndicatorController;
import com.miui.home.launcher.layout.CellPositionFinder;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.ProvisionUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class InternationalIndicatorController extends NewInstallIndicatorController {
    /**
     * Filled only by loadPreinstallAppDatas, in provider row order; that order decides which entry
     * wins when two rows name the same package in getIndicatorComponents.
     */
    private ArrayList<PreinstallAppData> preinstallAppDatas = new ArrayList<>();
    /**
     * Taken from the application once, when the singleton is created, and reused for both provider
     * queries and the Settings.Global write.
     */
    private ContentResolver contentResolver = MainApplication.getInstance().getContentResolver();

    private InternationalIndicatorController() {}

    @Override
    public final void initialize(boolean isNeedLoadDefaultWorkspace) {
        Log.d("Launcher.NIIController", "init isNeedLoadDefaultWorkspace = " + isNeedLoadDefaultWorkspace);
        long start = System.currentTimeMillis();
        // the indicator info is queried from the provision provider only when the default workspace is loaded,
        // otherwise the saved preferences are used
        if (!ProvisionUtils.canQueryProvider() || !isNeedLoadDefaultWorkspace) {
            // Reads through the same preference manager that the provider path writes to below, so
            // a start without a workspace load keeps the values last taken from the provider.
            setIndicatorColor(DefaultPrefManager.sInstance.getNewInstallAppsIndicatorColor(-13257474));
            setFolderShowIndicator(DefaultPrefManager.sInstance.canFolderShowIndicator(false));
            // Returning here skips loadPreinstallAppDatas, so the row list stays empty:
            // updateInstallPositions then returns 0 and getIndicatorComponents uses only the
            // folder scan.
            return;
        }

        ProvisionUtils.prepareQuery();
        ContentProviderClient contentProviderClient = null;
        Cursor indicatorInfoCursor = null;
        Uri queryIndicatorInfoUri = Uri.parse("content://com.android.provision.provider/dotinfo");
        try {
            // An unstable client is used so that a crash of the provider's process shows up as an
            // exception, caught below, instead of ending this one. A null client means no provider
            // answers the URI, and the current values are kept.
            contentProviderClient = contentResolver.acquireUnstableContentProviderClient(queryIndicatorInfoUri);
            if (contentProviderClient != null) {
                indicatorInfoCursor = contentProviderClient.query(queryIndicatorInfoUri, null, null, null, null);
                // Only the first row is read; a null or empty cursor leaves the color and folder
                // flag as they were before this call.
                if (indicatorInfoCursor != null && indicatorInfoCursor.moveToFirst()) {
                    String color = indicatorInfoCursor.getString(indicatorInfoCursor.getColumnIndex("color"));
                    // Color.parseColor throws IllegalArgumentException for an unparseable string.
                    // The catch below logs it, and the rest of this block is skipped, so neither
                    // the preferences nor configId are written.
                    setIndicatorColor(Color.parseColor(color));
                    // Only a folderDot value of exactly 1 enables folder indicators; 0 or any
                    // other number disables them.
                    setFolderShowIndicator(indicatorInfoCursor.getInt(indicatorInfoCursor.getColumnIndex("folderDot")) == 1);
                    String configId = indicatorInfoCursor.getString(indicatorInfoCursor.getColumnIndex("configId"));

                    Settings.Global.putString(contentResolver, "newInstallIndicatorConfigId", configId);
                    // Saved after both setters so the preferences hold the values just applied.
                    DefaultPrefManager.sInstance.setNewInstallAppsIndicatorColor(indicatorColor);
                    DefaultPrefManager.sInstance.setFolderShowIndicator(canFolderShowIndicator);
                    Log.d("Launcher.NIIController", "queryIndicatorInfo, mIndicatorColor=" + color
                            + ", mCanFolderShowIndicator=" + canFolderShowIndicator + ", confingId=" + configId);
                } else {
                    Log.d("Launcher.NIIController", "queryIndicatorInfo, found nothing,use default params,mIndicatorColor="
                            + indicatorColor + ", mCanFolderShowIndicator=" + canFolderShowIndicator);
                }
            } else {
                Log.d("Launcher.NIIController", "queryIndicatorInfo, found nothing,use default params,mIndicatorColor="
                        + indicatorColor + ", mCanFolderShowIndicator=" + canFolderShowIndicator);
            }
        } catch (Exception e) {
            Log.e("Launcher.NIIController", "queryIndicatorInfo", e);
        } finally {
            if (indicatorInfoCursor != null) {
                indicatorInfoCursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.release();
            }
        }
        // Runs after the try even if the dotinfo query threw, so preinstall rows can still load
        // while the indicator settings keep their old values.
        loadPreinstallAppDatas();
        new StringBuilder("init() take ").append(System.currentTimeMillis() - start);
    }

    /**
     * Reads every appdata row from the provision provider and appends one PreinstallAppData for
     * each row that has a package name. Failures are logged, and rows read before a failure stay
     * in the list.
     */
    private void loadPreinstallAppDatas() {
        long start = System.currentTimeMillis();
        ProvisionUtils.prepareQuery();

        Uri uri = Uri.parse("content://com.android.provision.provider/appdata");
        ContentProviderClient contentProviderClient = null;
        Cursor preinstallAppDataCursor = null;

        try {
            contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri);
            if (contentProviderClient != null) {
                preinstallAppDataCursor = contentProviderClient.query(uri, null, null, null, null);

                if (preinstallAppDataCursor != null) {
                    while (preinstallAppDataCursor.moveToNext()) {
                        String packageName = preinstallAppDataCursor.getString(preinstallAppDataCursor.getColumnIndex("package"));
                        PreinstallAppData preinstallAppData = null;
                        // Rows with a null or empty package are skipped and logged as null, since
                        // the ComponentName needs a package.
                        if (!TextUtils.isEmpty(packageName)) {
                            String className = preinstallAppDataCursor.getString(preinstallAppDataCursor.getColumnIndex("className"));
                            // A missing class becomes the placeholder name so the ComponentName
                            // can be built. Unless a real component has that class name, such an
                            // entry then matches by package only in getComponentsForApp and
                            // queryExistingShortcuts.
                            if (TextUtils.isEmpty(className)) {
                                className = "emptyClassName";
                            }
                            // folderId may be null here; the entry is then treated as a desktop
                            // entry, because isFolderContainer matches only the two preset names.
                            String container = preinstallAppDataCursor.getString(preinstallAppDataCursor.getColumnIndex("folderId"));
                            // Only a dot value of exactly 1 asks for an indicator; any other value
                            // makes getIndicatorComponents remove the app's components.
                            boolean isShowIndicator = preinstallAppDataCursor.getInt(preinstallAppDataCursor.getColumnIndex("dot")) == 1;
                            preinstallAppData = new PreinstallAppData(packageName, className, container, isShowIndicator);
                        }
                        Log.d("Launcher.NIIController", "queryPreinstallAppDatas, preinstallAppData = " + preinstallAppData);
                        if (preinstallAppData != null) {
                            preinstallAppDatas.add(preinstallAppData);
                        }
                    }
                } else {
                    Log.d("Launcher.NIIController", "queryPreinstallAppDatas, preinstallAppData == null");
                }
            } else {
                Log.d("Launcher.NIIController", "queryPreinstallAppDatas, contentProviderClient == null");
            }
        } catch (Exception e) {
            Log.e("Launcher.NIIController", "queryPreinstallAppDatas", e);
        } finally {
            if (preinstallAppDataCursor != null) {
                preinstallAppDataCursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.release();
            }
        }
        new StringBuilder("queryPreinstallAppDatas() take ").append(System.currentTimeMillis() - start);
    }

    /**
     * Places each loaded preinstall app in the favorites table and returns how many new shortcuts
     * were inserted; moves of existing rows are not counted. workspaceScreens must not be empty,
     * because Collections.max throws on an empty list. It is changed in place when a desktop
     * placement lands on a new screen.
     */
    @Override
    public final int updateInstallPositions(SQLiteDatabase db, ArrayList<Long> workspaceScreens) {
        if (CollectionUtils2.isEmpty(preinstallAppDatas)) {
            return 0;
        }
        Log.d("Launcher.NIIController", "updateRomPreintallAppsPositionInDB begin " + preinstallAppDatas.size());
        long start = System.currentTimeMillis();
        // 缓存container到folderId的映射
        Map<String, Long> containerCache = new HashMap<>();
        // Desktop placement starts after the last occupied cell of the highest screen id, and
        // successful desktop placements advance this cursor so the next app goes to a following
        // cell.
        long latestInstalledScreenId = Collections.max(workspaceScreens);
        Point latestInstalledCell = FavoritesDbHelper.getLastCell(db, latestInstalledScreenId);
        int size = 0;
        for (PreinstallAppData preinstallAppData : preinstallAppDatas) {
            String container = preinstallAppData.container;
            // The cache is keyed by the container string, null included, so the lookup runs at
            // most once per container; for example, ten rows for recommendFolder cause a single
            // findFolderIdByTitle call.
            Long containerId = containerCache.get(container);
            if (containerId == null) {
                // isFolderContainer is true only for the two names handled by the switch, so
                // folderTitle is never left null here.
                if (preinstallAppData.isFolderContainer()) {
                    String folderTitle = null;
                    switch (container) {
                        case "recommendFolder":
                            folderTitle = "com.mi.android.globallaunches:string/default_folder_title_recommend";
                            break;
                        case "gameFolder":
                            folderTitle = "com.mi.android.globallaunches:string/default_folder_title_game";
                            break;
                    }
                    containerId = LauncherProvider.DatabaseHelper.findFolderIdByTitle(db, folderTitle);
                } else {
                    // Any other container, including null or the default value, maps to the
                    // desktop.
                    containerId = (long) LauncherSettings.Favorites.CONTAINER_DESKTOP;
                }
                containerCache.put(container, containerId);
            }
            long newContainerId = containerId;
            // The app is skipped entirely, with no insert, move or count, when the resolved id is
            // not in ContainerIndex.
            if (!ContainerIndex.sInstance.contains(newContainerId)) {
                Log.d("Launcher.NIIController", "updateRomPreintallAppsPositionInDB, preinstallAppData newContainerId don't exist, preinstallAppData=" + preinstallAppData);
                continue;
            }

            // An empty result sends the app to the insert branch. One entry is either an exact
            // component match or a single package row; several entries are package-only matches,
            // and each of them is moved.
            LongSparseArray<Long> existShortcuts = queryExistingShortcuts(db, preinstallAppData);
            if (existShortcuts.size() != 0) {
                // 数据库中已存在这个应用
                for (int i = 0; i < existShortcuts.size(); i++) {
                    long id = existShortcuts.keyAt(i), oldContainerId = existShortcuts.valueAt(i);
                    Log.d("Launcher.NIIController",
                            "updateRomPreintallAppsPositionInDB, preinstallAppData=" + preinstallAppData + ", id=" + id + ", oldContainerId=" + oldContainerId + ", newContainerId=" + newContainerId);
                    // 已存在的数据的数据库位置更新
                    if (oldContainerId != newContainerId) {
                        // 移到文件夹里
                        if (preinstallAppData.isFolderContainer()) {
                            // Rows already in the target container are left untouched. A row moved
                            // into a folder gets only a new container and the folder's next cellX;
                            // its screen and cellY keep their old values.
                            int folderChildCellX = LauncherProvider.DatabaseHelper.getNextFolderCellX(db, newContainerId);
                            ContentValues values = new ContentValues();
                            values.put("container", newContainerId);
                            values.put("cellX", folderChildCellX);
                            FavoritesDbHelper.update(db, "favorites", values, "_id=?", new String[]{String.valueOf(id)});
                        } else {
                            // Both finders take the tracked screen and cell and return {screen,
                            // cellX, cellY}; the alternate cell order setting decides which one
                            // runs.
                            long[] buffer = LauncherUtils2.useAlternateCellOrder() ? CellPositionFinder.findNextCellAlternate(latestInstalledScreenId, latestInstalledCell) : CellPositionFinder.findNextCell(latestInstalledScreenId, latestInstalledCell);
                            long screenId = buffer[0];
                            int cellX = (int) buffer[1];
                            int cellY = (int) buffer[2];

                            ContentValues values = new ContentValues();
                            values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
                            values.put("screen", screenId);
                            values.put("cellX", cellX);
                            values.put("cellY", cellY);
                            int result = FavoritesDbHelper.update(db, "favorites", values, "_id=?", new String[]{String.valueOf(id)});
                            // The cursor advances only when the update changed a row. A screen id
                            // not yet in workspaceScreens is added and becomes the tracked screen;
                            // otherwise the tracked screen stays as it was.
                            if (result > 0) {
                                if (!workspaceScreens.contains(screenId)) {
                                    workspaceScreens.add(screenId);
                                    latestInstalledScreenId = screenId;
                                }
                                latestInstalledCell = new Point(cellX, cellY);
                            }
                        }
                    }
                }
            } else {
                // 原来没有这个应用的图标
                if (preinstallAppData.isFolderContainer()) {
                    ContentValues contentValues = new ContentValues();
                    // Defaults are applied first so that the container and cell values put
                    // afterwards override them.
                    FavoritesDbHelper.initDefaultValues(contentValues);
                    contentValues.put("container", newContainerId);
                    int folderChildCellX = LauncherProvider.DatabaseHelper.getNextFolderCellX(db, newContainerId);
                    contentValues.put("cellX", folderChildCellX);
                    contentValues.put("cellY", 0);
                    Intent intent = HomeIntentFactory.create();
                    long id = FavoritesDbHelper.insertAppShortcut(db, contentValues, MainApplication.getInstance().getPackageManager(),
                            intent, preinstallAppData.componentName.getPackageName(), preinstallAppData.componentName.getClassName());
                    // Only a positive row id counts as an insert, so a failed insert leaves size
                    // unchanged.
                    if (id > 0) {
                        size++;
                    }
                    Log.d("Launcher.NIIController", "insertAppShortcutToFolder, packageName="
                            + preinstallAppData.componentName.getPackageName() + ", newContainerId=" + newContainerId);
                } else {
                    long[] buffer = LauncherUtils2.useAlternateCellOrder() ? CellPositionFinder.findNextCellAlternate(latestInstalledScreenId, latestInstalledCell) : CellPositionFinder.findNextCell(latestInstalledScreenId, latestInstalledCell);
                    long screenId = buffer[0];
                    int cellX = (int) buffer[1];
                    int cellY = (int) buffer[2];

                    ContentValues contentValues = new ContentValues();
                    FavoritesDbHelper.initDefaultValues(contentValues);
                    contentValues.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
                    contentValues.put("screen", screenId);
                    contentValues.put("cellX", cellX);
                    contentValues.put("cellY", cellY);
                    Intent intent = HomeIntentFactory.create();
                    long id = FavoritesDbHelper.insertAppShortcut(db, contentValues, MainApplication.getInstance().getPackageManager(),
                            intent, preinstallAppData.componentName.getPackageName(), preinstallAppData.componentName.getClassName());
                    // After a successful insert, a new screen is recorded and tracked. When the
                    // screen already exists, the tracked screen is kept while the tracked cell
                    // moves to the inserted cell.
                    if (id > 0) {
                        if (!workspaceScreens.contains(screenId)) {
                            workspaceScreens.add(screenId);
                        } else {
                            screenId = latestInstalledScreenId;
                        }
                        latestInstalledScreenId = screenId;
                        latestInstalledCell = new Point(cellX, cellY);
                        size++;
                    }
                    Log.d("Launcher.NIIController", "insertAppShortcutToDesktop, packageName="
                            + preinstallAppData.componentName.getPackageName() + ", newContainerId=" + newContainerId);
                }
            }
        }
        new StringBuilder("updateRomPreintallAppsPositionInDB take ").append(System.currentTimeMillis() - start);
        // Example: with three rows, where one is inserted into a folder, one is inserted on the
        // desktop and one existing row is moved, the method returns 2.
        return size;
    }

    /**
     * 1.新安装的app是否应该显示指示点
     * 2.更新指示点显示状态
     */
    @Override
    public final HashSet<ComponentName> getIndicatorComponents(Collection<FolderInfo> folders,
                                                               HashSet<AppInfo> workspaceShortcutInfo) {
        // Starts from new installs inside both preset folders. The per-app overrides run only when
        // provider rows were loaded; otherwise the folder scan is the whole answer.
        HashSet<String> titles = new HashSet<>();
        titles.add("com.mi.android.globallaunches:string/default_folder_title_recommend");
        titles.add("com.mi.android.globallaunches:string/default_folder_title_game");
        HashSet<ComponentName> components = filterComponents(folders, titles);
        if (!preinstallAppDatas.isEmpty()) {
            updateNewInstalledIndicators(components, workspaceShortcutInfo);
        }
        return components;
    }

    /**
     * Applies the loaded rows in list order to components in place, so for a package listed twice
     * the later row decides. The chain runs synchronously, and an exception ends it and skips the
     * remaining rows.
     */
    @SuppressLint("CheckResult")
    private void updateNewInstalledIndicators(HashSet<ComponentName> components,
                                              HashSet<AppInfo> shortcutInfos) {
        Observable.fromIterable(preinstallAppDatas)
                .filter((Predicate<PreinstallAppData>) preinstallAppData -> preinstallAppData != null)
                .subscribe((Consumer<PreinstallAppData>) preinstallAppData -> applyPreinstallAppData(components, shortcutInfos, preinstallAppData),
                        (Consumer<Throwable>) InternationalIndicatorController::logError);
        for (ComponentName component : components) {
            Log.d("Launcher.NIIController", "updateNewInstalledShortcutInfosFromProvider, need show indicator, pkg="
                    + component.getPackageName());
        }
    }

    private void applyPreinstallAppData(HashSet<ComponentName> components,
                                        HashSet<AppInfo> shortcutInfos,
                                        PreinstallAppData preinstallAppData) {
        // A shown row adds the app's newly installed workspace components, which lets desktop apps
        // get a dot. A hidden row removes them, even if the folder scan added them.
        if (preinstallAppData.showIndicator) {
            components.addAll(getComponentsForApp(preinstallAppData, shortcutInfos));
        } else {
            components.removeAll(getComponentsForApp(preinstallAppData, shortcutInfos));
        }
    }

    /**
     * Collects the components of newly installed shortcuts whose package matches the row, then
     * narrows the set to one when a class matches exactly. Example: new installs p/A and p/B give
     * {p/B} for row class B, and {p/A, p/B} for row class C. With no new install of p, the set is
     * empty.
     */
    private static HashSet<ComponentName> getComponentsForApp(PreinstallAppData preinstallAppData,
                                                              HashSet<AppInfo> shortcutInfos) {
        HashSet<ComponentName> components = new HashSet<>();
        for (ShortcutInfo2 shortcutInfo : shortcutInfos) {
            if (shortcutInfo.isNewInstalled() && TextUtils.equals(shortcutInfo.getPackageName(), preinstallAppData.componentName.getPackageName())) {
                components.add(shortcutInfo.componentName);
            }
        }
        // an exact class match narrows the result to that component only
        for (ComponentName component : components) {
            if (TextUtils.equals(component.getClassName(), preinstallAppData.componentName.getClassName())) {
                // Replacing the set rather than removing from it avoids changing the set being
                // iterated; the break then leaves the loop at once.
                components = new HashSet<>();
                components.add(component);
                break;
            }
        }
        return components;
    }

    private static void logError(Throwable error) {
        error.printStackTrace();
    }

    /**
     * Finds favorites rows for the row's package whose itemType is 0 or 11, or whose itemFlags has
     * its lowest bit set, and maps each _id to its container. If a row's intent contains the
     * encoded short component name, only that row is returned. For example, package
     * com.example.app with class com.example.app.Main is searched as com.example.app/.Main, with
     * the slash left unencoded.
     */
    private static LongSparseArray<Long> queryExistingShortcuts(
            SQLiteDatabase db, PreinstallAppData preinstallAppData) {
        LongSparseArray<Long> existShortcutsMap = new LongSparseArray<>();
        Cursor cursor = null;
        try {
            cursor = db.query("favorites", new String[]{
                            "_id",
                            "container",
                            "intent"},
                    "iconPackage=? AND (itemType IN (0, 11) OR itemFlags&1!= 0)",
                    new String[]{preinstallAppData.componentName.getPackageName()}, null, null, null);
            // A null cursor gives an empty map, and a query error gives a partial one; the caller
            // treats the missing rows as shortcuts that do not exist.
            if (cursor == null) {
                Log.d("Launcher.NIIController", "queryRomPreinstallAppIdsMapFromDB, cursor is null, packageName="
                        + preinstallAppData.componentName.getPackageName());
            }
            while (cursor != null && cursor.moveToNext()) {
                long _id = cursor.getLong(0);
                long container = cursor.getLong(1);
                String intent = cursor.getString(2);
                // a shortcut pointing at the exact component is the only result
                if (intent != null && intent.contains(Uri.encode(preinstallAppData.componentName.flattenToShortString(), "/"))) {
                    // Rows collected before the exact match are discarded, so only the exact
                    // shortcut is moved.
                    existShortcutsMap = new LongSparseArray<>();
                    existShortcutsMap.put(_id, container);
                    break;
                }

                existShortcutsMap.put(_id, container);
            }
        } catch (Exception e) {
            Log.e("Launcher.NIIController", "queryRomPreinstallAppIdsMapFromDB", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existShortcutsMap;
    }

    public static final class InstanceHolder {
        /**
         * Created eagerly when this holder is initialized, which the base holder triggers on
         * international builds.
         */
        private static final InternationalIndicatorController instance = new InternationalIndicatorController();

        public static InternationalIndicatorController getInstance() {
            return instance;
        }
    }
}
