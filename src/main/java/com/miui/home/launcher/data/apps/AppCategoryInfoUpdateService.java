/*
 * Runs a weekly background refresh of app category data from the server as a JobScheduler job.
 * scheduleUpdateJob and cancelUpdateJob share job id 2. onStartJob decides whether a refresh is
 * due, records installed package names in a field, and starts an asynchronous fetch. The fetch
 * result or error then arrives in onUpdateResult or onUpdateError on the database executor. Every
 * path that reaches the model ends with jobFinished, which asks for a reschedule only on error.
 */
package com.miui.home.launcher.data.apps;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.allapps.category.AppCategoryModel;
import com.miui.home.launcher.concurrent.ThreadPoolManager;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.category2.AppCategoryApi;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryInfoUpdateService extends JobService {

    private List<String> installedPackages = new ArrayList<>();
    private AppCategoryModel categoryModel;

    /**
     * Schedules only when the component lookup succeeds and the service is enabled. A thrown
     * lookup leaves serviceInfo null, so nothing is scheduled.
     */
    public static void scheduleUpdateJob(JobScheduler scheduler) {
        ComponentName jobService = new ComponentName(MainApplication.getInstance(), AppCategoryInfoUpdateService.class);
        ServiceInfo serviceInfo = null;
        try {
            serviceInfo = MainApplication.getInstance().getPackageManager().getServiceInfo(jobService, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serviceInfo != null && serviceInfo.isEnabled()) {
            // The period 604800000 ms is 7 × 24 × 3600 × 1000, one week. The id 2 is the same one
            // cancelUpdateJob cancels.
            JobInfo.Builder builder = new JobInfo.Builder(2, jobService).setPeriodic(604800000);
            builder.setRequiredNetworkType(1);
            scheduler.schedule(builder.build());
        }
    }

    public static void cancelUpdateJob(JobScheduler scheduler) {
        scheduler.cancel(2);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextUtils.wrap(base));
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (MainApplication.getInstance() == null) {
            Log.w("AppCategoryInfoUpdate", "onStartJob , something is error!");
            return false;
        }
        categoryModel = AppCategoryManager.sInstance.getCategoryModel();
        long lastUpdate = DefaultPrefManager.sInstance.getAppCategoryUpdateTime();
        boolean appCategoryEnabled = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        // A refresh is skipped when category mode is off, when custom categories are in use, or
        // when the last update lies in the past and less than a week ago. For example, an update 3
        // days ago skips and one 8 days ago runs. A stored time later than now fails
        // isLastUpdateValid, so that case runs too.
        boolean isLastUpdateValid = System.currentTimeMillis() > lastUpdate;
        boolean isUpdateTimeValid = System.currentTimeMillis() - lastUpdate < 604800000L;
        if (!appCategoryEnabled || (isLastUpdateValid && isUpdateTimeValid) || categoryModel.isCustomCategoryEnabled()) {
            jobFinished(params, false);
            return true;
        }
        PackageManager pm = getPackageManager();
        // Installed names are kept in a field so that onUpdateResult can pass them to
        // updateCloudCategories, which keeps old package rows for packages still installed.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            installedPackages.add(packageInfo.packageName);
        }
        AppCategoryApi client = new AppCategoryApi(getApplicationContext());
        client.fetchAppCategoryUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ThreadPoolManager.sInstance.getDbExecutor()))
                .subscribe((Consumer<List<AppCategoryUpdateInfo>>) updates -> onUpdateResult(params, updates),
                        (Consumer<Throwable>) throwable -> onUpdateError(params, throwable));
        return true;
    }

    private void onUpdateError(JobParameters params, Throwable throwable) {
        Log.e("AppCategoryInfoUpdate", throwable.toString());
        // Passing true asks JobScheduler to retry the job later.
        jobFinished(params, true);
    }

    private void onUpdateResult(JobParameters params, List<AppCategoryUpdateInfo> updates) {
        if (updates != null && updates.size() > 0) {
            categoryModel.updateCloudCategories(updates, installedPackages);
        }
        // The timestamp is stored even when the server returned nothing, so any run within the
        // next week is skipped.
        DefaultPrefManager.sInstance.setAppCategoryUpdateTime(System.currentTimeMillis());
        Launcher launcher = LauncherCore.getInstance(getApplicationContext()).launcher;
        if (launcher != null) {
            launcher.refreshAppCategories();
        }
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
