/*
 * Client side of the launcher overlay: it binds the overlay service through the shared
 * OverlayServiceConnection, attaches the activity window to it, and relays overlay scroll and
 * status to an OverlayStateListener. Binding is retried after a delay on construction, pause,
 * disconnect, service reinstall or a settings switch. Once both a binder and window layout params
 * are held, attachOverlay sends the window and activity state. The service API version, shared by
 * all instances, picks the remote calls, and service callbacks move to the main looper before
 * touching the window or listener.
 */
package com.miui.home.launcher.overlay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.RxTimer;
import com.miui.home.launcher.util.WindowUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public final class OverlayController {
    /**
     * Shared by all instances: -1 until resolved, then the metadata value or 1; from 3 the
     * bundle-based windowAttached2 is used, and from 4 the full activity state is sent.
     */
    public static int apiVersion = -1;
    /**
     * True when the last resolve found no matching service; reconnectIfMissing re-resolves only
     * then.
     */
    private static boolean serviceMissing;
    public final Activity activity;
    /**
     * Bit flags: onActivityPaused sets bit 1, and bit 2 enables rescheduling from the package and
     * settings hooks and, before API 4, selects onResume over onPause.
     */
    public int activityState = 0;
    public int clientOptions;
    public ContentResolver contentResolver;
    public final OverlayServiceConnection connection;
    public boolean destroyed = false;
    private Bundle extras;
    public WindowManager.LayoutParams layoutParams;
    public ILauncherOverlay overlayService;
    public OverlayCallback overlayCallback;
    /**
     * Last status reported by the overlay; bit 1 means active, and scroll messages are dropped
     * while it is clear.
     */
    private int overlayState = 0;
    public final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A reinstall of the service package may change its API version, so the binding is
            // dropped and the version re-read before any retry.
            OverlayController.this.unbindOverlayService();
            resolveApiVersion(context);
            if ((OverlayController.this.activityState & 2) != 0) {
                OverlayController.this.scheduleRetry();
            }
        }
    };
    private final OverlayStateListener stateListener;
    /**
     * new Handler() takes the constructing thread's looper, so the controller must be built on a
     * thread that has one.
     */
    public ContentObserver switchObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            // The switch can change which package serves the overlay, so the flag is recomputed
            // before unbinding and resolving against the new package.
            LauncherUtils2.useGoogleQsb = LauncherUtils2.checkGoogleQsb();
            OverlayController.this.unbindOverlayService();
            resolveApiVersion(MainApplication.getInstance());
            if ((OverlayController.this.activityState & 2) != 0) {
                OverlayController.this.scheduleRetry();
            }
        }
    };

    /**
     * Overlay calls arrive on binder threads and become messages for a main-looper handler: 2
     * carries scroll progress, 3 moves the window on or off screen, 4 carries a new overlay
     * status.
     */
    public static final class OverlayCallback extends ILauncherOverlayCallback.Stub implements Handler.Callback {
        public OverlayController controller;
        public Window window;
        public WindowManager windowManager;
        int offscreenX;
        private final Handler handler = new Handler(Looper.getMainLooper(), this);
        private boolean hasScrolled = false;

        OverlayCallback() {
        }

        @Override
        public final boolean handleMessage(Message msg) {
            // Until attachOverlay sets the controller, messages are consumed and ignored.
            if (this.controller == null) {
                return true;
            }
            float f;
            switch (msg.what) {
                case 2:
                    if ((this.controller.overlayState & 1) != 0) {
                        f = ((Float) msg.obj).floatValue();
                        this.controller.stateListener.onOverlayScrolled(f);
                    }
                    return true;
                case 3:
                    // Moves the launcher window off screen while the overlay covers it
                    WindowManager.LayoutParams layoutParams = this.window.getAttributes();
                    // The window moves by offscreenX so it leaves the screen in either
                    // orientation.
                    if (((Boolean) msg.obj).booleanValue()) {
                        layoutParams.x = this.offscreenX;
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    } else {
                        layoutParams.x = 0;
                        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    }
                    this.windowManager.updateViewLayout(this.window.getDecorView(), layoutParams);
                    return true;
                case 4:
                    this.controller.setOverlayState(msg.arg1);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public final void overlayScrollChanged(float progress) {
            // Only the newest scroll value matters: pending ones are removed, so 0.2, 0.5 and 0.7
            // queued before the main thread runs deliver just 0.7.
            this.handler.removeMessages(2);
            Message.obtain(this.handler, 2, Float.valueOf(progress)).sendToTarget();
            if (progress > 0.0f && this.hasScrolled) {
                this.hasScrolled = false;
            }
        }

        @Override
        public final void overlayStatusChanged(int status) {
            Message.obtain(this.handler, 4, status, 0).sendToTarget();
        }
    }

    public OverlayController(Activity activity, OverlayStateListener stateListener) {
        this.activity = activity;
        this.stateListener = stateListener;
        this.clientOptions = 15;
        this.connection = OverlayServiceConnection.getInstance(activity);
        this.connection.controllerRef = new WeakReference<>(this);
        this.overlayService = this.connection.overlay;
        IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        packageFilter.addDataScheme("package");
        // Only installs of the service package chosen at construction reach the receiver.
        packageFilter.addDataSchemeSpecificPart(getServicePackage(), 0);
        this.activity.registerReceiver(this.packageReceiver, packageFilter);
        this.contentResolver = this.activity.getContentResolver();
        this.contentResolver.registerContentObserver(Settings.System.getUriFor("switch_personal_assistant"), false, this.switchObserver);
        if (apiVersion <= 0) {
            resolveApiVersion(activity);
        }
        scheduleRetry();
        // If the decor view is already attached the window params are taken now; otherwise a later
        // refreshWindowLayout or setWindowLayoutParams call supplies them.
        if (this.activity.getWindow() != null && this.activity.getWindow().peekDecorView() != null && this.activity.getWindow().peekDecorView().isAttachedToWindow()) {
            refreshWindowLayout();
        }
    }

    private void setOverlayState(int state) {
        // Only a changed status reaches the listener, with bit 1 as the active flag: 0 to 3
        // reports active, 3 to 2 reports inactive.
        if (this.overlayState != state) {
            this.overlayState = state;
            this.stateListener.setOverlayActive((state & 1) != 0);
        }
    }

    private void onRetryTimer(Boolean aLong) {
        // When bind fails, the overlay state is cleared on the UI thread so the launcher stops
        // treating the overlay as active.
        if (!this.destroyed && !this.connection.bind()) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    OverlayController.this.clearOverlayState();
                }
            });
        }
    }

    private static void logError(Throwable e) {
        Log.d("LauncherClient", "tryToRegisterWidgetListener", e);
    }

    private static void resolveApiVersion(Context context) {
        // Metadata with service.api.version 4 gives 4; a service without metadata, or no service
        // at all, gives 1, and only the no-service case sets serviceMissing.
        ResolveInfo info = context.getPackageManager().resolveService(createIntent(context), 128);
        serviceMissing = info == null;
        apiVersion = info != null && info.serviceInfo.metaData != null
                ? info.serviceInfo.metaData.getInt("service.api.version", 1) : 1;
    }

    private static String getServicePackage() {
        if (LauncherUtils2.useGoogleQsb) {
            return "com.google.android.googlequicksearchbox";
        }
        return "com.mi.android.globalminusscreen";
    }

    private void clearOverlayState() {
        setOverlayState(0);
    }

    public final void refreshWindowLayout() {
        if (!this.destroyed) {
            setWindowLayoutParams(this.activity.getWindow().getAttributes());
        }
    }

    public final void setWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        // Compared by identity, so the same params object again does nothing; null tells the
        // service the window detached, passing whether the activity is only changing
        // configuration, and drops the binder reference.
        if (this.layoutParams != layoutParams) {
            this.layoutParams = layoutParams;
            if (this.layoutParams != null) {
                attachOverlay();
            } else if (this.overlayService != null) {
                try {
                    this.overlayService.windowDetached(this.activity.isChangingConfigurations());
                } catch (RemoteException remoteException) {
                }
                this.overlayService = null;
            }
        }
    }

    boolean isOverlayConnected() {
        return this.overlayService != null;
    }

    /**
     * Called by the connection on connect and disconnect; losing the binder resets the status to
     * 0, which reports inactive if the overlay was active.
     */
    public final void setOverlayService(ILauncherOverlay overlayService) {
        this.overlayService = overlayService;
        if (this.overlayService == null) {
            setOverlayState(0);
        } else if (this.layoutParams != null) {
            attachOverlay();
        }
    }

    /**
     * Binds again when the binding went away, and hands the window to a bound service again, so
     * it sees a changed window or mode.
     */
    public final void reconnect() {
        if (!this.destroyed && this.connection.bind() && this.overlayService != null && this.layoutParams != null) {
            attachOverlay();
        }
    }

    /** The day or night mode changed: the overlay gets it with the next attach. */
    public static void onSystemUiModeChanged(Activity activity) {
        // The controller is reached through the connection's weak reference, so nothing happens
        // once it is collected; the flag reaches the service only in the API 3+ bundle.
        OverlayServiceConnection connection = OverlayServiceConnection.instance;
        OverlayController controller = connection == null || connection.controllerRef == null ? null : connection.controllerRef.get();
        if (controller != null) {
            controller.extras = new Bundle();
            controller.extras.putBoolean("is_night_mode", (activity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        }
    }

    public static void reconnectIfMissing(Context context) {
        if (serviceMissing) {
            resolveApiVersion(context);
        }
    }

    @TargetApi(4)
    static Intent createIntent(Context ctx) {
        String name = ctx.getPackageName();
        return new Intent("com.android.launcher3.WINDOW_OVERLAY").setPackage(getServicePackage()).setData(Uri.parse("app://" + name + ":" + Process.myUid()).buildUpon().appendQueryParameter("v", Integer.toString(7)).appendQueryParameter("cv", Integer.toString(9)).build());
    }

    public final void onActivityPaused() {
        if (!this.destroyed) {
            // Pausing stops automatic rebinding on disconnect, schedules a retry and sets bit 1,
            // sending the state only if a binder and window params are held.
            this.connection.setShouldBind(false);
            scheduleRetry();
            this.activityState |= 1;
            if (this.overlayService != null && this.layoutParams != null) {
                try {
                    this.overlayService.setActivityState(this.activityState);
                } catch (RemoteException remoteException) {
                }
            }
        }
    }

    public final void unbindOverlayService() {
        if (this.connection != null) {
            this.connection.unbind();
        }
    }

    @SuppressLint({"CheckResult"})
    public final void scheduleRetry() {
        RxTimer.waitUntilReady(2000).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean aLong) throws Exception {
                OverlayController.this.onRetryTimer(aLong);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) throws Exception {
                OverlayController.logError(throwable);
            }
        });
    }

    public final void attachOverlay() {
        if (this.overlayService != null) {
            try {
                if (this.overlayCallback == null) {
                    // One callback object is kept across attaches and repointed at this controller
                    // and the current window each time.
                    this.overlayCallback = new OverlayCallback();
                }
                this.overlayCallback.controller = this;
                this.overlayCallback.windowManager = this.activity.getWindowManager();
                Point point = new Point();
                this.overlayCallback.windowManager.getDefaultDisplay().getRealSize(point);
                // For a real display size of 1080 by 2340 this is -2340.
                this.overlayCallback.offscreenX = -Math.max(point.x, point.y);
                // With bit 4 of the window flags set, the window is fully transparent during the
                // attach and opaque again afterwards or on a remote failure.
                boolean hasTransparentFlag = (this.layoutParams.flags & 4) == 4;
                OverlayCallback overlayCallback = this.overlayCallback;
                overlayCallback.window = this.activity.getWindow();
                if (hasTransparentFlag) {
                    WindowUtils.setWindowAlpha(0.0f, overlayCallback.window);
                }
                // Services before API 3 take params and client options directly; later ones get a
                // bundle with params, configuration, client options and any extras.
                if (apiVersion < 3) {
                    this.overlayService.windowAttached(this.layoutParams, this.overlayCallback, this.clientOptions);
                } else {
                    Bundle args = new Bundle();
                    args.putParcelable("layout_params", this.layoutParams);
                    args.putParcelable("configuration", this.activity.getResources().getConfiguration());
                    args.putInt("client_options", this.clientOptions);
                    if (this.extras != null) {
                        args.putAll(this.extras);
                    }
                    this.overlayService.windowAttached2(args, this.overlayCallback);
                }
                // Before API 4 the service only learns resumed or paused, chosen by bit 2.
                if (apiVersion >= 4) {
                    this.overlayService.setActivityState(this.activityState);
                } else if ((this.activityState & 2) != 0) {
                    this.overlayService.onResume();
                } else {
                    this.overlayService.onPause();
                }
                if (hasTransparentFlag) {
                    WindowUtils.setWindowAlpha(1.0f, overlayCallback.window);
                }
            } catch (RemoteException e) {
                if ((this.layoutParams.flags & 4) == 4) {
                    WindowUtils.setWindowAlpha(1.0f, this.activity.getWindow());
                }
            }
        }
    }
}
