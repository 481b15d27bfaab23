/*
 * Helpers for collections and arrays that also accept null: list difference, an emptiness check
 * and a null-element check.
 */
package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils2 {
    public static <E> List<E> subtract(Collection<E> primary, Collection<E> secondary) {
        List<E> result = new ArrayList<>();
        for (E e : primary) {
            // The result keeps primary's order and duplicates. Each contains call may scan all of
            // secondary, so the cost can grow as primary size times secondary size.
            if (!secondary.contains(e)) {
                result.add(e);
            }
        }
        return result;
    }

    public static <E> boolean isEmpty(Collection<E> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasNull(Object[] array) {
        // A zero-length array also yields true, the same result as finding a null element.
        if (array == null || array.length == 0) {
            return true;
        }

        for (Object anArray : array) {
            if (anArray == null) {
                return true;
            }
        }

        return false;
    }
}
