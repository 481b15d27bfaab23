package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A view that floats over the launcher in its drag layer (the shortcut popup) until closed. */
public abstract class AbstractFloatingView extends LinearLayout {
    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean isOpen = true;

    /** Leaves the drag layer, with an animation or at once. */
    public final void close(boolean animate) {
        if (isOpen) {
            isOpen = false;
            handleClose(animate);
        }
    }

    protected abstract void handleClose(boolean animate);

    /** The topmost floating view open in the launcher, or null. */
    public static AbstractFloatingView getOpenView(Launcher launcher) {
        DragLayer dragLayer = launcher.dragLayer;
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView && ((AbstractFloatingView) child).isOpen) {
                return (AbstractFloatingView) child;
            }
        }
        return null;
    }

    public static void closeAllOpenViews(Launcher launcher, boolean animate) {
        for (AbstractFloatingView view = getOpenView(launcher); view != null; view = getOpenView(launcher)) {
            view.close(animate);
        }
    }

    public static void closeAllOpenViews(Launcher launcher) {
        closeAllOpenViews(launcher, true);
    }

    /** Back closes the open floating view, if there is one. */
    public static boolean handleBackPressed(Launcher launcher) {
        AbstractFloatingView view = getOpenView(launcher);
        if (view == null) {
            return false;
        }
        view.close(true);
        return true;
    }
}
