package com.miui.home.launcher;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Calls a long-click listener once a press has lasted the delay. start() arms it, cancel() disarms
 * it; triggered tells whether the last press ended in a long click.
 */
public class LongPressHelper {
    private final View view;
    private final View.OnLongClickListener listener;
    public int delay = ViewConfiguration.getLongPressTimeout();
    public boolean triggered;
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (view.isAttachedToWindow() && !triggered) {
                triggered = listener.onLongClick(view);
            }
        }
    };

    public LongPressHelper(View view, View.OnLongClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void start() {
        triggered = false;
        view.removeCallbacks(check);
        view.postDelayed(check, delay);
    }

    public void cancel() {
        triggered = false;
        view.removeCallbacks(check);
    }
}
