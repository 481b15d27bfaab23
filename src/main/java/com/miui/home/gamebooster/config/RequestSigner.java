/*
 * Builds the query parameters for the config request and signs them. buildParams fills a shared
 * static map with device, locale, package and time values, copies it into a fresh map with the app
 * id and requested cids, and adds a sign computed over every other parameter. The signature is the
 * MD5 hex string of the sorted key=value pairs with a fixed key appended.
 */
package com.miui.home.gamebooster.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.launcher.MainApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class RequestSigner {

    /**
     * Filled once in the static block with device values and then updated on each buildParams
     * call, so region, language, package and timestamp entries persist between calls.
     */
    private static final HashMap<String, String> commonParams;

    static {
        commonParams = new HashMap<>();
        commonParams.put("os_version", BannerSettings.getOsVersion());
        commonParams.put("d", BannerSettings.getDeviceId());
        commonParams.put("dc", BannerSettings.getDeviceCode());
        commonParams.put("dm", BannerSettings.getDeviceModel());
        commonParams.put("t", BannerSettings.getType());
    }

    private static String sign(Map<String, String> queries) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys by String order so the signed text is the same whatever order
        // the HashMap holds them in; for example {t=1, d=x} gives d=x&t=1 before the key suffix.
        Map<String, String> treeMap = new TreeMap<>(queries);
        Set<Map.Entry<String, String>> entrySet = treeMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        sb.append("&key=SIGN_KEY_PLACEHOLDER");
        return md5(sb.toString());
    }

    public static Map<String, String> buildParams() {
        Map<String, String> queryParamsMap = new HashMap<>();
        Context context = MainApplication.getInstance();

        if (context != null) {
            commonParams.put("r", LocaleUtils.getRegion(context).toUpperCase());
            commonParams.put("l", LocaleUtils.getLanguage(context).toUpperCase());
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            commonParams.put("pkg", context.getPackageName());
            commonParams.put("version_code", String.valueOf(packageInfo.versionCode));
            commonParams.put("version_name", String.valueOf(packageInfo.versionName));
        }

        commonParams.put("timestamp", String.valueOf(System.currentTimeMillis()));

        queryParamsMap.putAll(commonParams);
        queryParamsMap.put("app_id", "APP_ID_PLACEHOLDER");
        queryParamsMap.put("cids", "game_page_switch,search_page_recommend_switch");

        // Signing happens before sign is added, so the signature covers every other parameter but
        // not itself.
        String sign = sign(queryParamsMap);
        queryParamsMap.put("sign", sign);
        return queryParamsMap;
    }

    private static byte[] toUtf8Bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // The fallback encodes with the platform default charset.
            return s.getBytes();
        }
    }

    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toUtf8Bytes(s));
            byte[] messageDigest = digest.digest();
            BigInteger number = new BigInteger(1, messageDigest);
            // BigInteger drops leading zero bytes, so the zero-padded 32-digit format restores
            // full length; a digest starting with byte 0x0a prints as 0a rather than a.
            return String.format("%1$032x", number);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
