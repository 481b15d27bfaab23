package standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.android.systemui.fsgesture.TransitionAnimationSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the system UI's full-screen-gesture service (action
 * com.android.systemui.fsgesture.FsGestureService in package com.android.systemui): it keeps the
 * callback the launcher registers and the home states it reports, and plays a "back home" gesture
 * on request: animation start, the spec of the closing app's icon, a few alpha and scale steps,
 * animation end. Tests and the start register it with the host's package manager.
 */
public class FsGestureService extends Service {
    /** The home states reported, oldest first. */
    public static final List<Boolean> homeStates = Collections.synchronizedList(new ArrayList<>());
    private static IFsGestureCallback callback;

    private final IFsGestureService.Stub binder = new IFsGestureService.Stub() {
        @Override
        public void notifyHomeStatus(boolean onHome) {
            homeStates.add(onHome);
        }

        @Override
        public void registerCallback(String packageName, IFsGestureCallback cb) {
            callback = cb;
        }

        @Override
        public void unregisterCallback(String packageName, IFsGestureCallback cb) {
            if (callback != null && cb != null && callback.asBinder() == cb.asBinder()) {
                callback = null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static IFsGestureCallback getCallback() {
        return callback;
    }

    /**
     * The gesture that closes the app of the package back into its icon: the icon's spec is asked
     * for, then the content is faded and scaled back in steps from (x, y). Null without a launcher.
     */
    public static TransitionAnimationSpec playBackHome(String packageName, int userId, int x, int y) throws RemoteException {
        IFsGestureCallback cb = callback;
        if (cb == null) {
            return null;
        }
        cb.notifyMiuiAnimationStart();
        TransitionAnimationSpec spec = cb.getSpec(packageName, userId);
        for (int step = 1; step <= 4; step++) {
            float progress = step / 4f;
            cb.changeAlphaScale(progress, 0.8f + 0.2f * progress, x, y, x, y, true);
        }
        cb.notifyMiuiAnimationEnd();
        return spec;
    }
}
