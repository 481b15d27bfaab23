package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each key to a list of values, creating the list on the first add. Unless allowDuplicates is
 * set, it skips a value that is already present by equals.
 */
public final class ListValueMap<K, V> {
    boolean allowDuplicates = false;
    public HashMap<K, List<V>> valuesByKey = new HashMap<>();

    public final V addValue(K key, V value) {
        List<V> values = this.valuesByKey.get(key);
        if (values == null) {
            values = new ArrayList<>();
            this.valuesByKey.put(key, values);
        }
        if (!this.allowDuplicates) {
            if (!values.contains(value)) {
                values.add(value);
            }
        } else {
            values.add(value);
        }
        return value;
    }

    public final boolean hasKey(Object key) {
        return this.valuesByKey.containsKey(key);
    }

    public final List<V> getValues(Object key) {
        // Returns the stored list itself, or null for a key that was never added.
        return this.valuesByKey.get(key);
    }
}
