/*
 * Fixed-configuration controller for non-international builds. initialize ignores its argument,
 * sets a constant color and turns folder indicators off. updateInstallPositions leaves the
 * database alone and reports zero inserts. Indicator components come only from newly installed
 * items inside the recommend folder, and the workspace app set is ignored.
 */
package com.miui.home.launcher.indicator.domestic;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.indicator.NewInstallIndicatorController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class DomesticIndicatorController extends NewInstallIndicatorController {

    private DomesticIndicatorController() {}

    @Override
    public final void initialize(boolean isNeedLoadDefaultWorkspace) {
        setIndicatorColor(-13257474);
        setFolderShowIndicator(false);
    }

    @Override
    public final int updateInstallPositions(SQLiteDatabase db, ArrayList<Long> workspaceScreens) {
        return 0;
    }

    @Override
    public final HashSet<ComponentName> getIndicatorComponents(Collection<FolderInfo> folders,
                                                               HashSet<AppInfo> workspaceShortcutInfo) {
        HashSet<String> titles = new HashSet<>();
        titles.add("com.mi.android.globallaunches:string/default_folder_title_recommend");
        return filterComponents(folders, titles);
    }

    public static final class InstanceHolder {
        /**
         * Created eagerly when this holder is initialized, which the base holder triggers on
         * domestic builds; the private constructor keeps this the only instance.
         */
        private static final DomesticIndicatorController instance = new DomesticIndicatorController();

        public static DomesticIndicatorController getInstance() {
            return instance;
        }
    }
}
