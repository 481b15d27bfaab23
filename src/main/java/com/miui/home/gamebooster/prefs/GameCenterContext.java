/*
 * Holds the application and its private "game_center" shared preferences in static fields, so code
 * without a Context can reach them. init must run before either getter is used.
 */
package com.miui.home.gamebooster.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class GameCenterContext {
    private static GameCenterContext sInstance = new GameCenterContext();
    private static Application sApplication;
    private static SharedPreferences sPreferences;

    public static Context getContext() {
        return GameCenterContext.sApplication.getApplicationContext();
    }

    /**
     * Until this runs, getContext fails on the unset application and getPrefs returns null.
     */
    public static void init(Application application) {
        GameCenterContext.sApplication = application;
        GameCenterContext.sPreferences = application.getSharedPreferences("game_center", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() {
        return sPreferences;
    }
}
