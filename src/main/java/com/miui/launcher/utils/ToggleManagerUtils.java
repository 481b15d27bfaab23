/*
 * Shares one ToggleManager and passes its toggle-change callback on to any number of launcher
 * listeners. getToggleManager creates the manager on first use and registers
 * sToggleChangedListener on it. That listener, holding sLock, calls every listener in sListeners
 * that is still reachable. Listeners are held by WeakReference, so a caller must keep its own
 * strong reference or it stops getting callbacks once collected. The other static methods pass
 * straight through to ToggleManager.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import miui.app.ToggleManager;

public class ToggleManagerUtils {
    public static final int TOGGLE_DATA = 1;
    public static final int TOGGLE_DIVIDER = 0;
    public static final int TOGGLE_FLIGHT_MODE = 9;
    public static final int TOGGLE_LOCK = 10;
    public static final int TOGGLE_TORCH = 11;
    public static final int TOGGLE_WIFI = 15;
    private static Object sLock = new Object();
    private static ArrayList<WeakReference<MiuiToggleChangedListener>> sListeners = new ArrayList<>();
    /**
     * Holds sLock while calling listeners, so a listener must not add or remove listeners from
     * inside OnToggleChanged: the lock is reentrant, and the list would change during iteration.
     */
    private static ToggleManager.OnToggleChangedListener sToggleChangedListener = new ToggleManager.OnToggleChangedListener() {
        @Override
        public final void OnToggleChanged(int toggleId) {
            synchronized (ToggleManagerUtils.sLock) {
                for (Iterator it = ToggleManagerUtils.sListeners.iterator(); it.hasNext(); ) {
                    WeakReference weakReference = (WeakReference) it.next();
                    MiuiToggleChangedListener miuiToggleChangedListener = (MiuiToggleChangedListener) weakReference.get();
                    // Cleared references are skipped but stay in sListeners.
                    if (miuiToggleChangedListener != null) {
                        miuiToggleChangedListener.OnToggleChanged(toggleId);
                    }
                }
            }
        }
    };
    private static ToggleManager sToggleManager = null;

    public interface MiuiToggleChangedListener {
        void OnToggleChanged(int toggleId);
    }

    public static void addToggleListener(Context context, MiuiToggleChangedListener listener) {
        synchronized (sLock) {
            // Creating the manager first makes sure the dispatcher is registered before any
            // listener is stored.
            if (sToggleManager == null) {
                getToggleManager(context);
            }
            // There is no duplicate check, so adding the same listener twice makes it run twice
            // per change.
            sListeners.add(new WeakReference<>(listener));
        }
    }

    public static ArrayList<Integer> getAllToggles(Context context) {
        return ToggleManager.getAllToggles(context);
    }

    public static int getGeneralImage(int toggleId) {
        return ToggleManager.getGeneralImage(toggleId);
    }

    public static Drawable getImageDrawable(int toggleId, Context context) {
        return ToggleManager.getImageDrawable(toggleId, context);
    }

    public static int getName(int toggleId) {
        return ToggleManager.getName(toggleId);
    }

    public static boolean getStatus(int toggleId) {
        return ToggleManager.getStatus(toggleId);
    }

    public static String getStatusName(int toggleId, Resources resources) {
        return ToggleManager.getStatusName(toggleId, resources);
    }

    public static int getToggleIdFromString(String toggleStr) {
        return ToggleManager.getToggleIdFromString(toggleStr);
    }

    public static ToggleManager getToggleManager(Context context) {
        synchronized (sLock) {
            // Only the first call's context is used; later calls return the same manager whatever
            // context they pass.
            if (sToggleManager == null) {
                sToggleManager = ToggleManager.createInstance(context);
                sToggleManager.setOnToggleChangedListener(sToggleChangedListener);
            }
            return sToggleManager;
        }
    }

    public static String getToggleStringFromId(int toggleId) {
        return ToggleManager.getToggleStringFromId(toggleId);
    }

    public static void initDrawable(int toggleId, Drawable drawable) {
        ToggleManager.initDrawable(toggleId, drawable);
    }

    public static void removeToggleListener(MiuiToggleChangedListener listener) {
        synchronized (sLock) {
            for (Iterator<WeakReference<MiuiToggleChangedListener>> it = sListeners.iterator(); it.hasNext(); ) {
                // Compares by identity and removes only the first match, so a listener added twice
                // still gets one callback per change afterwards.
                if (it.next().get() == listener) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
