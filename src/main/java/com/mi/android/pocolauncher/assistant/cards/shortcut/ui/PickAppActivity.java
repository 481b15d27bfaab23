/*
 * Shows every launcher activity in a list so the user can pick one app, and returns the choice to
 * the caller as a ShortcutItem. onCreate starts loadApps on a computation thread, which queries
 * the PackageManager, drops activities the ShortcutsProvider reports as hidden or filtered, sorts
 * by label and emits the list; showApps then fills the adapter on the main thread. A tap calls
 * returnSelectedApp, which puts the item under "key_selected_app", sets RESULT_OK and finishes.
 * onDestroy releases the adapter's icon work and cache and disposes the pending load.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActionBarActivity;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.AppIconAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickAppActivity extends BaseActionBarActivity {
    private Disposable loadDisposable;
    private AppIconAdapter appAdapter;
    /**
     * Provider of hidden and filtered apps, read by loadApps on the background thread; when it is
     * null, no activity is removed from the list.
     */
    private ShortcutsProvider dataChangeListener;
    private ProgressBar progressBar;

    @Override
    public final int getContentLayoutId() {
        return R.layout.ms_activity_pick_app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(R.string.ms_shortcut_app_select_title);
        actionBar.setOnBackPressListener(this::onBackClick);
        RecyclerView shortcutRecyclerview = findViewById(R.id.all_app_recycle_view);
        shortcutRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progress_bar);

        appAdapter = new AppIconAdapter(this, this::returnSelectedApp);
        shortcutRecyclerview.setAdapter(appAdapter);

        // load the launcher apps in the background and show them on the main thread
        dataChangeListener = AssistHolderController.getInstance().getCallback();
        // Errors from the load reach only printError, so the progress bar stays visible if loading
        // fails.
        loadDisposable = Observable.create((ObservableOnSubscribe<List>) emitter -> loadApps(PickAppActivity.this, emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) this::showApps, (Consumer<Throwable>) PickAppActivity::printError);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's icon loads and cached icons together with the activity; disposing
        // the load afterwards stops showApps from running on a destroyed screen.
        appAdapter.disposables.clear();
        appAdapter.iconCache.cache.evictAll();
        dataChangeListener = null;
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    private void returnSelectedApp(ResolveInfo resolveInfo) {
        ShortcutItem shortcutItem = new ShortcutItem();
        String packageName = resolveInfo.activityInfo.packageName;
        // The class name is the chosen activity, not the application, so the shortcut targets that
        // exact entry point; appName may be null when the package can no longer be found.
        shortcutItem.setClassName(resolveInfo.activityInfo.name);
        shortcutItem.setPackageName(packageName);
        shortcutItem.setAppName(getAppLabel(this, packageName));
        shortcutItem.setType(ShortcutItem.TYPE_APP);

        Intent intent = new Intent();
        intent.putExtra("key_selected_app", shortcutItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private static void printError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void showApps(List apps) {
        progressBar.setVisibility(View.GONE);
        appAdapter.items = apps;
        appAdapter.notifyDataSetChanged();
    }

    private void loadApps(Context context, ObservableEmitter emitter) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // queryIntentActivities returns one ResolveInfo per launcher activity, so an app with two
        // launcher entries appears twice.
        List apps = packageManager.queryIntentActivities(mainIntent, 0);
        if (dataChangeListener != null) {
            List<ComponentName> hiddenApps = dataChangeListener.getHiddenApps(); //获取隐藏的app
            List<ComponentName> filterApps = dataChangeListener.getFilterApps();
            List<ComponentName> disableApps = new ArrayList<>();
            disableApps.addAll(hiddenApps);
            disableApps.addAll(filterApps);

            List<ResolveInfo> disableAppInfoList = new ArrayList<>();
            for (Object info : apps) {
                for (ComponentName component : disableApps) {
                    ActivityInfo activityInfo = ((ResolveInfo)info).activityInfo;
                    String packageName = activityInfo.applicationInfo.packageName;
                    String className = activityInfo.name;
                    // An entry is dropped only when both package and class are non-empty and equal
                    // the activity's, so a ComponentName with an empty class name hides nothing.
                    boolean shouldHide = !TextUtils.isEmpty(component.getPackageName())
                            && !TextUtils.isEmpty(component.getClassName())

                            && component.getPackageName().equals(packageName)
                            && component.getClassName().equals(className);

                    if (shouldHide) {
                        disableAppInfoList.add((ResolveInfo) info);
                    }
                }
            }

            // Removal happens after the scan because deleting from apps while iterating it would
            // throw ConcurrentModificationException.
            apps.removeAll(disableAppInfoList);
        }

        // Collections.sort is stable, so apps whose labels share a first letter keep their
        // PackageManager order.
        Collections.sort(apps, new AppComparator(context));
        emitter.onNext(apps);
        emitter.onComplete();
    }

    /**
     * Returns the application label for a package, or null when it is not installed; the
     * comparator treats null like an empty label.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String name = info.loadLabel(manager).toString();
            return name;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Orders apps by the lowercased first character of their label, with empty or missing labels
     * first. Example: "camera" against "Browser" gives 'c' - 'b' = 1, so Browser sorts first;
     * "Clock" against "camera" gives 0. Each comparison looks up both labels through the
     * PackageManager.
     */
    static final class AppComparator implements Comparator {

        Context context;
        AppComparator(Context context) {
            this.context = context;
        }

        @Override
        public final int compare(Object o, Object o2) {
            String name1 = PickAppActivity.getAppLabel(context, ((ResolveInfo)o).activityInfo.packageName);
            String name2 = PickAppActivity.getAppLabel(context, ((ResolveInfo)o2).activityInfo.packageName);
            if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
                // With only the first label empty, -1 + 0 = -1 puts it first; with only the second
                // empty, 0 + 1 = 1; with both empty, -1 + 1 = 0.
                return (TextUtils.isEmpty(name1) ? -1 : 0) + (TextUtils.isEmpty(name2) ? 1 : 0);
            }
            return name1.toLowerCase().charAt(0) - name2.toLowerCase().charAt(0);
        }
    }
}
