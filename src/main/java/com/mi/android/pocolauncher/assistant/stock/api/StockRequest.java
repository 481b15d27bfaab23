/*
 * Fetches stock quotes and recommended ticker ids from a remote HTTP API through Retrofit. The
 * constructor builds an OkHttp client whose HeaderInterceptor adds device, time zone and locale
 * headers to every request, then creates the StockService proxy. Each fetch method builds a
 * parameter string from its query values plus a fresh timestamp and nonce, hashes it with the
 * signing secret, and sends the hash in the Sign header. Both calls run synchronously through
 * execute(), so callers must invoke them off the Android main thread.
 */
package com.mi.android.pocolauncher.assistant.stock.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.globallaunches.commonlib.util.NonceUtils;
import com.mi.android.globallaunches.commonlib.util.TimeUtils2;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.util.CryptoUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stock 请求类.
 * <p>
 * load stock data by network.
 */
public final class StockRequest {
    private static final String TAG = "StockRequest";

    private static final String APP_KEY = "YOUR_APP_KEY";

    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /**
     * Static, yet reassigned by every constructor call, so it holds the Retrofit built by the most
     * recently created StockRequest.
     */
    private static Retrofit retrofit;

    /**
     * Retrofit proxy that both fetch methods call; it is null only until the constructor finishes.
     */
    StockService service = null;

    public StockRequest(Context context) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new HeaderInterceptor(context));
        OkHttpClient client = clientBuilder.build();
        // The base URL comes from the system property when it is set, otherwise from the default.
        // The appended "/api/v1/" ends in a slash, which Retrofit requires so the relative paths
        // in StockService resolve beneath it.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("server.openapi.webull.com", "https://openapi.webull.com") + "/api/v1/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(StockService.class);
    }

    /**
     * Application interceptor that copies each outgoing request and adds five headers describing
     * the device and the user's locale before passing the request down the chain.
     */
    class HeaderInterceptor implements Interceptor {

        private Context context;

        public HeaderInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request originalRequest = chain.request();

            String os_type = "Android";
            // SDK_INT is sent as a number string, e.g. "28", not as the release name.
            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            String timeZone = TimeUtils2.getTimeZoneId();
            String language = LocaleUtils.getLanguage(context);

            // addHeader appends rather than replaces, so a header of the same name already on the
            // request would be sent twice.
            Request request = originalRequest.newBuilder()
                    .addHeader("OS-Type", os_type)
                    .addHeader("OS-Version", osVersion)
                    .addHeader("Time-Zone", timeZone)
                    .addHeader("Language", language)
                    .addHeader("Locale", LocaleUtils.getLocale(context))
                    .build();

            return chain.proceed(request);
        }
    }

    /**
     * Returns the quotes for the given ticker ids string, which is used unchanged both in the
     * signed text and as the tickerIds query. It returns null if the call throws IOException or if
     * the response has no body, as with a non-success status.
     */
    public final List<StockInfo> fetchQuotes(String tickerIds) {
        List<StockInfo> stocks = null;

        StringBuffer buffer = new StringBuffer();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String nonce = NonceUtils.generateNonce();
        // Parameters are joined in alphabetical name order with '&', matching the query sent, e.g.
        // "appKey=K&nonce=N&tickerIds=1,2&timestamp=T".
        buffer.append("appKey=").append(APP_KEY)
                .append('&')
                .append("nonce=").append(nonce)
                .append('&')
                .append("tickerIds=").append(tickerIds)
                .append('&')
                .append("timestamp=").append(timeStamp);
        // The hash covers the same nonce and timestamp that are passed to the call below, so they
        // must not be regenerated between signing and sending.
        String sign = CryptoUtils2.hashConcatenated(buffer.toString(), SIGN_SECRET);
        Call<List<StockInfo>> call = service.getStockQuotes(APP_KEY, nonce, tickerIds, timeStamp, sign);

        try {
            stocks = call.execute().body();
        } catch (IOException e) {
        }
        return stocks;
    }

    /**
     * Unlike fetchQuotes, this lets IOException from the network call propagate, and it signs a
     * fixed count of 2.
     */
    public final List<Integer> fetchRecommend(String mcc, String mnc) throws IOException {
        StringBuffer buffer = new StringBuffer();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String nonce = NonceUtils.generateNonce();
        Log.d(TAG, "timestamp = " + timeStamp + " nonce = " + nonce);
        //按参数名排序
        TreeMap<String, Object> map = new TreeMap();
        // The TreeMap orders keys by natural string order: appKey, count, mcc, mnc, nonce,
        // timestamp. This gives e.g. "appKey=K&count=2&mcc=404&mnc=45&nonce=N&timestamp=T&" before
        // the trailing '&' is trimmed below.
        try {
            map.put("appKey", URLEncoder.encode(APP_KEY, "utf-8"));
            // This count must stay equal to the count argument passed to getRecommendedStocks, or
            // the signature would cover a different value than the one sent.
            map.put("count", 2);
            // Signed values are URL-encoded here, while the raw mcc and mnc are passed to the
            // call, where Retrofit encodes @Query values itself. For plain digit codes both forms
            // are identical.
            map.put("mcc", URLEncoder.encode(mcc, "utf-8"));
            map.put("mnc", URLEncoder.encode(mnc, "utf-8"));
            map.put("nonce", URLEncoder.encode(nonce, "utf-8"));
            map.put("timestamp", URLEncoder.encode(timeStamp, "utf-8"));
            for (String key : map.keySet()) {
                buffer.append(key).append("=");
                buffer.append(map.get(key)).append("&");
            }
            // Drops the trailing '&', e.g. "...&timestamp=T&" becomes "...&timestamp=T"; the map
            // always holds six entries, so the buffer is never empty here.
            int buf_lenght = buffer.length();
            buffer.replace(buf_lenght - 1, buf_lenght, "");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }
        //参数编码拼接待加密字符串
        Log.d(TAG, "params = " + buffer.toString());
        String sign = CryptoUtils2.hashConcatenated(buffer.toString(), SIGN_SECRET);
        Call<List<Integer>> call = service.getRecommendedStocks(APP_KEY, 2, mcc, mnc, nonce, timeStamp, sign);
        // body() is null for a non-success response, so callers must handle a null list as well as
        // an exception.
        return call.execute().body();
    }
}
