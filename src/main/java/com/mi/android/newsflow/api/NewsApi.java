/*
 * Retrofit endpoint for the news document list; every map entry is sent as a query parameter.
 */
package com.mi.android.newsflow.api;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface NewsApi {
    @GET("launcher/doc/v1/list")
    io.reactivex.Observable<ApiResponse> fetchDocList(@QueryMap Map<String, String> map);
}
