/*
 * Entry point that checks the host app's key and secret, stores the application context globally
 * and passes the credentials on to SdkConfig. The debug and staging switches take effect only
 * after initialize has succeeded, since both check the shared sInitialed flag first and otherwise
 * just log and return.
 */
package com.miui.zeus.columbus.ad;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.Logger2;

public class AdGlobalSdk {
    public static final int API_VERSION = 1;

    private static final String TAG = "AdGlobalSdk";

    /**
     * Volatile so that a switch called on another thread sees that initialization has happened.
     */
    private static volatile boolean sInitialed;

    public static void initialize(Context context, String appKey, String appSecret) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("AppKey can't be null!");
        }
        if (TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("AppSecret can't be null!");
        }
        // Raised only after all three arguments pass; if any check throws, the flag and the config
        // stay as they were.
        sInitialed = true;
        GlobalHolder.setApplicationContext(AppUtils.getApplicationContext(context));
        SdkConfig.initialize(AppUtils.getApplicationContext(context), appKey, appSecret, true);
    }

    public static void setDebugOn(boolean isDebug) {
        if (!sInitialed) {
            Logger2.log(TAG, "Call method initialize(Context context, String appKey, String appSecret) first");
            return;
        }
        // Keeps SdkConfig.DEBUG and Logger2 output in step, so turning debug off also silences
        // logging.
        SdkConfig.DEBUG = isDebug;
        if (isDebug) {
            Logger2.enableLog();
        } else {
            Logger2.disableLog();
        }
    }

    public static void setStaging(boolean useStaging) {
        if (!sInitialed) {
            Logger2.log(TAG, "Call method initialize(Context context, String appKey, String appSecret) first");
            return;
        }
        SdkConfig.USE_STAGING = useStaging;
    }
}
