/*
 * Base Runnable whose final run calls runTask and logs any Throwable, Errors included, under the
 * given tag and message instead of letting it escape the thread.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import android.util.Log;

import com.miui.zeus.logging.ZeusLogger;

public abstract class ThrowableCaughtRunnable2 implements Runnable {

    /**
     * A null tag or message is stored as an empty string.
     */
    public ThrowableCaughtRunnable2(String tag, String message) {
        this.tag = nullToEmpty(tag);
        this.message = nullToEmpty(message);
    }

    private static String nullToEmpty(String string) {
        return (string != null) ? string : "";
    }

    protected abstract void runTask();

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable e) {
            String desc = String.format("AD-ThrowableCaughtRunnable message: %s", message);
            Log.e(ZeusLogger.buildTag(tag), desc, e);
        }
    }

    private String tag;
    private String message;
}
