/*
 * Gives static access to the stock preference file and supplies a region-based default color
 * scheme. Writes are committed synchronously, and getFlag treats a missing boolean as true.
 */
package com.mi.android.pocolauncher.assistant.stock.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

public final class StockPreferences {
    public static int getColorSchema(Context context) {
        // With no saved value, countries CN, TW, JP and KR default to scheme 1 and all others to
        // 0.
        boolean isChina = isChinaRegion(context);
        return PrefsUtil.getInt("stock_color_schema", isChina ? 1 : 0);
    }

    public static SharedPreferences getPreferences() {
        // Mode 0 is MODE_PRIVATE, and the file is opened through the shared base context rather
        // than a caller's context.
        return SystemUtil.getNormalBaseContext().getSharedPreferences("com.mi.android.global.stock", 0);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean getFlag(String key) {
        // Because a missing key reads as true, stock_first_init stays true until something writes
        // false.
        return getPreferences().getBoolean(key, true);
    }

    static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    private static boolean isChinaRegion(Context context) {
        String country = LocaleUtils.getCountry(context);
        "country = ".concat(String.valueOf(country));

        return country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW")
                || country.equalsIgnoreCase("JP") || country.equalsIgnoreCase("KR");
    }
}
