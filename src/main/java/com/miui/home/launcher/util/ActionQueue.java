/*
 * Defers runnables until the given activity is resumed, then posts each one to the handler in the
 * order it was added.
 */
package com.miui.home.launcher.util;

import android.app.Activity;
import android.os.Handler;

import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

public final class ActionQueue {
    public List<Runnable> pendingActions = new ArrayList();

    public final void runPendingIfResumed(Activity activity, Handler handler) {
        if (handler != null && LauncherUtils.isResumed(activity)) {
            for (Runnable runnable : this.pendingActions) {
                handler.post(runnable);
            }
            // The list is emptied only when posting happened; otherwise the actions wait for a
            // later call.
            this.pendingActions.clear();
        }
    }
}
