package com.miui.zeus.columbus.util;

public final class Config {
    public static final int SECOND_MILLIS = 1000;
    /**
     * How long after registration a native ad view is checked for an impression.
     */
    public static final int IMPRESSION_DELAY = SECOND_MILLIS;

    private Config() {
    }
}
