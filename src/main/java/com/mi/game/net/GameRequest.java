/*
 * Sends HTTP requests through one shared OkHttp client and reports each outcome to a
 * ResponseCallback as a typed success or an error code. Before anything is sent, the network is
 * checked, and a failure is reported at once on the caller's thread. Otherwise the call is queued,
 * and results arrive on an OkHttp background thread. A successful body is parsed twice: first for
 * resp_common, then into the callback's response type.
 */
package com.mi.game.net;

import android.accounts.NetworkErrorException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mi.game.util.AppEnv;
import com.mi.game.util.NetworkUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP请求封装类
 */
public final class GameRequest {

    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * Only params is filled, with the common JSON; signature stays null.
     */
    public static CommonParams createParams() {
        final CommonParams commonParams = new CommonParams();
        commonParams.params = ParamsBuilder.buildCommonJson();
        return commonParams;
    }

    public static void send(Request request, final ResponseCallback callback) {

        // Reports -101 without making any request; this path calls callback without a null check.
        if (!NetworkUtils.isNetworkAvailable(AppEnv.getContext())) {
            callback.onFailure(-101, new NetworkErrorException("No network."));
            return;
        }

        httpClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFailure(-100, new RuntimeException("Response was failure and IOException was null."));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response == null || !response.isSuccessful()) {
                            if (callback != null) {
                                callback.onFailure(-100, new RuntimeException("Response was failure."));
                            }
                        } else {
                            // The body can be read only once, so it is kept as a string for both
                            // parses.
                            final String data = response.body() != null ? response.body().string() : null;
                            final String body = data == null ? "" : data;
                            // An empty or absent body is reported as -104.
                            if (body.isEmpty()) {
                                if (callback != null) {
                                    callback.onFailure(-104, new RuntimeException("Response's body was empty."));
                                }
                                return;
                            }
                            if (callback != null) {
                                try {
                                    final Gson gson = new Gson();
                                    // Reads only resp_common; a body without it is reported as
                                    // -100.
                                    ResponseCommon respCommon = gson.fromJson(body, ResponseWrapper.class).respCommon;
                                    if (respCommon == null) {
                                        callback.onFailure(-100, new IllegalStateException("response without RespCommon"));
                                    } else if (respCommon.retCode == 0) {
                                        Object object = gson.fromJson(body, callback.responseType);
                                        //noinspection unchecked
                                        callback.onSuccess(object);
                                    } else {
                                        callback.onFailure(respCommon.retCode, new Exception(respCommon.message));
                                    }
                                } catch (Exception e) {
                                    // JSON parse errors map to -104; any other exception,
                                    // including one thrown from onSuccess, maps to -100.
                                    if (e instanceof JsonParseException) {
                                        callback.onFailure(-104, e);
                                    } else {
                                        callback.onFailure(-100, e);
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
