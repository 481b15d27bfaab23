/*
 * Static click and banner reporting hooks, keyed by an action code or a list position. Each one
 * only concatenates its arguments into a descriptive message string and then returns, sending and
 * storing nothing.
 */
package com.mi.android.pocolauncher.assistant.util;

public final class ClickReporter {

    public static void reportPnrClick(int action) {
        "clickPNRProcess: ".concat(String.valueOf(action));
    }

    public static void reportShortcutClick(int position, String msg) {
        new StringBuilder().append("clickShorcut: type = ").append(position).append(" name = ").append(msg);
    }

    public static void reportBannerAction(String id, int action) {
        new StringBuilder().append("bannerReport() called with: id = [").append(id).append("], action = [").append(action).append("]");
    }

    public static void reportCricketClick(int position) {
        "clickCricketItem: ".concat(String.valueOf(position));
    }

    public static void reportSecurityClick(int action) {
        "clickSecurity: ".concat(String.valueOf(action));
    }
}
