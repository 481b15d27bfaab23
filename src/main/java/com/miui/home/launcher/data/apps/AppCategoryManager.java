/*
 * Holds the single AppCategoryModel for the process as an enum singleton and hands it to the rest
 * of the launcher. The constructor builds the model on the database executor's scheduler, caches
 * its category-to-resource map, and starts the asynchronous default-data migration.
 */
package com.miui.home.launcher.data.apps;

import android.content.Context;
import android.util.SparseIntArray;

import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.category.AppCategoryModel;
import com.miui.home.launcher.allapps.category.DefaultCategoryRepository;
import com.miui.home.launcher.concurrent.ThreadPoolManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public enum AppCategoryManager {
    sInstance;

    public static final int APP_CATEGORY_DEFAULT = 0;

    private AppCategoryModel mCategoryModel;
    private SparseIntArray mAppCategoryResourceList;

    AppCategoryManager() {
        MainApplication context = MainApplication.getInstance();
        mCategoryModel = new DefaultAppCategoryModel(context,
                new DefaultCategoryRepository(context), Schedulers.from(ThreadPoolManager.sInstance.getDbExecutor()));
        // getCategoryResourceList returns a copy, so this cached map stays as it was at
        // construction even if the model's own map changes.
        mAppCategoryResourceList = mCategoryModel.getCategoryResourceList();

        mCategoryModel.migrateDataIfNeeded();
    }

    public final Observable<Integer> getAppCategoryId(Context context, String... packageName) {
        // Only the package names are forwarded. The Observable resolves to a string resource id on
        // the model's scheduler.
        return mCategoryModel.getAppCategoryId(packageName);
    }

    public final SparseIntArray getAppCategoryResourceList() {
        return mAppCategoryResourceList;
    }

    public final AppCategoryModel getCategoryModel() {
        return mCategoryModel;
    }

    public final void notifyCloudConfigChanged() {
        mCategoryModel.notifyCategoryChanged();
    }
}
