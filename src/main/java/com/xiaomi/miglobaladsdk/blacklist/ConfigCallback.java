/*
 * Receives the ConfigData snapshot built by the background task in ConfigLoader.loadConfig.
 */
package com.xiaomi.miglobaladsdk.blacklist;

public interface ConfigCallback {
    void onConfigLoaded(ConfigData configDatum);
}
