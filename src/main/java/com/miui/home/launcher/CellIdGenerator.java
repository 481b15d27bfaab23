package com.miui.home.launcher;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids for items that are shown but never stored (ad and preinstall icons in folders). They count
 * down from -2, so they never meet a row id or the -1 of an unsaved item.
 */
public final class CellIdGenerator {
    private static final AtomicLong next = new AtomicLong(-2);

    private CellIdGenerator() {
    }

    public static long nextCellId() {
        return next.getAndDecrement();
    }
}
