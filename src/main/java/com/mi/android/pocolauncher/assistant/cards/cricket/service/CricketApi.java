/*
 * Declares a Retrofit GET whose full URL, query included, is supplied on each call, and whose
 * response is parsed into a CricketResponse.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.service;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.CricketResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CricketApi {
    @GET
    Call<CricketResponse> fetch(@Url String url);
}
