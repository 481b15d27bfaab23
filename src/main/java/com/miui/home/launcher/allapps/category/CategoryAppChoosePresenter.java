/*
 * Loads all visible apps and splits them into those whose component is among the given keys and
 * the rest, then hands both lists to the attached view.
 */
package com.miui.home.launcher.allapps.category;

import android.util.Log;
import android.util.SparseArray;

import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAppChoosePresenter extends BaseCategoryPresenter<AppSelectionCallback> {
    private final String tag = "AddCategoryAppsPresenter";
    private AppListSource appListSource;

    public CategoryAppChoosePresenter(AppListSource source) {
        appListSource = source;
    }

    private void logError(Throwable throwable) {
        Log.i(tag, " all app error:" + throwable.getMessage());
    }

    private void onAppsLoaded(List<ComponentKey> keys, List<? extends ShortcutInfo2> apps) {
        List<ShortcutInfo2> selectedApps = new ArrayList<>();
        List<ShortcutInfo2> unSelectedApps = new ArrayList<>();
        SparseArray<ShortcutInfo2> sparseArray = new SparseArray<>();
        Log.i(tag, " all app loaded:" + apps.size());
        for (ShortcutInfo2 info : apps) {
            ComponentKey componentKey = new ComponentKey();
            componentKey.updateFromAppInfo(info);
            // Selected apps are stored under their index in keys, so they come out in key order.
            // Example: keys [B, A] and apps [A, B, C] give selected [B, A] and unselected [C]. Two
            // apps with the same key keep only the later one.
            int idx = AppCategoryUtils.indexOfKey(keys, componentKey);
            if (idx != -1) {
                sparseArray.put(idx, info);
            } else {
                unSelectedApps.add(info);
            }
        }
        int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            selectedApps.add(sparseArray.valueAt(i));
        }
        view.updateSelectedApps(selectedApps, unSelectedApps);
    }

    @Override
    public final void detachView() {
        super.detachView();
    }

    public final void loadSelectedApps(List<ComponentKey> keys) {
        Log.i(tag, " all app loading begin--");
        // No scheduler is set here, so results arrive on whatever thread the source emits on, and
        // the view must be attached by then.
        appListSource.loadApps()
                .subscribe(apps -> onAppsLoaded(keys, apps),
                        throwable -> logError(throwable));
    }
}
