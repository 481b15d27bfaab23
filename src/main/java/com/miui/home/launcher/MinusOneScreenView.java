package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the minus-one screen (index 0) and the home screen (index 1), its screens as
 * R.layout.launcher gives them. Screen 0 open means the minus-one screen covers the home screen.
 * At its default screen (home) it takes a swipe to the right only from home's first screen in the
 * normal state; the home screen keeps its other swipes. Entering and leaving screen 0 tell the
 * assistant's cards by the local broadcast they listen to.
 */
public class MinusOneScreenView extends ScreenView {
    private int defaultScreen;
    private float downX;

    public MinusOneScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultScreen(int index) {
        defaultScreen = index;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (currentScreen == defaultScreen && !touchScrolling && (ev.getX() <= downX || !isHomeAtFirstScreen())) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Home shows its first screen with no folder, drawer, edit mode or hidden apps' pattern over it. */
    private boolean isHomeAtFirstScreen() {
        Launcher launcher = (Launcher) getContext();
        return launcher.workspace.getCurrentScreenIndex() == 0 && !launcher.isNotLoadingState()
                && !launcher.isFolderShowing() && !launcher.isAppsStateVisible()
                && !launcher.isHideAppsPlaceHolderShowing();
    }

    @Override
    protected void onCurrentScreenChanged(int index) {
        // enter carries an extra as the settings' update does (an update without extras is
        // ignored); the one at start-up, to the home screen, finds the cards not shown
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher");
        if (index == 0) {
            intent.putExtra("isFromSetting", false);
        } else {
            intent.putExtra("leavePersonalAssistant", true);
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
