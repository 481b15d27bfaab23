/*
 * Base for tasks whose failures should be logged rather than propagated: subclasses implement
 * execute, and the final run catches any Throwable from it and logs it under the given tag and
 * message.
 */
package com.xiaomi.utils;

import com.miui.zeus.logger.LogUtils;

public abstract class SafeRunnable implements Runnable {
    private String tag;
    private String message;

    /**
     * Null tag or message become empty strings, so logging never sees null.
     */
    public SafeRunnable(String tag, String message) {
        this.tag = nullToEmpty(tag);
        this.message = nullToEmpty(message);
    }

    private static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }

    protected abstract void execute();

    @Override public final void run() {
        try {
            execute();
        } catch (Throwable throwable) {
            String msg = String.format("AD-ThrowableCaughtRunnable message: %s", this.message);
            LogUtils.logError(tag, msg, throwable);
        }
    }
}
