/*
 * Declares the Retrofit endpoints of the stock API, each a GET relative to the base URL set in
 * StockRequest. Request values go in query parameters and the request signature goes in a Sign
 * header. Methods return Call objects that the caller executes. Parameters appear in alphabetical
 * name order, the same order StockRequest uses to build the signed string.
 */
package com.mi.android.pocolauncher.assistant.stock.api;

import com.mi.android.pocolauncher.assistant.stock.bean.SearchStockResult;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface StockService {
    /**
     * The response body is deserialized by the Gson converter into a list of StockInfo.
     */
    @GET("stocks/quote")
    Call<List<StockInfo>> getStockQuotes(@Query("appKey") String appKey, @Query("nonce") String nonce,
                                         @Query("tickerIds") String tickerIds, @Query("timestamp") String timestamp,
                                         @Header("Sign") String sign);

    /**
     * Returns a JSON array of integers; count is sent as an int query value.
     */
    @GET("stocks/recommend")
    Call<List<Integer>> getRecommendedStocks(@Query("appKey") String appKey, @Query("count") int count,
                                             @Query("mcc") String mcc, @Query("mnc") String mnc,
                                             @Query("nonce") String nonce, @Query("timestamp") String timestamp,
                                             @Header("Sign") String sign);

    /**
     * The response is a single object mapped onto SearchStockResult, which carries the stock list
     * together with paging fields, rather than a bare list.
     */
    @GET("stocks/search")
    Call<SearchStockResult> searchStocks(@Query("appKey") String appKey, @Query("keys") String keys, @Query("mcc") String mcc,
                                         @Query("mnc") String mnc, @Query("nonce") String nonce, @Query("tickerType") String tickerType,
                                         @Query("timestamp") String timestamp, @Header("Sign") String sign);
}
