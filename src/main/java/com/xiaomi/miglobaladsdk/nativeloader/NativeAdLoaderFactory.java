/*
 * Builds an AdLoader for one ad config by taking the network string's text before its first
 * underscore, lowercasing it, and looking it up in the shared adapterClasses map to find an
 * adapter class to instantiate by reflection. The map starts empty, so createLoader returns null
 * until an entry for that prefix is added. A null config, empty or closed network, unmatched
 * prefix or failed instantiation all yield null rather than an exception.
 */
package com.xiaomi.miglobaladsdk.nativeloader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.config.ConfigItem;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.HashMap;
import java.util.Map;

public class NativeAdLoaderFactory {
    /**
     * Keys must be lowercase network prefixes to match, and values are fully qualified class names
     * passed to Class.forName.
     */
    public final Map<String, String> adapterClasses = new HashMap();
    private static NativeAdLoaderFactory instance = null;

    private NativeAdLoaderFactory() {
    }

    public static NativeAdLoaderFactory getInstance() {
        if (instance == null) {
            synchronized (NativeAdLoaderFactory.class) {
                if (instance == null) {
                    instance = new NativeAdLoaderFactory();
                }
            }
        }
        return instance;
    }

    // Instantiates the adapter class by name through its no-argument constructor.
    private static Object createAdapter(String adapterMethod) {
        try {
            // A missing class, no public no-argument constructor, or a throwing constructor is
            // logged and yields null.
            return Class.forName(adapterMethod).getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            MLog.error("NativeAdLoaderFactory", e.toString());
            return null;
        }
    }

    public final Object createLoader(Context context, ConfigItem configItem) {
        if (configItem == null || TextUtils.isEmpty(configItem.network)) {
            return null;
        }
        try {
            // For example, "Facebook_native" splits to ["Facebook", "native"] and looks up
            // "facebook".
            String[] split = configItem.network.split("_");
            // An all-underscore network such as "__" splits to an empty array, because trailing
            // empty strings are dropped.
            if (split.length == 0) {
                MLog.debug("NativeAdLoaderFactory", "config type: " + configItem.network + " ,has error");
                return null;
            }
            String lowerCase = split[0].toLowerCase();
            String adType = String.valueOf(configItem.adType);
            String sourceName = configItem.sourceName;
            String network = configItem.network;
            int width = configItem.width;
            boolean isClose = configItem.isClose;
            if (isClose) {
                MLog.info("NativeAdLoaderFactory", "cloud server isClosed = " + isClose);
                return null;
            }
            Object adapter;
            if (adapterClasses.containsKey(lowerCase)) {
                MLog.debug("NativeAdLoaderFactory", "create NativeAdapter: " + network + " [ adapterName: " + lowerCase + "]");
                adapter = createAdapter(adapterClasses.get(lowerCase));
            } else {
                MLog.error("NativeAdLoaderFactory", "unmatched native ad type: " + network);
                adapter = null;
            }
            if (adapter != null) {
                // If the class is not a NativeAdAdapter, the cast throws and the catch below
                // returns null.
                return new AdLoader(context, adType, network, sourceName, width, (NativeAdAdapter) adapter);
            }
        } catch (Exception e) {
            MLog.error("NativeAdLoaderFactory", e.toString());
        }
        return null;
    }
}
