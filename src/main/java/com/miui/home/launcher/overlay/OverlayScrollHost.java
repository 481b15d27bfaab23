/*
 * Receives workspace scroll start, position and end to forward to an overlay.
 */
package com.miui.home.launcher.overlay;

public interface OverlayScrollHost {
    void endScroll();

    void onScroll(float f);

    void setListener(OffsetListener offsetListener);

    void startScroll();
}
