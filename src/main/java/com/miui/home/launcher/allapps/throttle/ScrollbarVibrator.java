/*
 * One shared instance turns vibrate requests into throttled haptic ticks: each request fires the
 * trigger, and only the emissions that pass throttledFirst reach performTick on the main thread.
 */
package com.miui.home.launcher.allapps.throttle;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A haptic tick while the drawer's fast-scroll bar moves to another letter, at most one per 500 ms
 * (ThrottledTrigger), when the setting is on.
 */
public final class ScrollbarVibrator {
    private static ScrollbarVibrator sInstance;
    public boolean enabled;
    private final ThrottledTrigger trigger = new ThrottledTrigger();
    private View view;

    private ScrollbarVibrator() {
        // Read once when the instance is made; later changes to the preference reach it only
        // through the public field.
        enabled = DefaultPrefManager.sInstance.isScrollbarVibratorEnable();
        trigger.holder.subscriptions.add(ThrottledTrigger.throttledFirst(trigger)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> performTick()));
    }

    public static synchronized ScrollbarVibrator getInstance() {
        if (sInstance == null) {
            sInstance = new ScrollbarVibrator();
        }
        return sInstance;
    }

    public void vibrate(View view) {
        if (enabled && trigger.action != null) {
            // Only the latest view is kept, so a tick plays on whichever view was stored last when
            // an emission gets through.
            this.view = view;
            trigger.action.action();
        }
    }

    private void performTick() {
        if (view != null) {
            // FLAG_IGNORE_GLOBAL_SETTING plays the tick even when system touch feedback is turned
            // off.
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }
}
