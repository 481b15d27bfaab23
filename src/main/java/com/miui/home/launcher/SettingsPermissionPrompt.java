/*
 * Watches home-screen touches one event at a time to spot a double tap and lock the screen with
 * it. Down and up events share state across calls: each release records where and when a tap
 * ended, and the next press is compared against it. In timer lock mode the lock needs the
 * write-settings permission; without it, a bottom dialog sends the user to the system page that
 * grants it.
 */
package com.miui.home.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.FeatureUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.TouchFilter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.widget.CommonDialog;

final public class SettingsPermissionPrompt implements TouchFilter
{
    final TouchCallback listener;
    private Dialog dialog;
    Context context;
    /**
     * 0 between gestures, 1 for a first press, 2 for the second press of a double tap.
     */
    int touchState;
    boolean isLongPress;
    /**
     * Event time of the last tap's release, or 0 after a release that was not a tap.
     */
    long lastTouchTime;
    float lastX, lastY;
    float downX, downY;
    /**
     * Twice the platform's scaled touch slop, in pixels; used both for the tap check and for the
     * double-tap distance check.
     */
    int touchSlop;
    private final long delayMillis = 500;
    private Handler handler = new Handler();

    public SettingsPermissionPrompt(Context context, TouchCallback listener) {
        this.context = context;
        this.touchSlop = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
        this.listener = listener;
    }

    static interface TouchCallback {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Sees the touches on the home screen's empty space. A tap is a press released within the touch
     * slop; a press within 500 ms of a tap's release and within the slop of it is a double tap,
     * which, where the listener takes it, locks by the home settings' mode: at once (device admin)
     * or after the screen timeout (write-settings permission).
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Example with a slop of 32: a tap released at 1000 ms at (100, 200) and a press
                // at 1300 ms at (110, 205) give 300 <= 500, 10 <= 32 and 5 <= 32, so the state
                // becomes 2.
                touchState = event.getEventTime() - lastTouchTime <= delayMillis
                        && Math.abs(downX - lastX) <= touchSlop && Math.abs(downY - lastY) <= touchSlop ? 2 : 1;
                // Only a consumed double tap returns true; otherwise the event passes on with the
                // state left at 2, so its release records no tap.
                if (touchState == 2 && DefaultPrefManager.sInstance.isDoubleTapOn() && listener.onTouchEvent(event)) {
                    if (DefaultPrefManager.sInstance.getLockMode() == DefaultPrefManager.VALUE_LOCK_MODE_TIMER) {
                        showPermissionDialog();
                    } else {
                        FeatureUtils.lockScreen(context);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release of a double tap starts no new one.
                boolean tap = touchState == 1 && Math.abs(event.getX() - downX) <= touchSlop
                        && Math.abs(event.getY() - downY) <= touchSlop;
                // A time of 0 makes the next press a first press for any event time above 500 ms.
                lastTouchTime = tap ? event.getEventTime() : 0;
                lastX = event.getX();
                lastY = event.getY();
                touchState = 0;
                break;
            default:
                break;
        }
        return false;
    }

    final void showPermissionDialog() {
        boolean permissionGranted = false;
        // canWrite exists only from API 23, hence the version check; on older versions the dialog
        // is always shown.
        if (LauncherUtils2.isAtLeastMarshmallow() && Settings.System.canWrite(context)) {
            permissionGranted = true;
        }
        if (permissionGranted) {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
            Intent intent = new Intent(context, TimeoutLockScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // An open dialog is hidden before its reference is replaced by the new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
        dialog = CommonDialog.create(new CommonDialog
                .Builder(context)
                .setBottomGravity()
                .setTitle(R.string.timer_lock_request_permission_title)
                .setContentRes(R.string.timer_lock_request_permission_content)
                .setPositiveButton(R.string.setting_right_now, view -> {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    // The package: URI opens the settings page for this app in particular.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                    // Both buttons drop the reference, so the next prompt builds a fresh dialog.
                    dialog = null;
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                })
                .setNegativeButton(R.string.setting_no_thanks, view -> {
                    dialog = null;
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                })
                .params);
        dialog.show();
    }
}
