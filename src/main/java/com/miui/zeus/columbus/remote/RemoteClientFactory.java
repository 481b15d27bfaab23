package com.miui.zeus.columbus.remote;

import com.miui.zeus.columbus.common.SdkConfig;

/**
 * Address of the ad server. The hosts are placeholders; the settings server.api.ad.example and
 * server.staging.ad.example point them elsewhere.
 */
public final class RemoteClientFactory {
    private static final String PATH = "/api/v3/ads";

    private RemoteClientFactory() {
    }

    /**
     * The staging server while SdkConfig.USE_STAGING is set, otherwise the production server.
     */
    public static String create() {
        if (SdkConfig.USE_STAGING) {
            return System.getProperty("server.staging.ad.example", "https://staging.ad.example") + PATH;
        }
        return System.getProperty("server.api.ad.example", "https://api.ad.example") + PATH;
    }
}
