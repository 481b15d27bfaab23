/*
 * Builds the signed query parameters for the config request. A static map of device fields is
 * filled once at class load. Each buildParams call then refreshes region, language, package and
 * timestamp in that map, copies it, adds the app id and requested cids, and appends an MD5
 * signature over them.
 */
package com.mi.globallauncher.config;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class RequestSigner {

    /**
     * Shared across calls and mutated by buildParams, so its refreshed entries always hold the
     * latest call's values.
     */
    private static final HashMap<String, String> commonParams = new HashMap<>();

    static {
        commonParams.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        commonParams.put("d", Build.MODEL);
        commonParams.put("dc", DeviceInfo.getDevice());
        commonParams.put("dm", DeviceInfo.getProduct());
        commonParams.put("t", "stable");
    }

    // MD5 over the key-sorted parameters followed by the signing key
    private static String sign(Map<String, String> map) {
        // Sorting by key makes the signature independent of HashMap order. For example, {t=stable,
        // d=X} gives "d=X&t=stable&key=" followed by the key.
        Map<String, String> sortedMap = new TreeMap<>(map);
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> para : sortedMap.entrySet()) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(para.getKey());
            stringBuilder.append("=");
            stringBuilder.append(para.getValue());
        }
        stringBuilder.append("&");
        stringBuilder.append("key=");
        stringBuilder.append("SIGNING_KEY_PLACEHOLDER");

        return md5(stringBuilder.toString());
    }

    public static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The region comes from a system property and falls back to the locale's country when
        // empty, then is uppercased. The language is uppercased the same way, so "en" becomes
        // "EN".
        DeviceInfo.region = DeviceInfo.getSystemProperty("ro.miui.region", "");
        if (TextUtils.isEmpty(DeviceInfo.region)) {
            DeviceInfo.region = Locale.getDefault().getCountry();
        }
        commonParams.put("r", (DeviceInfo.region == null ? "" : DeviceInfo.region).toUpperCase());
        commonParams.put("l", Locale.getDefault().getLanguage().toUpperCase());
        commonParams.put("pkg", "com.miui.home");
        commonParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.putAll(commonParams);
        params.put("app_id", "APP_ID_PLACEHOLDER");
        params.put("cids", "branch_open,quick_search_open,show_new_feature");
        // Signed before "sign" is added, so the signature covers every other entry but not itself.
        params.put("sign", sign(params));
        Log.d("okhttp", params.toString());
        return params;
    }

    private static byte[] toBytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return s.getBytes();
        }
    }

    private static String md5(String source) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(toBytes(source));
            // Signum 1 reads the digest as unsigned, and %032x zero-pads to 32 hex digits, so a
            // digest starting with byte 0x0a yields "0a..." rather than "a...".
            return String.format("%1$032x", new BigInteger(1, md5.digest()));
        } catch (NoSuchAlgorithmException impossible) {
            throw new RuntimeException(impossible);
        }
    }

}
