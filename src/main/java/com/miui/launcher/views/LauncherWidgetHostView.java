/*
 * Gives an app widget host view the same frame-assignment hooks as the launcher layouts. Requested
 * bounds go through correctFrame and are reported to onSetFrame. They are then applied by the base
 * View, or by doSetFrame with the uncorrected bounds when overrideSetFrame returns true.
 */
package com.miui.launcher.views;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;

public class LauncherWidgetHostView extends AppWidgetHostView {

    public LauncherWidgetHostView(Context context) {
        super(context);
    }

    public boolean superSetFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    protected void onSetFrame(int left, int top, int right, int bottom) {
    }

    protected boolean overrideSetFrame() {
        return false;
    }

    public boolean doSetFrame(int left, int top, int right, int bottom) {
        // Re-enters setFrame, so it must be overridden whenever overrideSetFrame returns true.
        return setFrame(left, top, right, bottom);
    }

    protected Rect correctFrame(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Rect f = correctFrame(left, top, right, bottom);
        onSetFrame(f.left, f.top, f.right, f.bottom);
        return overrideSetFrame() ? doSetFrame(left, top, right, bottom) : super.setFrame(f.left, f.top, f.right, f.bottom);
    }
}
