/*
 * Returns a fixed API name string.
 */
package com.mi.game;

public final class GameApiConfig {
    private static boolean initialized;

    public static String getApiName() {
        return "cm_api";
    }
}
