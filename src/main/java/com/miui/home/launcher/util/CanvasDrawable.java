/*
 * Lets an object paint itself onto a canvas and report whether it drew.
 */
package com.miui.home.launcher.util;

import android.graphics.Canvas;

public interface CanvasDrawable {
    boolean draw(Canvas canvas);
}
