/*
 * Declares two Retrofit GET endpoints: one returns the user's favourite addresses using a
 * caller-supplied Authorization header, the other returns a product estimate built from any query
 * parameters. OlaApiClient supplies the implementation.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.request;

import com.mi.android.pocolauncher.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.PojoEstimate;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

public interface OlaApi {
    /**
     * Both paths are relative and resolve against the client's base URL (the same host).
     */
    @GET("v1/user/favourites")
    @Headers("Content-Type:application/json")
    Call<List<FavoriteAddress>> getFavoriteAddresses(@Header("Authorization") String authorization);

    @GET("v1/products")
    Call<PojoEstimate> getProductEstimate(@QueryMap Map<String, String> params);
}
