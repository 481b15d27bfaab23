/*
 * Base runnable whose final run calls the subclass's execute and logs any Throwable with the
 * stored tag and message instead of letting it propagate to the running thread.
 */
package com.miui.zeus.columbus.common;

import android.util.Log;

import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.StringUtils;

public abstract class ThrowableCaughtRunnable implements Runnable {
    private String mTag;
    private String mMessage;

    /**
     * Null tag or message become empty.
     */
    public ThrowableCaughtRunnable(String tag, String message) {
        mTag = StringUtils.nullToEmpty(tag);
        mMessage = StringUtils.nullToEmpty(message);
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            Log.e(Logger2.formatTag(mTag), String.format("AD-ThrowableCaughtRunnable message: %s", mMessage), t);
        }
    }

    protected abstract void execute();
}
