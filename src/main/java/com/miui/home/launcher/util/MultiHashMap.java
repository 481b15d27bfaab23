package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A HashMap whose values are ArrayLists, grown one element at a time by addToList.
 */
public class MultiHashMap<K, V> extends HashMap<K, ArrayList<V>> {
    public MultiHashMap() {
    }

    public MultiHashMap(int capacity) {
        super(capacity);
    }

    public void addToList(K key, V value) {
        ArrayList<V> list = get(key);
        if (list == null) {
            list = new ArrayList();
            list.add(value);
            put(key, list);
            return;
        }
        list.add(value);
    }

    /**
     * Copies each list into a new ArrayList, so adding to or removing from a list in the copy
     * leaves this map's lists unchanged, while the elements themselves are shared.
     */
    public MultiHashMap<K, V> clone() {
        MultiHashMap<K, V> result = new MultiHashMap(size());
        Iterator it = entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, ArrayList<V>> entry = (Map.Entry) it.next();
            result.put(entry.getKey(), new ArrayList(entry.getValue()));
        }
        return result;
    }
}
