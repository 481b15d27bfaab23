package com.miui.home.launcher.allapps.throttle;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Keeps the subscriptions made on a trigger's stream, so they can be dropped together.
 */
public final class TriggerHolder {
    public final CompositeDisposable subscriptions = new CompositeDisposable();

    public static TriggerHolder create() {
        return new TriggerHolder();
    }
}
