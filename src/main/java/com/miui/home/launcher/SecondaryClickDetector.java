/*
 * Detects presses made with the stylus secondary button on a target view and calls the listener
 * when such a press starts; pressed records whether the current press has already fired. A press
 * starts on ACTION_DOWN with the button held, or on a move inside the view (touch slop allowed)
 * once the button goes down mid-gesture. Up, cancel, or a move inside the view without the button
 * ends it, and the listener's return value becomes the result of onTouchEvent.
 */
package com.miui.home.launcher;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.launcher.util.LauncherUtils2;

public final class SecondaryClickDetector {
    private SecondaryPressListener callback;
    private final float touchSlop;
    private View target;
    boolean pressed;

    public SecondaryClickDetector(SecondaryPressListener secondaryPressListener, View view) {
        this.callback = secondaryPressListener;
        this.target = view;
        if (this.target != null) {
            // Scaled slop from the view's context; with no view it falls back to the static
            // unscaled value.
            this.touchSlop = (float) ViewConfiguration.get(this.target.getContext()).getScaledTouchSlop();
        } else {
            this.touchSlop = (float) ViewConfiguration.getTouchSlop();
        }
    }

    // stylus tool with the secondary button held
    private static boolean isSecondaryButtonMouse(MotionEvent motionEvent) {
        // Only pointer 0 is checked.
        return motionEvent.getToolType(0) == 2 && (motionEvent.getButtonState() & 2) == 2;
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean isSecondaryButtonMouse = isSecondaryButtonMouse(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.pressed = isSecondaryButtonMouse;
                if (this.pressed) {
                    return this.callback.onSecondaryPress();
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!this.pressed) {
                    return false;
                }
                this.pressed = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move beyond the view plus slop changes nothing, so pressed stays set until up,
                // cancel or a move back inside.
                if (!LauncherUtils2.pointInView(this.target, motionEvent.getX(), motionEvent.getY(), this.touchSlop)) {
                    return false;
                }
                if (!this.pressed && isSecondaryButtonMouse) {
                    this.pressed = true;
                    return this.callback.onSecondaryPress();
                } else if (!this.pressed || isSecondaryButtonMouse) {
                    return false;
                } else {
                    // The button was released while moving inside the view, so the press ends and
                    // pressing again fires anew.
                    this.pressed = false;
                    return false;
                }
            default:
                return false;
        }
    }

    public interface SecondaryPressListener {
        boolean onSecondaryPress();
    }
}
