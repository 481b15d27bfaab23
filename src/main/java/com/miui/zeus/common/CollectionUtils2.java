/*
 * Treats a null collection the same as one with no elements.
 */
package com.miui.zeus.common;

import java.util.Collection;

public final class CollectionUtils2 {
    public static boolean isEmpty(Collection collection) {
        int size = collection != null ? collection.size() : 0;
        return size == 0;
    }
}
