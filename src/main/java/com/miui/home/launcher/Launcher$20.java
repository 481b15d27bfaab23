/*
 * When the attached animation ends, a ModelUpdateTask for the badge refresher is queued on the
 * LauncherModel worker thread, keeping the model work off the UI thread.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class Launcher$20 extends AnimatorListenerAdapter {
    final Launcher this$0;

    Launcher$20(Launcher launcher) {
        this.this$0 = launcher;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        LauncherModel.runOnWorkerThread(new ModelUpdateTask(this.this$0.badgeRefresher));
    }
}
