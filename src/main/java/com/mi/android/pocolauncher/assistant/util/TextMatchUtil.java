/*
 * Case-insensitive substring test: both strings are upper-cased with the default locale, and a
 * null or empty string on either side answers false.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.text.TextUtils;

/**
 * 文字匹配规则
 */

public final class TextMatchUtil {

    public static boolean containsIgnoreCase(String str, String target) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(target)) {
            return false;
        }
        //Case Insensitive
        return str.toUpperCase().contains(target.toUpperCase());
    }
}
