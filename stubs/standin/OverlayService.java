package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the minus-one overlay app (action com.android.launcher3.WINDOW_OVERLAY in
 * com.mi.android.globalminusscreen or the Google app): once a launcher window is attached it
 * reports itself active (status 1) and follows the launcher's scroll (progress back to the
 * launcher); scrollTo plays the user moving the overlay itself. It keeps the calls it got, for the
 * tests and the start that register it with the host's package manager.
 */
public class OverlayService extends Service {
    /** Each call as text ("windowAttached2", "onScroll 0.4", "setActivityState 3" ...), oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The arguments of the last windowAttached2 (layout_params, configuration, client_options ...). */
    public static Bundle attachArgs;
    private static ILauncherOverlayCallback callback;

    private final ILauncherOverlay.Stub binder = new ILauncherOverlay.Stub() {
        @Override
        public void startScroll() {
            calls.add("startScroll");
        }

        @Override
        public void onScroll(float scroll) throws RemoteException {
            calls.add("onScroll " + scroll);
            report(scroll);
        }

        @Override
        public void endScroll() {
            calls.add("endScroll");
        }

        @Override
        public void windowAttached(WindowManager.LayoutParams attributes, ILauncherOverlayCallback cb, int options) throws RemoteException {
            calls.add("windowAttached " + options);
            attach(cb);
        }

        @Override
        public void windowAttached2(Bundle args, ILauncherOverlayCallback cb) throws RemoteException {
            calls.add("windowAttached2");
            attachArgs = args;
            attach(cb);
        }

        @Override
        public void windowDetached(boolean changingConfigurations) {
            calls.add("windowDetached " + changingConfigurations);
            callback = null;
        }

        @Override
        public void closeOverlay(int options) throws RemoteException {
            calls.add("closeOverlay " + options);
            report(0f);
        }

        @Override
        public void onPause() {
            calls.add("onPause");
        }

        @Override
        public void onResume() {
            calls.add("onResume");
        }

        @Override
        public void setActivityState(int state) {
            calls.add("setActivityState " + state);
        }
    };

    private static void attach(ILauncherOverlayCallback cb) throws RemoteException {
        callback = cb;
        cb.overlayStatusChanged(1);
    }

    private static void report(float scroll) throws RemoteException {
        if (callback != null) {
            callback.overlayScrollChanged(scroll);
        }
    }

    /** The user moved the overlay to this progress (1 open, 0 closed). */
    public static void scrollTo(float scroll) throws RemoteException {
        report(scroll);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static void reset() {
        calls.clear();
        attachArgs = null;
        callback = null;
    }
}
