/*
 * Locks the screen by the first route that works. With the status bar trigger available, it sends
 * a toggle broadcast; failing that, it calls DevicePolicyManager.lockNow when this app's
 * LockReceiver is an active admin. Otherwise it shows a dialog asking the user to grant admin
 * rights. The dialog is held in a static field, so a prompt still showing is dismissed before a
 * new one appears, and each button handler clears the field.
 */
package com.miui.home.launcher.util;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.gadget.LockReceiver;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public final class FeatureUtils {
    /**
     * Only one lock prompt is tracked at a time; it is set when shown and set to null by either
     * button.
     */
    private static Dialog dialog;

    /**
     * Quick-settings toggles can be placed as shortcuts only on the ROM that has them.
     */
    public static boolean isToggleSupported() {
        return LauncherUtils2.isMiuiSystem();
    }

    /**
     * The status bar's own lock toggle is there, so gestures can lock through it.
     */
    public static boolean isFeatureEnabled() {
        return LauncherUtils2.isTriggerAvailable();
    }

    public static void lockScreen(Context context) {
        // tryPrepareStatusBarToggle has already triggered the toggle by the time this broadcast is
        // sent.
        if (tryPrepareStatusBarToggle()) {
            Intent intent = new Intent("com.miui.app.ExtraStatusBarManager.action_TRIGGER_TOGGLE");
            intent.putExtra("com.miui.app.ExtraStatusBarManager.extra_TOGGLE_ID", 10);
            context.sendBroadcast(intent);
            return;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService("device_policy");
        ComponentName componentName = new ComponentName(context, LockReceiver.class);
        // getSystemService may return null, in which case the admin path is skipped and the prompt
        // is shown.
        if (devicePolicyManager != null && devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.lockNow();
            return;
        }
        // Dismissing first keeps repeated calls from stacking up prompts.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Without device admin rights, ask the user to grant them
        dialog = CommonDialog.create(new CommonDialog.Builder(context).setBottomGravity()
                .setTitle(R.string.timer_lock_request_permission_title)
                .setContentRes(R.string.timer_lock_request_permission_content)
                .setPositiveButton(R.string.setting_right_now, view -> requestDeviceAdmin(componentName, context, view))
                .setNegativeButton(R.string.setting_no_thanks, view -> onDismissClick(view)).params);
        dialog.show();
    }

    @SensorsDataInstrumented
    private static void requestDeviceAdmin(ComponentName componentName, Context context, View view) {
        // Opens the system screen for adding LockReceiver as a device admin; the admin becomes
        // active only if the user accepts there.
        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        intent.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
        context.startActivity(intent);
        dialog = null;
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private static void onDismissClick(View view) {
        dialog = null;
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returns false only when the trigger is unavailable; otherwise it triggers the toggle and
     * then returns true.
     */
    public static boolean tryPrepareStatusBarToggle() {
        if (!LauncherUtils2.isTriggerAvailable()) {
            return false;
        }
        LauncherUtils2.triggerToggle();
        return true;
    }
}
