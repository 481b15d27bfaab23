/*
 * Builds the shared request-parameter JSON from the values in AppEnv.
 */
package com.mi.game.net;

import android.util.Log;

import com.mi.game.util.AppEnv;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParamsBuilder {

    /**
     * 构建通用请求参数的JSON字符串
     */
    public static String buildCommonJson() {
        // The result has the shape {"channel_id":[one element],"common":{"uid","token","app_id"}}.
        // A null token or app id leaves that key out, because org.json's put removes the mapping
        // for null.
        JSONObject params = new JSONObject();
        try {
            JSONArray channelId = new JSONArray();
            channelId.put("");
            params.put("channel_id", channelId);
            JSONObject common = new JSONObject();
            common.put("uid", String.valueOf(AppEnv.getUserId()));
            common.put("token", AppEnv.getBizToken());
            common.put("app_id", AppEnv.getAppId());
            params.put("common", common);
        } catch (Exception e) {
            Log.e("game", "build params error", e);
        }
        return params.toString();
    }
}
