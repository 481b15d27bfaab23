package com.miui.home.launcher.guide;

import android.content.Context;
import android.view.View;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

/**
 * A first-run guide that SplashActivity shows before the home screen, once per install. init()
 * builds its page, showGuide() says whether the page has anything to ask, and the guide tells its
 * listener when it is done.
 */
public abstract class StartUpGuide {
    protected final Context context;
    public StartUpGuideCallback listener;
    protected boolean permissionGranted;

    public StartUpGuide(Context context) {
        this.context = context;
    }

    public static boolean shouldShowGuide() {
        return !DefaultPrefManager.sInstance.isFirstLaunchGuideShown();
    }

    public static void markGuideShown() {
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
    }

    public final void init() {
        createView();
    }

    public abstract void createView();

    public abstract View getView();

    /** The page still has to ask the user for something. */
    public abstract boolean needsPermission();

    /** False when there is nothing to ask: the guide is over at once. */
    public boolean showGuide() {
        return getView() != null && needsPermission();
    }

    /** The user went through the page. */
    public final void finishGuide() {
        onGuideFinished(true);
    }

    /** Marks the guide shown; each guide then tells its listener. */
    public void onGuideFinished(boolean byUser) {
        markGuideShown();
    }

    /** The storage permission request (code 3) that the page made came back. */
    public void onStoragePermissionResult(boolean granted) {
        permissionGranted = granted;
        finishGuide();
    }
}
