/*
 * Keeps the recommended games and icon ads shown in the search mask view, and turns game taps from
 * that view into links. refresh() checks whether a request is due and, if so, starts two requests
 * at once: icon ads through the advertise manager and a recommended-games list through the API
 * client on RxJava. The ad callback clears the in-flight flag and stores the ads. The game
 * response is decrypted, filtered and pushed to the mask view. Both paths move the three-hour
 * expiry forward, which later refresh() calls compare against.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.advertise.AdvertiseManager;
import com.mi.globallauncher.advertise.gamelist.GameListInfo;
import com.mi.globallauncher.advertise.gamelist.NativeAdHolder;
import com.mi.globallauncher.advertise.gamelist.RecommendGame;
import com.mi.globallauncher.search.SearchResultMaskView;
import com.miui.home.R;
import com.miui.home.gamebooster.http.ApiClient;
import com.miui.home.gamebooster.http.ResponseParser;
import com.miui.home.gamebooster.http.Result;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.gamebooster.prefs.GameCenterContext;
import com.miui.home.launcher.MainApplication;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchRecommendManager {

    protected Context context;

    /**
     * Starts empty, so exposeAds() records nothing until a non-empty ad list has arrived.
     */
    private List<NativeAdHolder> adList = new ArrayList();
    private List<RecommendGame> gameList = new ArrayList();
    /**
     * Epoch millis after which the cache counts as stale; its initial 0 makes the first check
     * expired.
     */
    private long recommendExpireTime;
    /**
     * Set when requests start and cleared only in onAdListReceived, never by the game response.
     */
    private boolean requesting;

    private SearchResultMaskView maskView = null;

    /**
     * refresh() runs at the end, so requests can start as soon as the manager exists, once the
     * click listener is wired.
     */
    public SearchRecommendManager(SearchResultMaskView maskView) {
        this.context = MainApplication.getLauncher();

        GameCenterContext.init(MainApplication.getInstance());
        this.maskView = maskView;
        this.maskView.setGameClickListener(
                (gameId, gameName, gameIndex)
                        -> SearchRecommendManager.this.onGameClick(gameId, gameName, gameIndex));
        refresh();
    }

    /**
     * An empty gameId is ignored; otherwise gameId is the link target, and an empty second
     * argument falls back to the game_center string.
     */
    private void onGameClick(String gameId, String packageName, int gameIndex) {
        if (!TextUtils.isEmpty(gameId)) {
            if (BannerSettings.isInternalLink(gameId)) {
                BannerSettings.openInternalLink(this.context, gameId);
            } else {

                BannerSettings.openWebLink(this.context, gameId,
                        TextUtils.isEmpty(packageName) ?
                                this.context.getString(R.string.game_center) : packageName);
            }
        }
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * The decrypted payload is a JSON array: only element 0 is read, and its gameList field is
     * itself parsed as a JSON array of games.
     */
    private void handleGameResponse(Result result) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String decrypted = ResponseParser.decrypt(result.getHead().getTime(), result.getData());
        JSONArray dataArray = new JSONArray(decrypted);
        GameListInfo gameListInfo = new GameListInfo(dataArray.getJSONObject(0));
        JSONArray gameListArray = new JSONArray(gameListInfo.gameList);

        List<RecommendGame> newList = new ArrayList<>();
        for (int i = 0; i < gameListArray.length(); i++) {
            JSONObject gameObj = gameListArray.getJSONObject(i);
            RecommendGame game = new RecommendGame(gameObj);
            if (!game.hidden) {
                newList.add(game);
            }
        }
        // The list is replaced as a whole rather than merged, and games with hidden set are left
        // out.
        this.gameList = newList;

        this.maskView.setRecommendGameList(gameList);

        // cache for three hours
        recommendExpireTime = System.currentTimeMillis() + 3 * 60 * 60 * 1000;
    }

    private boolean shouldRequestRecommend() {
        // A request is due only when recommendations are enabled, none is in flight, and the cache
        // is expired or holds no games.
        if (isRecommendEnabled() && !this.requesting && (isCacheExpired() || 0 == this.gameList.size())) {
            String str = isCacheExpired() ? "cached data expired" : "no cached data";
            new StringBuilder().append("request, because ").append(str).toString();
            return true;
        }
        return false;
    }

    private boolean isRecommendEnabled() {
        CommercialPreference instance = CommercialPreference.sInstance;
        Context context = this.context;
        // Both the recommend-in-search preference must be on and the region must not be
        // restricted.
        return instance.isRecommendInSearchOpen() && !LocaleUtils.isRestrictedRegion(context);
    }

    private boolean isCacheExpired() {
        return System.currentTimeMillis() > this.recommendExpireTime;
    }

    /**
     * Marks the request in flight before starting either call, so a refresh() in between will not
     * start another pair.
     */
    private void requestRecommend() {
        Log.d("SearchRecommend", "request recommend");
        this.requesting = true;
        requestAdList();
        requestGameList();
    }

    private void requestAdList() {
        AdvertiseManager.INSTANCE.requestIconAdList("1.333.4.5", new NativeAdLoader.ExtendedLoadListener() {
            @Override
            public final void onLoadStart() {
            }

            @Override
            public final void onLoadFailed(int code) {
                SearchRecommendManager.this.onAdListReceived((List<NativeAdHolder>) null);
            }

            @Override
            public final void onAdLoaded(INativeAd ad) {
            }

            @Override
            public final void onAdError(INativeAd ad, int code) {
            }

            @Override
            public final void onLoadMore(int count) {
                List<INativeAd> nativeAdList = AdvertiseManager.INSTANCE.getNativeAdList("1.333.4.5");
                // A null list from the manager is passed on as null, which onAdListReceived treats
                // as nothing received.
                List<NativeAdHolder> arrayList = nativeAdList == null ? null : new ArrayList<>();
                if (arrayList != null) {
                    for (INativeAd add : nativeAdList) {
                        arrayList.add(new NativeAdHolder(add));
                    }
                }
                SearchRecommendManager.this.onAdListReceived(arrayList);
            }

            @Override
            public final void onAdRemoved(INativeAd ad) {
            }
        }, 10);
    }

    private void requestGameList() {
        // Network work runs on the io scheduler and results are handled on the main thread;
        // distinctUntilChanged drops a result equal to the one just before it.
        ApiClient.BannerService.getInstance()
                .api.fetchRecommendGames(ResponseParser.buildRequestParams())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .distinctUntilChanged()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (io.reactivex.functions.Consumer<Result>) result -> handleGameResponse(result),
                        (io.reactivex.functions.Consumer<Throwable>) throwable -> logError(throwable));
    }

    public final void refresh() {
        if (shouldRequestRecommend()) {
            try {
                requestRecommend();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the in-flight flag even for null or empty input, so a failed load still allows the
     * next refresh() to request again.
     */
    protected final void onAdListReceived(List<NativeAdHolder> adList) {
        this.requesting = false;
        if (adList == null || adList.isEmpty()) {
            return;
        }
        // 3 * 60 * 60 * 1000 = 10,800,000 ms, so a success at time t keeps the cache fresh until t
        // plus three hours.
        this.recommendExpireTime = System.currentTimeMillis() + 3 * 60 * 60 * 1000;
        if (MainApplication.getLauncher() != null && adList != null && adList.size() > 0) {
            this.adList = adList;
        }
    }

    public final void exposeAds() {
        for (NativeAdHolder exposedStatus : this.adList) {
            exposedStatus.recordImpression();
        }
    }
}
