/*
 * Runs as a scheduled job that fetches remote settings with a signed query, applies the game page
 * and search recommend switches to preferences, and then reports the job finished. The request
 * runs on an io thread and the result is handled on the main thread, where the callback maps
 * success to a finished job and any error to a request for rescheduling.
 */
package com.miui.home.gamebooster.config;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.mi.globallauncher.CommercialPreference;
import com.miui.home.gamebooster.http.ApiClient;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class CloudConfigJobService extends JobService {

    /**
     * Last time value read from a game_page_switch item; static, so it outlives a service instance
     * and keeps its old value when a response omits time.
     */
    private static int cacheTime =0;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextUtils.wrap(base));
    }


    @Override
    public boolean onStartJob(final JobParameters params) {
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                jobFinished(params, false);
            }

            @Override
            public void onError() {
                jobFinished(params, true);
            }
        };
        ApiClient.BannerService.getInstance()
                .configApi
                .fetchConfig(RequestSigner.buildParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> handleResult(callback, result), throwable -> handleError(callback, throwable));
        // Returning true tells the system the work continues asynchronously; the job stays open
        // until one of the callback paths calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job it stops early.
        return false;
    }


    private static void handleResult(Callback callback, ConfigResult result) {
            new StringBuilder().append("data = ").append(result != null && result.getData() != null ? result.getData().getAppId() : null);
            if (result != null) {
                if (result.getData() != null) {
                    List<ConfigItem> lists = result.getData().getItems();
                    if (lists == null) {
                        // A missing list is treated as empty, so the loop runs zero times and
                        // success is still reported.
                        lists = Collections.emptyList();
                    }
                    for (ConfigItem item:lists) {
                        if(TextUtils.equals(item.getCid(), "game_page_switch")){
                            ConfigItemContent content=item.getContent();
                            // Any switch value other than enable_game_page, including null, turns
                            // the remote game flow config off.
                            if(TextUtils.equals(content.getGameSwitch(),"enable_game_page")){
                                DefaultPrefManager.sInstance.enableGameFlowRemoteConfig(true);

                            }else {
                                DefaultPrefManager.sInstance.enableGameFlowRemoteConfig(false);

                            }
                            if (content.getTime() != null) {
                                cacheTime =content.getTime();
                            }
                        }

                        if(TextUtils.equals(item.getCid(),"search_page_recommend_switch")){
                            if(TextUtils.equals(item.getContent().getGameSwitch(),"enable_search_page_recommend")){
                                // Even when the server enables it, the stored value is true only
                                // if the launcher does not report search recommend as restricted;
                                // enabled plus restricted stores false.
                                CommercialPreference.sInstance.enableSearchMaskRecommendConfig(!LauncherUtils2.isSearchRecommendRestricted());
                            }else {
                                CommercialPreference.sInstance.enableSearchMaskRecommendConfig(false);
                            }
                        }
                    }
                }
            }
            // Success is reported for a null result or null data too, so the job finishes without
            // a retry.
            if (callback != null) {
                callback.onSuccess();
            }
        }


    private  static void handleError(Callback callback, Throwable throwable) {
        throwable.printStackTrace();
        if (callback != null) {
            // Errors finish the job with reschedule set to true, so the system retries it later
            // under its backoff policy.
            callback.onError();
        }
    }

    interface Callback {
        void onSuccess();

        void onError();
    }
}
