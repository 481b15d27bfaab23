/*
 * Reads and writes the advertising id in a shared preference store under "advertising_id",
 * returning an empty string when unset, and returns the "http.agent" system property as the user
 * agent after logging it.
 */
package com.xiaomi.miglobaladsdk.config;

import com.miui.zeus.logger.Logger;
import com.xiaomi.utils.PreferenceHelper;

public final class AdvertisingUtils {

    public static String getAdvertisingId() {
        return storage.getString("advertising_id", "");
    }

    public static void setAdvertisingId(String advertisingId) {
        storage.putString("advertising_id", advertisingId);
    }

    public static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        Logger.debug("ConfigRequestCommon", "UserAgent: " + userAgent);
        return userAgent;
    }


    private static PreferenceHelper storage = new PreferenceHelper(PreferenceHelper.DEFAULT_PREF_NAME);

}
