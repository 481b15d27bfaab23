/*
 * Keeps a map from each string key to a set of weak observer references, and prints that map as
 * its text.
 */
package com.miui.home.launcher.data.pref;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Listener registry class.
 */
final class ListenerRegistry {
    HashMap<String, HashSet<WeakObserverRef>> listeners = new HashMap<>();

    public ListenerRegistry() {}

    @Override
    public final String toString() {
        return listeners.toString();
    }
}
