/*
 * Declares the single GET request that reports privacy data, sending each map entry as a query
 * parameter and emitting the parsed Result.
 */
package com.miui.home.settings.privacy;

import com.miui.home.gamebooster.http.Result;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PrivacyReportApi {
    @GET("/newsfeed/privacy/data/report")
    Observable<Result> reportPrivacyData(@QueryMap Map<String, String> params);
}
