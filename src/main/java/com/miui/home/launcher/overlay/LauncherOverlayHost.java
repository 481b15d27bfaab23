/*
 * Connects the launcher workspace to the overlay: scroll start, position and end from the
 * workspace go to the overlay service through OverlayController, while overlay scroll offsets and
 * active changes come back through OverlayStateListener. overlayController must be assigned before
 * any scroll call, since those methods dereference it.
 */
package com.miui.home.launcher.overlay;

import android.os.RemoteException;

import com.miui.home.launcher.Launcher;

public final class LauncherOverlayHost implements OverlayScrollHost, OverlayStateListener {
    public OverlayController overlayController;
    boolean overlayActive = false;
    final Launcher launcher;
    private OffsetListener scrollListener;

    public LauncherOverlayHost(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onOverlayScrolled(float progress) {
        if (this.scrollListener != null) {
            this.scrollListener.onOffsetChanged(progress);
        }
    }

    @Override
    public final void setOverlayActive(boolean active) {
        // Acts only on a real change; becoming active installs a new launcher offset listener,
        // resets it to offset 0 and hands this host to the workspace, while becoming inactive
        // hands the workspace null.
        if (active != this.overlayActive) {
            this.overlayActive = active;
            Launcher launcher = this.launcher;
            OverlayScrollHost host = active ? this : null;
            if (host != null) {
                OffsetListener listener = launcher.new LauncherOverlayCallbacks();
                host.setListener(listener);
                listener.onOffsetChanged(0.0f);
            }
            launcher.workspace.setLauncherOverlay(host);
        }
    }

    @Override
    public final void startScroll() {
        OverlayController controller = this.overlayController;
        if (controller.isOverlayConnected()) {
            try {
                controller.overlayService.startScroll();
            } catch (RemoteException remoteException) {
            }
        }
    }

    @Override
    public final void onScroll(float currentScroll) {
        OverlayController controller = this.overlayController;
        if (controller.isOverlayConnected()) {
            try {
                controller.overlayService.onScroll(currentScroll);
            } catch (RemoteException remoteException) {
            }
        }
    }

    @Override
    public final void setListener(OffsetListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public final void endScroll() {
        OverlayController controller = this.overlayController;
        if (controller.isOverlayConnected()) {
            try {
                controller.overlayService.endScroll();
            } catch (RemoteException remoteException) {
            }
        }
    }
}
