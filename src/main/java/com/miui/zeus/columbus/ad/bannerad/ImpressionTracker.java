/*
 * Reports one impression per tracker. When a check sees the content view at least half visible, it
 * posts a delayed confirmation. The listener fires only if the view is still half visible when
 * that delay ends. A failed confirmation clears the flag so that a later pre-draw can start over.
 * destroy drops the listener, the pending confirmation and the pre-draw hook.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.util.ViewUtils;

/**
 * Reports an impression once the content view has stayed at least half visible for minVisibleMs.
 * A value of Integer.MIN_VALUE means the default, 1000 ms. The check runs on every pre-draw of
 * the tracked view.
 */
class ImpressionTracker {
    private static final int DEFAULT_VISIBLE_MS = 1000;

    interface ImpressionListener {
        void onImpression();
    }

    private final View trackedView;
    private final View contentView;
    private final int minVisibleMs;
    private ImpressionListener listener;
    /**
     * Set when a confirmation is posted and left set after a successful impression. check
     * therefore never posts again, and onImpression fires at most once.
     */
    private boolean scheduled;
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            check();
            // Returning true lets the draw go ahead; the tracker only watches.
            return true;
        }
    };
    private final Runnable confirm = new Runnable() {
        @Override
        public void run() {
            if (listener != null && ViewUtils.isViewVisible(contentView, 0.5f)) {
                listener.onImpression();
            } else {
                // Cleared only on failure, so the next half-visible pre-draw starts a fresh full
                // wait.
                scheduled = false;
            }
        }
    };

    ImpressionTracker(Context context, View trackedView, View contentView, int minVisibleDips, int minVisibleMs) {
        this.trackedView = trackedView;
        this.contentView = contentView;
        this.minVisibleMs = minVisibleMs == Integer.MIN_VALUE ? DEFAULT_VISIBLE_MS : minVisibleMs;
        trackedView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // One check right after construction covers a view that is already drawn and gets no
        // further pre-draw.
        GlobalHolder.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                check();
            }
        });
    }

    /**
     * Until a listener is set, check posts nothing and a confirmation does nothing.
     */
    void setImpressionListener(ImpressionListener listener) {
        this.listener = listener;
    }

    private void check() {
        // Visibility is sampled only at the start and end of the wait. With 1000 ms: half visible
        // at t=0 posts confirm for t=1000; if the view is off screen at t=1000, scheduled clears,
        // and the next visible pre-draw waits another full 1000 ms.
        if (!scheduled && listener != null && ViewUtils.isViewVisible(contentView, 0.5f)) {
            scheduled = true;
            GlobalHolder.getUIHandler().postDelayed(confirm, minVisibleMs);
        }
    }

    /**
     * Clearing listener first makes a confirmation that still runs skip the impression.
     */
    void destroy() {
        listener = null;
        GlobalHolder.getUIHandler().removeCallbacks(confirm);
        trackedView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
}
