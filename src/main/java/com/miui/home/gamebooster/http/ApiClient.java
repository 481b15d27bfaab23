/*
 * Builds a single Retrofit client for the game-center server and hands it out through
 * BannerService.getInstance, so banner, recommendation and config calls share one converter and
 * call adapter. Each call returns an RxJava 2 Observable whose body Gson turns into a Result,
 * whose data field is still encrypted.
 */
package com.miui.home.gamebooster.http;

import com.miui.home.gamebooster.config.ConfigApi;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Retrofit client of the game-center server: banner cards, recommended games and the remote
 * switches.
 */
public final class ApiClient {
    /**
     * The server's host is not given; a setting names it.
     */
    static final String BASE_URL = System.getProperty("server.api.gamecenter.example", "https://api.gamecenter.example") + "/";

    public interface BannerApi {
        /**
         * Relative to BASE_URL, which ends in "/" so that Retrofit appends the path instead of
         * rejecting the base.
         */
        @GET("game/v1/banners")
        Observable<Result> fetchBanners(@QueryMap Map<String, String> params);

        /**
         * Takes the same query map as fetchBanners.
         */
        @GET("game/v1/recommend")
        Observable<Result> fetchRecommendGames(@QueryMap Map<String, String> params);
    }

    public static final class BannerService {
        private static BannerService sInstance;
        public final BannerApi api;
        public final ConfigApi configApi;

        private BannerService() {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // Both API interfaces are built from this one Retrofit instance.
            api = retrofit.create(BannerApi.class);
            configApi = retrofit.create(ConfigApi.class);
        }

        /**
         * Synchronized so that two threads asking at once cannot build two clients.
         */
        public static synchronized BannerService getInstance() {
            if (sInstance == null) {
                sInstance = new BannerService();
            }
            return sInstance;
        }
    }
}
