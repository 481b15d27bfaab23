/*
 * Process-wide ServiceConnection that binds the overlay service and forwards the resulting binder
 * to the current OverlayController. It holds the application context and only a weak reference to
 * the controller, so it keeps neither the activity nor the controller alive. bound mirrors the
 * last bindService result, so repeat bind calls return early and a second unbind does nothing.
 */
package com.miui.home.launcher.overlay;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.android.libraries.launcherclient.ILauncherOverlay;

import java.lang.ref.WeakReference;

public final class OverlayServiceConnection implements ServiceConnection {
    @SuppressLint({"StaticFieldLeak"})
    public static OverlayServiceConnection instance;
    public ILauncherOverlay overlay;
    public WeakReference<OverlayController> controllerRef;
    private boolean shouldBind;
    private boolean bound;
    private Context context;
    private int bindFlags;

    private OverlayServiceConnection(Context context) {
        this.context = context;
        this.bindFlags = 33;
    }

    static OverlayServiceConnection getInstance(Context context) {
        if (instance == null) {
            instance = new OverlayServiceConnection(context.getApplicationContext());
        }
        return instance;
    }

    private void setOverlay(ILauncherOverlay overlay) {
        this.overlay = overlay;
        OverlayController controller = getController();
        if (controller != null) {
            // Before handing over the binder, the API version is re-resolved if the service was
            // earlier found missing, so attach picks the right remote call.
            OverlayController.reconnectIfMissing(this.context);
            controller.setOverlayService(this.overlay);
        }
    }

    private void bindIfNeeded() {
        // Binds automatically only while shouldBind is set and no binder is held.
        if (this.shouldBind && this.overlay == null) {
            bind();
        }
    }

    public final void setShouldBind(boolean shouldBind) {
        this.shouldBind = shouldBind;
        bindIfNeeded();
    }

    private OverlayController getController() {
        if (this.controllerRef != null) {
            return this.controllerRef.get();
        }
        return null;
    }

    public final boolean bind() {
        if (!((this.bound) == (true))) {
            try {
                // Any exception from bindService is logged and leaves bound false, so the method
                // returns false.
                this.bound = this.context.bindService(OverlayController.createIntent(this.context), this, this.bindFlags);
            } catch (Throwable th) {
                Log.e("LauncherClient", "Unable to connect to overlay service", th);
            }
        }
        return this.bound;
    }

    public final void unbind() {
        if (this.bound) {
            this.context.unbindService(this);
            this.bound = false;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        setOverlay(ILauncherOverlay.Stub.asInterface(service));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing the binder first makes the controller drop its overlay status to 0; the
        // controller then unbinds and schedules a delayed rebind.
        setOverlay(null);
        bindIfNeeded();
        OverlayController controller = getController();
        if (controller != null) {
            controller.unbindOverlayService();
            controller.scheduleRetry();
        }
    }
}
