/*
 * Told of overlay scroll progress and of the overlay becoming active or inactive.
 */
package com.miui.home.launcher.overlay;

public interface OverlayStateListener {
    void onOverlayScrolled(float f);

    void setOverlayActive(boolean z);
}
