/*
 * Lazily created singleton that reads the region-specific "more" deep link that the card view's
 * loadData stores in preferences.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.e;

import android.content.Context;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

public class AppRecommendConfig {
    public boolean enabled;
    private static volatile AppRecommendConfig instance = null;
    public Context appContext;
    private String deepLink;

    private AppRecommendConfig(Context application) {
        appContext = application.getApplicationContext();
    }

    public static AppRecommendConfig getInstance(Context application) {
        if (instance == null) {
            // only allow one instance even with multiple threads
            synchronized (AppRecommendConfig.class) {
                if (instance == null) {
                    instance = new AppRecommendConfig(application);
                }
            }
        }
        return instance;
    }

    //获取deeplink config
    public final String getDeepLink() {
        // The key is the base key plus the current region, matching the write in loadData; for a
        // region with no stored entry this returns "". Each call reads preferences again and
        // overwrites the field.
        deepLink = PrefsUtil.getString("app_recommend_more_deep_link" + SystemUtil.getRegion(), "");
        return deepLink;
    }
}
