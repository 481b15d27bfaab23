/*
 * Receives a scroll offset whenever the overlay's scroll position changes.
 */
package com.miui.home.launcher.overlay;

public interface OffsetListener {
    void onOffsetChanged(float f);
}
