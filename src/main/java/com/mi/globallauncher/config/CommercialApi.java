/*
 * Retrofit GET of the config endpoint: query options go in, and the parsed result comes out as an
 * Observable.
 */
package com.mi.globallauncher.config;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CommercialApi {

    @GET("setting/v1/config")
    Observable<CommercialConfigResult> fetchConfig(@QueryMap Map<String, String> options);

}
