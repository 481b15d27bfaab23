/*
 * Fetches banner cards from the server and reports progress through two callbacks. load starts an
 * RxJava request on an io thread and delivers the result on the main thread. onResponse decrypts
 * the response and parses its JSON into beans. dispatchCards marks the first and last cards, may
 * prepend a one-time header card, and hands the list to the listener before signalling the
 * callback. getPresenter separately maps a card type to a shared renderer.
 */
package com.miui.home.gamebooster.presenter;

import android.app.Application;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.miui.home.gamebooster.analytics.AnalyticsTracker;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardType;
import com.miui.home.gamebooster.bean.CardUpdate;
import com.miui.home.gamebooster.http.ApiClient;
import com.miui.home.gamebooster.http.ResponseParser;
import com.miui.home.gamebooster.http.Result;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.gamebooster.prefs.GameCenterContext;
import com.miui.home.gamebooster.prefs.GameFeedLogger;
import com.miui.launcher.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerPresenter {
    /**
     * Renderer table indexed by card type, built lazily on the first getPresenter call and shared
     * by all instances.
     */
    private static CardUpdate[] presenters;
    private io.reactivex.disposables.Disposable disposable;
    private boolean loading;
    private BannerDataListener listener;
    private boolean requesting;
    private LoadCallback view;

    public interface LoadCallback {
        void onCardsReady();

        void onLoadFailed();

        void onLoadStart();

        void onNoNetwork();
    }

    public BannerPresenter(Application application, BannerDataListener bannerDataListener, LoadCallback loadCallback) {
        GameCenterContext.init(application);
        this.listener = bannerDataListener;
        this.view = loadCallback;
        BannerSettings.init();
    }

    /**
     * Any exception from decrypting, parsing or dispatching lands in the catch and is reported as
     * a failed load, including one thrown by the listener or callback. Beans whose unjson flag is
     * set are dropped before dispatch.
     */
    private void onResponse(Result result) {
        this.requesting = false;
        try {
            String decode = ResponseParser.decrypt(result.getHead().getTime().longValue(), result.getData());
            JSONArray jSONArray = new JSONArray(decode);
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                BannerCardBean bannerCardBean = new BannerCardBean(jSONObject);
                if (!bannerCardBean.unjson) {
                    arrayList.add(bannerCardBean);
                }
            }
            // An empty list is reported as a failure inside dispatchCards, but the load time is
            // still saved and success is still tracked here.
            dispatchCards(arrayList);
            BannerSettings.saveLastLoadTime(System.currentTimeMillis());
            AnalyticsTracker.trackGameResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            GameFeedLogger.logError(e);
            AnalyticsTracker.trackGameResult(false);
            this.view.onLoadFailed();
        }
    }

    private void onError(Throwable th) {
        this.requesting = false;
        AnalyticsTracker.trackGameResult(false);
        this.view.onLoadFailed();
    }

    private void dispatchCards(List<Object> list) {
        if (CollectionUtils.isEmpty(list)) {
            GameFeedLogger.logError("empty data");
            this.view.onLoadFailed();
            return;
        }
        this.loading = true;
        ArrayList arrayList = new ArrayList();
        // The header card is added once, because markHeaderShown records it and later loads skip
        // it. When it is added it takes isFirst, so no banner does.
        if (!BannerSettings.isHeaderShown()) {
            BannerSettings.markHeaderShown();
            BannerCardBean bannerCardBean = new BannerCardBean(0);
            bannerCardBean.isFirst = true;
            arrayList.add(bannerCardBean);
        }
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof BannerCardBean) {
                BannerCardBean banner = (BannerCardBean) item;
                if (!banner.invalidData()) {
                    if (arrayList.size() == 0) {
                        banner.isFirst = true;
                    }
                    // isLast follows the input index, so if the last input item is invalid no card
                    // gets isLast. Example: with three beans, the header already shown and bean 0
                    // invalid, bean 1 gets isFirst and bean 2 gets isLast.
                    if (i == list.size() - 1) {
                        banner.isLast = true;
                    }
                    arrayList.add(banner);
                }
            }
        }
        this.listener.onCardsLoaded(arrayList);
        this.view.onCardsReady();
    }

    public final void load() {
        this.loading = false;
        if (!this.loading && !this.requesting && !LocaleUtils.isSupported(GameCenterContext.getContext())) {
            if (!NetworkUtils.isNetworkAvailable(GameCenterContext.getContext())) {
                new RuntimeException("No network");
                this.view.onNoNetwork();
                return;
            }
            // requesting is set before subscribing, which blocks a second request while this one
            // is in flight. The stream runs on an io thread, and both handlers run on the main
            // thread, where they clear the flag again.
            this.view.onLoadStart();
            this.requesting = true;
            this.disposable = ApiClient.BannerService.getInstance().api.fetchBanners(ResponseParser.buildRequestParams())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).distinctUntilChanged().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((io.reactivex.functions.Consumer<Result>) result -> onResponse(result),
                            (io.reactivex.functions.Consumer<Throwable>) throwable -> onError(throwable));
        }
    }

    public static CardUpdate getPresenter(BannerCardBean bannerCardBean, @CardType.Type int cardType) {
        if (presenters == null) {
            presenters = new CardUpdate[]{new UserGuide(), new HorizontalList(), new VerticalList(), new BigPost(), new SmallPost(), new PureImage(), null , null , new H5OneRowList(), new PureTitle(), new H5TwoRowList(), new H5TorrentList()};
        }
        // Longer H5 game lists switch to the denser multi-row layouts
        if (cardType == 8 && !CollectionUtils.isEmpty(bannerCardBean.getGameList())) {
            // Example: an H5 list card of type 8 with 20 games becomes type 11, with 6 games it
            // becomes type 10, and with 3 games it stays type 8.
            if (bannerCardBean.getGameList().size() >= 17) {
                cardType = 11;
            } else if (bannerCardBean.getGameList().size() >= 5) {
                cardType = 10;
            }
        }
        // Types above the last index are clamped to the final renderer. Types 6 and 7 map to empty
        // slots and return null.
        return presenters[Math.min(cardType, presenters.length - 1)];
    }
}
