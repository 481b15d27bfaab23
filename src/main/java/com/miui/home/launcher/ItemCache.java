package com.miui.home.launcher;

import java.util.ArrayList;

/**
 * The items the model loaded from the favorites, kept while the launcher runs.
 */
public final class ItemCache extends ArrayList<ItemInfo> {
    public synchronized ArrayList<ItemInfo> snapshot() {
        return new ArrayList<>(this);
    }
}
