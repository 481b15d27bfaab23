package com.mi.android.globallaunches.commonlib.util;

import java.util.ArrayDeque;

/**
 * Small object pools. A pool keeps at most its size of released instances; acquire takes one of
 * them or has the manager create a new one, and release resets the instance before it is kept.
 */
public final class Pools {

    private static final Pool<StringBuilder> STRING_BUILDER_POOL = createPool(new Manager() {
        @Override
        public Object createInstance() {
            return new StringBuilder();
        }

        @Override
        public void reset(Object o) {
            ((StringBuilder) o).setLength(0);
        }
    }, 4);

    private Pools() {
    }

    public static <T> Pool<T> createPool(Manager manager, int size) {
        return new Pool<>(manager, size);
    }

    /**
     * A shared pool of empty StringBuilders.
     */
    public static Pool<StringBuilder> stringBuilderPool() {
        return STRING_BUILDER_POOL;
    }

    public abstract static class Manager {
        public abstract Object createInstance();

        /**
         * Called on release; the default keeps the instance as it is.
         */
        public void reset(Object o) {
        }
    }

    public static final class Pool<T> {
        private final Manager manager;
        private final int size;
        private final ArrayDeque<T> items = new ArrayDeque<>();

        Pool(Manager manager, int size) {
            this.manager = manager;
            this.size = size;
        }

        @SuppressWarnings("unchecked")
        public T acquire() {
            synchronized (items) {
                T item = items.poll();
                if (item != null) {
                    return item;
                }
            }
            return (T) manager.createInstance();
        }

        /**
         * A null or a release past the pool's size is dropped.
         */
        public void release(T item) {
            if (item == null) {
                return;
            }
            manager.reset(item);
            synchronized (items) {
                if (items.size() < size) {
                    items.push(item);
                }
            }
        }
    }
}
