package com.miui.home.launcher.gadget;

import android.app.admin.DeviceAdminReceiver;

/** The device admin the lock button asks for, to lock the screen with DevicePolicyManager.lockNow. */
public class LockReceiver extends DeviceAdminReceiver {
}
