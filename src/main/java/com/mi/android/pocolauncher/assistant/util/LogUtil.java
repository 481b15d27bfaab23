package com.mi.android.pocolauncher.assistant.util;

import android.util.Log;

/**
 * 日志工具类
 */

public final class LogUtil {

    private static final String TAG_PREFIX = "PA_";
    
    /**
     * 适合Exception打印
     * 
     * @param origTag the tag, prefixed with TAG_PREFIX
     * @param msg the message
     * @param tr the throwable
     */
    public static void error(String origTag, String msg, Throwable tr) {
        // The tag always gets the "PA_" prefix, so "Util" is logged as "PA_Util". Filter logcat on
        // the prefixed tag.
        Log.e(TAG_PREFIX + origTag, msg, tr);
    }
    
    /**
     * error 级别打印
     * @param msg
     */
    public static void error(String origTag, String msg) {
        Log.e(TAG_PREFIX + origTag, msg);
    }


}
