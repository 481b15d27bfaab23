/*
 * Fetches the remote settings config in a scheduled job and applies three feature switches to both
 * the stored preferences and the branch search manager. onStartJob builds signed query params,
 * runs the request on an IO thread and handles the reply on the main thread. The job stays running
 * until a wrapping callback calls jobFinished. A parsed result is walked item by item in
 * handleConfigResult, and a request error goes to handleConfigError. Both paths also notify the
 * static callback when one is set.
 */
package com.mi.globallauncher.config;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.text.TextUtils;
import android.util.Log;

import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchSearchManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class CommercialCloudConfigJobService extends JobService {

    /**
     * Optional listener shared by every instance; the per-job callback forwards to it after each
     * fetch and skips it when null.
     */
    private static CloudConfigCallback callback;

    public interface CloudConfigCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * A null result, data or item list skips all updates but still reports success. Items are
     * matched by cid with the null-safe TextUtils.equals, so a null cid matches nothing.
     */
    private static void handleConfigResult(CloudConfigCallback callback, CommercialConfigResult commercialConfigResult) {
        Log.d("CloudConfigJobService", "data = " + (commercialConfigResult != null && commercialConfigResult.getData() != null
                ? commercialConfigResult.getData().getAppId() : null));
        if (commercialConfigResult != null && commercialConfigResult.getData() != null
                && commercialConfigResult.getData().getItems() != null) {
            List<CommercialConfigItem> items = commercialConfigResult.getData().getItems();
            for (CommercialConfigItem item : items) {
                // A matching item sets both flags true only for the exact enable string; any other
                // value, null included, turns them off. For example, switch "enable_branch" gives
                // true, while "disable" or a missing switch gives false. An item with null content
                // leaves both flags unchanged.
                if (TextUtils.equals(item.getCid(), "branch_open") && item.getContent() != null) {
                    CommercialConfigContent commercialConfigContent = item.getContent();
                    if (TextUtils.equals(commercialConfigContent.getGameSwitch(), "enable_branch")) {
                        CommercialPreference.sInstance.setMiuiBranchCloudConfig(true);
                        BranchSearchManager.sInstance.setAllUserBranchEnabled(true);
                    } else {
                        CommercialPreference.sInstance.setMiuiBranchCloudConfig(false);
                        BranchSearchManager.sInstance.setAllUserBranchEnabled(false);
                    }
                    Log.d("CloudConfigJobService", commercialConfigContent.toString());
                }
                BranchSearchManager.sInstance.updateBranchOpen();

                // Same rule for quick search: only "enable_quick_search" enables it.
                if (TextUtils.equals(item.getCid(), "quick_search_open") && item.getContent() != null) {
                    CommercialConfigContent commercialConfigContent = item.getContent();
                    if (TextUtils.equals(commercialConfigContent.getGameSwitch(), "enable_quick_search")) {
                        CommercialPreference.sInstance.setMiuiQuickSearchCloudConfig(true);
                        BranchSearchManager.sInstance.setQuickSearchRemoteConfigEnabled(true);
                    } else {
                        CommercialPreference.sInstance.setMiuiQuickSearchCloudConfig(false);
                        BranchSearchManager.sInstance.setQuickSearchRemoteConfigEnabled(false);
                    }
                    Log.d("CloudConfigJobService", commercialConfigContent.toString());
                }
                BranchSearchManager.sInstance.updateQuickSearchOpen();

                // Same rule again: only "enable_new_feature" turns the new-feature flag on.
                if (TextUtils.equals(item.getCid(), "show_new_feature") && item.getContent() != null) {
                    CommercialConfigContent commercialConfigContent = item.getContent();
                    if (TextUtils.equals(commercialConfigContent.getGameSwitch(), "enable_new_feature")) {
                        CommercialPreference.sInstance.setMiuiShowNewFeatureCloudConfig(true);
                        BranchSearchManager.sInstance.setShowNewFeatureRemoteConfigEnabled(true);
                    } else {
                        CommercialPreference.sInstance.setMiuiShowNewFeatureCloudConfig(false);
                        BranchSearchManager.sInstance.setShowNewFeatureRemoteConfigEnabled(false);
                    }
                    Log.d("CloudConfigJobService", commercialConfigContent.toString());
                }
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Prints the error and reports failure, which makes the job ask the scheduler for a retry.
     */
    private static void handleConfigError(CloudConfigCallback callback, Throwable error) {
        error.printStackTrace();
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Returning true tells the scheduler the work continues asynchronously, so the job is held
     * until jobFinished is called from the callback below.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d("CloudConfigJobService", "get cloud config");
        // Wraps the static callback and ends the job: success finishes with no reschedule, and
        // failure finishes asking for one.
        CloudConfigCallback delayCallback = new CloudConfigCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
                CommercialCloudConfigJobService.this.jobFinished(params, false);
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
                // ask the scheduler to retry the job
                CommercialCloudConfigJobService.this.jobFinished(params, true);
            }
        };
        // Params are rebuilt on each run, so the timestamp and signature are fresh every time.
        Map<String, String> configHashMap = RequestSigner.buildParams();
        // subscribeOn runs the network call on the IO scheduler, and observeOn delivers the result
        // or error to the main thread, where the handlers update preferences.
        ConfigApi.SingletonHolder.INSTANCE
                .api
                .fetchConfig(configHashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<CommercialConfigResult>) commercialConfigResult -> CommercialCloudConfigJobService.handleConfigResult(delayCallback, commercialConfigResult),
                        (Consumer<Throwable>) error -> CommercialCloudConfigJobService.handleConfigError(delayCallback, error));

        return true;
    }

    /**
     * Returning false means a job stopped by the system is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
