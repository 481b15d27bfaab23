/*
 * Builds signed request URLs for the match list and the tournament list. buildUrl fills one static
 * parameter map with common device and time values plus any action-specific ones. computeSign
 * hashes those parameters in sorted key order, and the map is then written out as the query
 * string, with the sign added last.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.service;

import android.content.Context;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.newsflow.api.CryptoUtils;
import com.mi.android.pocolauncher.assistant.util.AppUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class CricketApiUrlBuilder {

    /**
     * Shared by buildUrl, putParam and computeSign. Its contents only make sense during a buildUrl
     * call, which creates a fresh map each time.
     */
    private static HashMap<String, String> params;

    // Signs the parameters in key order, followed by the shared key
    private static String computeSign() {
        // The keys timestamp, r, pkg, server_code and version_code sort to pkg, r, server_code,
        // timestamp, version_code. That order gives
        // "pkg=…&r=…&server_code=100&timestamp=…&version_code=…&key=…", which is then hashed with
        // CryptoUtils.md5.
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
            sb.append("&");
        }
        sb.append("key");
        sb.append("=");
        sb.append("YOUR_SIGN_KEY");
        return CryptoUtils.md5(sb.toString());
    }

    /**
     * Synchronized: the card asks for matches and tournaments at once, on two threads, and both
     * fill the one static parameter map.
     */
    public static synchronized String buildUrl(Context context, String action, String tournament) {
        params = null;
        params = new HashMap();

        putParam("timestamp", String.valueOf(System.currentTimeMillis()));
        putParam("server_code", "100");
        putParam("version_code", String.valueOf(AppUtil.getVersionCode(context)));
        putParam("r", LocaleUtils.getRegion(context));
        putParam("pkg", context.getPackageName());

        String url = System.getProperty("server.api.scores.example", "http://api.scores.example") + "/";
        // Only the match list adds a tournament parameter, and it is added before signing so the
        // sign covers it. An unknown action leaves the bare base URL with just the common
        // parameters.
        if ("ACTION_GET_CRICKET_MATCH_LIST".equals(action)) {
            url = url + "competition/cricket/match/v1/list";
            putParam("tournament", tournament);
        } else if ("ACTION_GET_CRICKET_TOURNAMENT_LIST".equals(action)) {
            url = url + "competition/cricket/tournament/v1/list";
        }
        // The sign has to be computed after the last putParam, or it would not cover every
        // parameter that is sent.
        String sign = computeSign();
        StringBuilder builder = new StringBuilder(url);
        if (!url.endsWith("?")) {
            builder.append("?");
        }
        // The query order follows HashMap iteration, not the sorted order used for signing, and
        // each value is written exactly as stored.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(params.get(entry.getKey()));
            builder.append("&");
        }
        builder.append("sign=");
        builder.append(sign);
        return builder.toString();
    }

    private static void putParam(String key, String value) {
        params.put(key, value);
    }
}
