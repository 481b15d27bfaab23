package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The home content (screens, hotseat and indicator) that scenes and dialogs slide and fade. */
public class ScreenContent extends FrameLayout {
    public ScreenContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
