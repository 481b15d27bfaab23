/*
 * Exposes the stored game token, app id and user id to page JavaScript. The WebView calls these
 * methods on its own background thread, not the UI thread.
 */
package com.mi.game.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mi.game.util.AppEnv;
import com.mi.game.util.SpHelper;

public final class GameJsInterface {
    /**
     * 获取游戏token
     *
     * @return 游戏token
     */
    @JavascriptInterface
    public final String getGameToken() {
        Log.d("GameJsInterface", "getGameToken");
        // Reads the token from SpHelper rather than from AppEnv.
        return SpHelper.getString("", "");
    }

    /**
     * 获取应用id
     *
     * @return 应用id
     */
    @JavascriptInterface
    public final String getAppID() {
        Log.d("GameJsInterface", "getAppID");
        return AppEnv.getAppId();
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    @JavascriptInterface
    public final String getUID() {
        Log.d("GameJsInterface", "getUID");
        // Turns the numeric user id into a decimal string for JavaScript.
        return String.valueOf(AppEnv.getUserId());
    }

}
