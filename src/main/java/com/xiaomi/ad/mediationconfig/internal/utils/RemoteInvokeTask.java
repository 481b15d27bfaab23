package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.Intent;

/**
 * Runs one invoker against the service of the intent on a pool thread; a failure is logged under
 * tag and message.
 */
public final class RemoteInvokeTask extends ThrowableCaughtRunnable2 {
    private final RemoteMethodInvoker2 invoker;
    private final Intent intent;

    public RemoteInvokeTask(RemoteMethodInvoker2 invoker, String tag, String message, Intent intent) {
        super(tag, message);
        this.invoker = invoker;
        this.intent = intent;
    }

    @Override
    protected void runTask() {
        invoker.invoke(intent);
    }
}
