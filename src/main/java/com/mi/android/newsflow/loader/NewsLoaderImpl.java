/*
 * Fetches news lists through the shared NewsApi and delivers them on the main thread. Each request
 * carries signed RequestParams built from package info, stored preferences and a persisted UUID.
 * The response is mapped by NewsResponseMapper and reported to the caller's callback. Starting a
 * load disposes of any request still running, so a stale response never reaches a callback.
 * Successful loads record the last item time in NewsPrefs, and later requests send that time as
 * "doctime".
 */
package com.mi.android.newsflow.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.newsflow.api.ApiClient;
import com.mi.android.newsflow.api.CryptoUtils;
import com.mi.android.newsflow.api.NewsApi;
import com.mi.android.newsflow.api.NewsResponseMapper;
import com.mi.android.newsflow.api.RequestParams;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.exceptions.ServerError;
import com.mi.android.newsflow.util.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;

public final class NewsLoaderImpl implements NewsLoader {
    /**
     * The subscription for the latest load, replaced on every refresh or loadNewer.
     */
    private Disposable disposable;
    private Context context;
    /**
     * Sent as the "count" parameter, not "action": 8 by default and 1 after setSlideMode.
     */
    private int action;
    private NewsResponseMapper mapper;
    private NewsApi newsApi;
    private PackageInfo packageInfo;
    private int clientType;

    public NewsLoaderImpl(Context context) {
        this.context = context;
        this.action = 8;
        this.mapper = new NewsResponseMapper();
        this.newsApi = ApiClient.Holder.getInstance().newsApi;
        try {
            // Supplies the version code, version name and package name for every request.
            this.packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // clientType stays 0 unless SystemUtil.isMiuiSystem() returns false, in which case 1 is
        // sent.
        if (!SystemUtil.isMiuiSystem()) {
            this.clientType = 1;
        }
    }

    /**
     * The argument becomes "pull" for 0 and "slide" otherwise. traceId is a fresh 32-character hex
     * string for each request, and doctime is the last stored news time. All of these, including
     * the current timestamp, are set before build(), so the signature covers them.
     */
    private RequestParams buildRequest(int action) {
        return new RequestParams.Builder().setVersionCode(this.packageInfo.versionCode).setVersionName(this.packageInfo.versionName).setPackageName(this.packageInfo.packageName).setChannel("news_recommend").setRandom("IN").setServerCode("100").setLanguage(NewsPrefs.getLanguage()).setAction(action).setClientType(this.clientType).setCount(this.action).disableFirstFresh().setTraceId(CryptoUtils.randomString("0123456789ABCDEF")).setDocTime(NewsPrefs.getLong2("nf_last_news_time_stamp")).setTimestamp(System.currentTimeMillis()).setUuid(getOrCreateUuid()).build();
    }

    private void disposeRequest() {
        if (disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
    }

    /**
     * Generated once and saved to NewsPrefs, so every later request sends the same uuid until that
     * preference is cleared.
     */
    private static String getOrCreateUuid() {
        String saved = NewsPrefs.getString2("nf_news_uuid", "");
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String uuid = UUID.randomUUID().toString();
        NewsPrefs.putString("nf_news_uuid", uuid);
        return uuid;
    }

    @Override // com.mi.android.newsflow.loader.NewsLoader
    public final void setSlideMode() {
        // Affects only requests built after this call.
        this.action = 1;
    }

    @Override // com.mi.android.newsflow.loader.NewsLoader
    public final void loadNewer(final LoadMoreCallback loadMoreCallback) {
        disposeRequest();
        // The network call and the mapping run on the computation scheduler; both consumers run on
        // the main thread.
        this.disposable = this.newsApi.fetchDocList(buildRequest(1).params).map(this.mapper).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<NewsFlowItem>>() {
            @Override // io.reactivex.functions.Consumer
            public final void accept(List<NewsFlowItem> list) {
                // A null or empty list stores the current time. Otherwise the last item's
                // timestamp is stored: items timestamped 500 then 400 store 400.
                NewsPrefs.putLong("nf_last_news_time_stamp", (list == null || list.size() <= 0) ? System.currentTimeMillis() : list.get(list.size() - 1).timestamp);
                NewsPrefs.putLong("nf_last_request_time", System.currentTimeMillis());
                loadMoreCallback.onSuccess2(list);
            }
        }, new Consumer<Throwable>() {
            @Override // io.reactivex.functions.Consumer
            public final void accept(Throwable error) {
                // Offline failures are wrapped by NetworkError.create; with a network available,
                // the original error is passed through unchanged.
                if (!NetworkUtil.isNetworkAvailable()) {
                    loadMoreCallback.onError2(NetworkError.create(error));
                } else {
                    loadMoreCallback.onError2(error);
                }
            }
        });
    }

    @Override // com.mi.android.newsflow.loader.NewsLoader
    public final void refresh(final RefreshCallback refreshCallback) {
        disposeRequest();
        this.disposable = this.newsApi.fetchDocList(buildRequest(0).params).map(this.mapper).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<NewsFlowItem>>() {
            @Override // io.reactivex.functions.Consumer
            public final void accept(List<NewsFlowItem> list) {
                // Set on every successful response, before the empty check below, so it is set
                // even for an empty list.
                NewsPrefs.putBoolean("nf_has_more_news", true);
                NewsPrefs.putLong("nf_last_news_time_stamp", (list == null || list.size() <= 0) ? System.currentTimeMillis() : list.get(list.size() - 1).timestamp);
                NewsPrefs.putLong("nf_last_request_time", System.currentTimeMillis());
                // The stored times above are already updated for an empty list. Throwing here
                // makes RxJava dispose the stream and pass the ServerError to the error consumer,
                // so refreshCallback.onError runs instead of onSuccess.
                if (list == null || list.isEmpty()) {
                    throw new ServerError("news data is empty");
                }
                refreshCallback.onSuccess(list);
            }
        }, new Consumer<Throwable>() {
            @Override // io.reactivex.functions.Consumer
            public final void accept(Throwable error) {
                // Same wrapping as in loadNewer: NetworkError only when no network is available.
                if (!NetworkUtil.isNetworkAvailable()) {
                    refreshCallback.onError(NetworkError.create(error));
                } else {
                    refreshCallback.onError(error);
                }
            }
        });
    }
}
