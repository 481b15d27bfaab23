/*
 * Receives a pin-item request through its launching intent and hands it to a task that installs it
 * as a launcher shortcut. onCreate reads the request, posts an AddItemTask through
 * AsyncThreadHelper only for request type 1, and finishes in every case. The task holds weak
 * references to the activity and the request, so if either has been collected by the time it runs,
 * nothing is installed.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.PinItemRequestCompat;

import java.lang.ref.WeakReference;

public class AddItemActivity extends Activity {
    private PinItemRequestCompat pinItemRequest;

    static final class AddItemTask implements Runnable {
        private WeakReference<AddItemActivity> activityRef;
        private WeakReference<PinItemRequestCompat> requestRef;

        public AddItemTask(AddItemActivity activity, PinItemRequestCompat pinRequest) {
            activityRef = new WeakReference<>(activity);
            requestRef = new WeakReference<>(pinRequest);
        }

        @Override
        public final void run() {
            AddItemActivity activity = activityRef.get();
            PinItemRequestCompat request = requestRef.get();
            if (activity != null && request != null) {
                // The shortcut info comes from calling the request's "getShortcutInfo" method by
                // name; its package and a ShortcutInfo2 built from it go to the install receiver
                // along with the value 14.
                DeepShortcutInfo shortcutInfo = new DeepShortcutInfo(request.invokeMethod("getShortcutInfo"));
                InstallShortcutReceiver.installShortcut(activity, request, new ShortcutInfo2(shortcutInfo, activity), shortcutInfo.getPackage(), 14);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinItemRequest = PinItemRequestCompat.getPinItemRequest(getIntent());
        // Only requests of type 1 are handled here
        if (pinItemRequest != null && pinItemRequest.getRequestType() == 1) {
            AsyncThreadHelper.postAtFrontOfQueue(new AddItemTask(this, pinItemRequest));
        }
        finish();
    }
}
