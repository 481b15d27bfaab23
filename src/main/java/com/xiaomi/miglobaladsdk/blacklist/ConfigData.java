/*
 * Holds one loaded blacklist snapshot: the keyword text with its version, cache time and
 * last-modified stamp.
 */
package com.xiaomi.miglobaladsdk.blacklist;

public final class ConfigData {
    public String content;
    public ConfigData() {
        version = -1L;
        cacheTime = 0x5265c00L;
        lastModified = -1L;
    }

    long version;
    long cacheTime;
    long lastModified;
}
