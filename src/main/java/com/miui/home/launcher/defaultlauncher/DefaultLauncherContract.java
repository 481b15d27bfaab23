/*
 * Declares the completion callback that the presenter reports through and the host that supplies
 * its Context.
 */
package com.miui.home.launcher.defaultlauncher;

import android.content.Context;

public interface DefaultLauncherContract {

    interface Presenter {
        interface OnCompleteListener {
            void onComplete(boolean success);
        }
    }

    interface Host {
        Context getContext();
        boolean isDefaultLauncher();
    }
}
