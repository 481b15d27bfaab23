/*
 * Static helpers for the stock feature. They launch the search and web activities, check whether a
 * package is installed, test whether a change value is non-negative, and map the system language
 * to one of three codes used in ticker page URLs. Every launch goes through startActivityFromHome,
 * which restricts the intent to one package and tags it with a from=home extra.
 */
package com.mi.android.pocolauncher.assistant.stock.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.pocolauncher.assistant.stock.api.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.hybrid.StockWebActivity;
import com.mi.android.pocolauncher.assistant.stock.search.SearchActivity;
import com.mi.android.pocolauncher.assistant.util.LogUtil;

/**
 * 股票工具类.
 *
 */
public final class StockUtils {

    private static final String TAG = "StockUtils";


    /**
     * start search activity from home
     *
     * @param context context
     */
    public static void startSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityFromHome(context, intent);
    }


    /**
     * 打开activity，并带上来自home的标志
     * @param context context
     * @param intent intent
     */
    public static void startActivityFromHome(Context context, Intent intent) {
        // Only ActivityNotFoundException is caught and logged. Setting the package makes the
        // intent resolve only within that package.
        try {
            intent.setPackage("com.mi.android.globallaunches");
            intent.putExtra("from", "home");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, "ActivityNotFoundException ", e);
        }
    }

    /**
     * 判断package是否存在
     * @param context context
     * @param packageName package name
     * @return true if installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any exception, including NameNotFoundException for an absent package, yields false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断股票涨跌.
     *
     * @param change stock data
     * @return true if stock grows, else false
     */
    public static boolean isStockGrowing(String change) {
        try
        {
            // Zero counts as growing: "0" and "+1.5" give true, while "-0.2", null and "" give
            // false. Unparsable text is logged and gives false.
            return !TextUtils.isEmpty(change) && Double.parseDouble(change) >= 0.0D;
        }
        catch (NumberFormatException e)
        {
            LogUtil.error(TAG, "isStockGrow():" + e);
        }
        return false;
    }


    /**
     * 获取当前系统语言编码.
     *
     * @return language code
     */
    public static String getLanguageCode(Context context) {

        String language = LocaleUtils.getLanguage(context);

        // "zh" or "zh-CN" maps to "zh", and "zh-TW" or "zh-HK" maps to "zh-hant". Anything else,
        // including empty, maps to "en", so e.g. "zh-SG" becomes "en".
        if (TextUtils.isEmpty(language)) {
            language = "en";
        } else if (language.equals("zh-CN") || language.equals("zh")) {
            language = "zh";
        } else if (language.equals("zh-TW") || language.equals("zh-HK")) {
            language = "zh-hant";
        } else {
            language = "en";
        }

        return language;
    }


    /**
     * 打开web界面.
     * @param context context
     * @param url url
     */
    public static void openStockWeb(Context context, String url) {
        Intent intent = new Intent(context, StockWebActivity.class);
        intent.putExtra("url", url);
        // Combined with NEW_TASK, CLEAR_TASK clears any existing task the activity would start in,
        // so the web page opens in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivityFromHome(context, intent);
    }

    /**
     * 打开股票详情
     * @param context context
     * @param tickerId ticker id
     */
    public static void openStockTicker(Context context, String tickerId) {
        int colorSchema = StockPreferences.getColorSchema(context);
        // Schema 1 maps to color code "1"; every other value maps to "2".
        String colorCode = (colorSchema == 1) ? "1" : "2";
        String language = getLanguageCode(context);

        String tickerFmt = "https://m.webull.com/mi/ticker/%s?theme=2&color=%s&hl=%s";
        // The format is filled with ticker id, color code and language code in that order. For
        // example, id 42 with schema 1 in Chinese gives a path ending
        // "/ticker/42?theme=2&color=1&hl=zh".
        String url = String.format(tickerFmt, tickerId, colorCode, language);

        Intent intent = new Intent(context, StockWebActivity.class);
        intent.putExtra("url", url);
        // Unlike openStockWeb, this does not clear the task, so the activity may join an existing
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityFromHome(context, intent);
    }
}
