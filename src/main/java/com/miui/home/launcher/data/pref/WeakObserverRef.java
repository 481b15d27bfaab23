package com.miui.home.launcher.data.pref;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to a preference change observer.
 */
final class WeakObserverRef {
    // Reference to the launcher preference change observer.
    private WeakReference<PrefChangeNotifier> ref;

    public WeakObserverRef(PrefChangeNotifier observer) {
        ref = new WeakReference<>(observer);
    }

    /**
     * Returns null once the observer has been garbage collected, so callers must check.
     */
    public final PrefChangeNotifier getObserver() {
        return ref.get();
    }

    @Override
    public final String toString() {
        PrefChangeNotifier observer = getObserver();
        // A collected observer prints as "null" rather than failing.
        return observer != null ? observer.toString() : "null";
    }
}
