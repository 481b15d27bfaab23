/*
 * String helpers for signing requests and reading responses: an MD5 hex digest, a 32-character
 * random string drawn from an alphabet, and AES/CBC decryption of Base64 text. Each method returns
 * a fallback instead of throwing. md5 returns "" or the input, randomString returns "", and
 * aesDecrypt returns null.
 */
package com.mi.android.newsflow.api;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    /**
     * Returns a lowercase hex digest that is always 32 characters for non-empty input. The bytes
     * come from the platform default charset.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] bytes = text.getBytes();
            byte[] digest = instance.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns a signed byte such as -1 into 255, so it prints as "ff"
                // rather than a negative number. Single-digit results such as "a" are padded to
                // "0a".
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    hexString = "0".concat(String.valueOf(hexString));
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return text;
        }
    }

    public static String randomString(String alphabet) {
        if (TextUtils.isEmpty(alphabet)) {
            return "";
        }
        char[] charArray = alphabet.toCharArray();
        StringBuilder sb = new StringBuilder();
        // Each index is floor(random * length), which stays within 0..length-1 because
        // Math.random() is below 1.0.
        for (int i = 0; i < 32; i++) {
            sb.append(charArray[(int) Math.floor(Math.random() * ((double) alphabet.length()))]);
        }
        return sb.toString();
    }

    // The IV is the timestamp string padded with "000"
    public static String aesDecrypt(String key, String encrypted, String timestamp) {
        try {
            byte[] bytes = key.getBytes();
            // CBC needs a 16-byte IV, so a 13-digit timestamp plus the three padding characters
            // fits exactly. Any other length makes init throw, which is caught and turned into
            // null.
            byte[] ivBytes = (timestamp + "000").getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE and Base64 flag 0 is Base64.DEFAULT. A bad key length,
            // bad padding or bad Base64 all land in the catch and yield null.
            instance.init(2, secretKeySpec, new IvParameterSpec(ivBytes));
            return new String(instance.doFinal(Base64.decode(encrypted, 0)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
