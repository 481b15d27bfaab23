/*
 * Decides which newly installed apps get an indicator dot and picks one concrete controller for
 * the build. InstanceHolder resolves to the international or the domestic singleton when it is
 * first initialized, so callers share one instance. Subclasses set the public color and folder
 * flag in initialize through the logging setters. The static filterComponents helper scans
 * workspace folders whose display title is in a given set and collects the components of their
 * newly installed items, and both subclasses build getIndicatorComponents on it.
 */
package com.miui.home.launcher.indicator;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.indicator.domestic.DomesticIndicatorController;
import com.miui.home.launcher.indicator.international.InternationalIndicatorController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public abstract class NewInstallIndicatorController {
    /**
     * 新安装app的指示点颜色
     */
    public int indicatorColor = -13257474;
    /**
     * 被文件夹打包的新安装app是否可以展示指示点
     * 国内rom关闭，国际rom可配置
     */
    public boolean canFolderShowIndicator = false;

    protected NewInstallIndicatorController() {}

    public abstract void initialize(boolean isNeedLoadDefaultWorkspace);

    /**
     * 更新所有的系统预装的应用在数据库中的位置
     *
     * @param db               数据库
     * @param workspaceScreens 所有屏幕id，用于新增shortcut时给图标指定安装的屏幕
     * @return 新插入的图标数量
     */
    public abstract int updateInstallPositions(SQLiteDatabase db, ArrayList<Long> workspaceScreens);

    /**
     * @param folders               Workspace上的所有Folder
     * @param workspaceShortcutInfo Workspace上的app
     * @return 需要显示指示点的app的Component
     */
    public abstract HashSet<ComponentName> getIndicatorComponents(Collection<FolderInfo> folders,
                                                                  HashSet<AppInfo> workspaceShortcutInfo);

    public static final class InstanceHolder {
        /**
         * The build check runs once, when this holder class is first initialized by getInstance,
         * so the choice holds for the life of the process; the chosen subclass holder creates its
         * own instance at the same time.
         */
        private static final NewInstallIndicatorController instance = SystemUtil.isInternationalBuild() ?
                InternationalIndicatorController.InstanceHolder.getInstance() :
                DomesticIndicatorController.InstanceHolder.getInstance();

        public static NewInstallIndicatorController getInstance() {
            return instance;
        }
    }

    /**
     * Final, so every subclass change to the public field goes through this log line; the color is
     * logged in hex.
     */
    protected final void setIndicatorColor(int color) {
        Log.d("Launcher.NIIController", "current indicatorColor = " + Integer.toHexString(color));
        indicatorColor = color;
    }

    protected final void setFolderShowIndicator(boolean canFolderShowIndicator) {
        Log.d("Launcher.NIIController", "current canFolderShowIndicator = " + canFolderShowIndicator);
        this.canFolderShowIndicator = canFolderShowIndicator;
    }

    /**
     * Collects the new installed apps inside the preset folders with the given titles.
     * @param folders Workspace folders.
     * @param folderTitles Titles of preset folders for which an indicator should be displayed.
     * @return Components of the target apps.
     */
    @SuppressLint("CheckResult")
    protected static HashSet<ComponentName> filterComponents(Collection<FolderInfo> folders,
                                                             HashSet<String> folderTitles) {
        // Filled in place by addComponent. A null folderTitles or no matching folder leaves it
        // empty, and the same component found in several folders is stored once.
        HashSet<ComponentName> components = new HashSet<>();
        // No scheduler is applied, so the chain runs synchronously on the calling thread and
        // components is complete before the return. An error goes to logError, ends the stream and
        // keeps whatever was collected so far.
        Observable.fromIterable(folders)
                .filter((Predicate<FolderInfo>) folderFilteredByTitle -> folderTitles != null
                        && folderTitles.contains(folderFilteredByTitle.getDisplayTitle((Context) null)))
                .flatMap((Function) ((Function<FolderInfo, ObservableSource>) NewInstallIndicatorController::observeItems))
                .filter((Predicate<ShortcutInfo2>) shortcutsFilteredByTitle -> shortcutsFilteredByTitle != null
                        && shortcutsFilteredByTitle.isNewInstalled())
                .subscribe((Consumer<ShortcutInfo2>) component -> addComponent(components, component),
                        (Consumer<Throwable>) NewInstallIndicatorController::logError);
        return components;
    }

    /**
     * Turns one folder into a stream of its items so flatMap emits every item of each matching
     * folder; null items are dropped by the filter that follows.
     */
    private static ObservableSource observeItems(FolderInfo itemsOfFolder) {
        return Observable.fromIterable(itemsOfFolder.items);
    }

    private static void addComponent(HashSet<ComponentName> components, ShortcutInfo2 component) {
        components.add(component.componentName);
    }

    private static void logError(Throwable error) {
        error.printStackTrace();
    }
}
