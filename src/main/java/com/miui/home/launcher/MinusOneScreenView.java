package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the minus-one screen (index 0) and the home screen (index 1). Screen 0 open means
 * the minus-one screen covers the home screen. Without screens of its own (the minus-one screen
 * is then the assistant view or the overlay beside the workspace) it stays at its default screen.
 */
public class MinusOneScreenView extends ScreenView {
    private int defaultScreen;

    public MinusOneScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultScreen(int index) {
        defaultScreen = index;
    }

    @Override
    public int getCurrentScreenIndex() {
        return getChildCount() == 0 ? defaultScreen : super.getCurrentScreenIndex();
    }
}
