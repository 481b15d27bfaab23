/*
 * Callback that receives a rectangle for a numbered cell.
 */
package com.miui.home.launcher;

import android.graphics.Rect;

public interface CellRectListener {
    void setRect(int index, Rect rect);
}
