/*
 * Builds signed request URLs and decrypts the service's Base64 responses with fixed AES key and IV
 * bytes. The two paths share no state.
 */
package com.miui.calendar.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the calendar service's requests and decrypts its answers.
 */
public class RequestUtils {
    private static final String SIGN_KEY = "CALENDAR_SIGN_KEY_PLACEHOLDER";
    // AES-128: 16 bytes each
    private static final String AES_KEY = "CALENDAR_AES_KEY";
    private static final String AES_IV = "CALENDAR_AES_IV0";

    /**
     * url with the parameters sorted by key and a last one, sign: the MD5 (hex) of
     * "k1=v1&k2=v2...&key=<sign key>" over the same sorted, unencoded parameters.
     */
    public static String getSignUrl(Context context, String url, Map<String, String> params) {
        // The TreeMap sorts the keys, so the query and the signed text list the parameters in the
        // same order.
        Map<String, String> sortedMap = new TreeMap<>(params);
        StringBuilder query = new StringBuilder();
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> para : sortedMap.entrySet()) {
            // Only the values are URL-encoded in the query, while the signed text uses the raw
            // values. For example, {b: "x y", a: "1"} gives the query "a=1&b=x%20y&" and the
            // signed text "a=1&b=x y&".
            query.append(para.getKey()).append("=").append(Uri.encode(para.getValue())).append("&");
            signed.append(para.getKey()).append("=").append(para.getValue()).append("&");
        }
        signed.append("key=").append(SIGN_KEY);
        // The sign is always the last parameter, after the sorted ones.
        query.append("sign=").append(md5(signed.toString()));
        // A "?" is always added, so url must not already carry a query.
        return url + "?" + query;
    }

    /**
     * data is Base64 of the AES/CBC/PKCS5 encrypted UTF-8 text.
     */
    public static String decryptData(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        // A wrong key, a wrong IV or bad padding makes doFinal throw, and decryptData passes the
        // exception to its caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the result is always 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required Java algorithm, so this is not expected to happen. It is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
