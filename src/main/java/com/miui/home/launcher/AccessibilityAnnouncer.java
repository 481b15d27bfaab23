/*
 * Sends a delayed accessibility event for one view after setting its content description; create
 * returns null when accessibility is off, so callers must null-check the result.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.Utilities;

import android.view.View;

final class AccessibilityAnnouncer implements Runnable {
    private final View view;

    private AccessibilityAnnouncer(View view) {
        this.view = view;
    }

    static AccessibilityAnnouncer create(View view) {
        if (Utilities.isAccessibilityEnabled()) {
            return new AccessibilityAnnouncer(view);
        }
        return null;
    }

    public final void cancel() {
        this.view.removeCallbacks(this);
    }

    final void announce(CharSequence charSequence) {
        this.view.setContentDescription(charSequence);
        // Dropping the pending post first means rapid calls send a single event, 500 ms after the
        // last call.
        this.view.removeCallbacks(this);
        this.view.postDelayed(this, 500L);
    }

    @Override
    public final void run() {
        this.view.sendAccessibilityEvent(4);
    }
}
