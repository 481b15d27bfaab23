/*
 * Retrofit GET on the config path; every map entry becomes a query parameter and the response
 * parses into ConfigResult.
 */
package com.miui.home.gamebooster.config;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ConfigApi {

    @GET("/setting/v1/config")
    Observable<ConfigResult> fetchConfig(@QueryMap Map<String, String> queries);
}
