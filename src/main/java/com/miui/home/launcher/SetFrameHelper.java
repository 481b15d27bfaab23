package com.miui.home.launcher;

import android.view.View;

/**
 * Sets a view's frame for views that take over setFrame (overrideSetFrame): the frame is set the
 * platform's way, and the view's ghost, the copy shown for it elsewhere, is told of the change.
 */
public final class SetFrameHelper {
    private SetFrameHelper() {
    }

    public interface Host {
        boolean superSetFrame(int left, int top, int right, int bottom);

        GhostView getGhostView();

        void setGhostView(GhostView ghostView);
    }

    public interface GhostView {
        void onHostFrameChanged(View host);
    }

    public static <T extends View & Host> boolean setFrame(T host, int left, int top, int right, int bottom) {
        boolean changed = host.superSetFrame(left, top, right, bottom);
        GhostView ghost = host.getGhostView();
        if (changed && ghost != null) {
            ghost.onHostFrameChanged(host);
        }
        return changed;
    }
}
