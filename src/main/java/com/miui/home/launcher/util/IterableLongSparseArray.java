/*
 * Lets a LongSparseArray be used in for-each loops by walking its values in index order, which is
 * ascending key order.
 */
package com.miui.home.launcher.util;

import android.util.LongSparseArray;

import java.util.Iterator;

public final class IterableLongSparseArray<E> extends LongSparseArray<E> implements Iterable<E> {

    @Override
    public final Iterator<E> iterator() {
        return new ValueIterator();
    }

    final class ValueIterator implements Iterator<E> {
        private int index = 0;

        @Override
        public final boolean hasNext() {
            // size() is read on every check, so entries added or removed during iteration shift
            // which values are returned.
            return index < size();
        }

        @Override
        public final E next() {
            return valueAt(index++);
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
