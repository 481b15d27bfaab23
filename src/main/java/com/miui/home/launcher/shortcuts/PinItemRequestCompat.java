package com.miui.home.launcher.shortcuts;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Parcelable;

/**
 * The request of an app to pin a shortcut (or widget) on the home screen, as the system hands it to
 * the launcher in the intent's EXTRA_PIN_ITEM_REQUEST; reached by reflection, as on older systems.
 */
public class PinItemRequestCompat {
    private final Parcelable request;

    private PinItemRequestCompat(Parcelable request) {
        this.request = request;
    }

    /** The request the intent carries, or null. */
    public static PinItemRequestCompat getPinItemRequest(Intent intent) {
        Parcelable request = intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST);
        return request != null ? new PinItemRequestCompat(request) : null;
    }

    /** 1 a shortcut, 2 a widget. */
    public int getRequestType() {
        Integer type = invokeMethod("getRequestType");
        return type != null ? type : 0;
    }

    public boolean isValid() {
        return Boolean.TRUE.equals(invokeMethod("isValid"));
    }

    /** Tells the app its item is pinned; false when the request is no longer valid. */
    public boolean accept() {
        return Boolean.TRUE.equals(invokeMethod("accept"));
    }

    /** The value of the request's no-argument method, or null when it fails. */
    @SuppressWarnings("unchecked")
    public <T> T invokeMethod(String name) {
        try {
            return (T) request.getClass().getMethod(name).invoke(request);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T invokeGetter(String name) {
        return invokeMethod(name);
    }
}
