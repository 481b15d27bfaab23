/*
 * Stores strings through PrefsUtil after encrypting them with CryptoUtils2 under the given cipher
 * string, and decrypts them on read. An absent key, or a stored value equal to defValue, returns
 * defValue without decrypting. A null context, empty key or empty cipher writes nothing and reads
 * null.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 安全存储的util
 */

public final class SecurePrefsUtil {

    // 存入加密字符串
    public static void putSecureString(Context context, String key, String value, String cipher) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(cipher)) {
            return;
        }
        PrefsUtil.putString(key, CryptoUtils2.encryptCtr(value, cipher));
    }

    // 读取加密字符串
    public static String getSecureString(Context context, String key, String defValue, String cipher) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(cipher)) {
            return null;
        }
        String prefValue = PrefsUtil.getString(key, defValue);
        if (prefValue == null || prefValue.equals(defValue)) {
            return defValue;
        } else {
            return CryptoUtils2.decryptCtr(prefValue, cipher);
        }
    }
}
