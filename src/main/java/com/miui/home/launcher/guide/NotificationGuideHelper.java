/*
 * Guides the user toward granting notification-listener access. showTipOnAppIcon puts a "1" badge
 * on a hotseat shortcut, showPermissionDialog offers to open the system settings, and dismissTips
 * removes the badge and turns the preference flag off. The guideItem field holds the badged
 * shortcut between these calls. It is only assigned while it is null, so calling showTipOnAppIcon
 * again keeps the existing badge. When the user chooses "right now", a result check is queued on
 * the launcher before settings open. Analytics events record each choice and each outcome.
 */
package com.miui.home.launcher.guide;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PermissionUtils;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class NotificationGuideHelper {
    /**
     * Shortcut that currently shows the tip badge, or null when no tip is shown. dismissTips
     * returns early on null, and showTipOnAppIcon only picks a new target while it is null.
     */
    private ShortcutInfo2 guideItem;

    @SensorsDataInstrumented
    private void onRightNowClick(Context context, View view) {
        // The access check is handed to postBindRunnable so it runs later rather than here, before
        // the settings screen has appeared. It is skipped entirely when no launcher exists.
        if (MainApplication.getLauncher() != null) {
            MainApplication.getLauncher().postBindRunnable(() -> showAccessResultToast(context));
        }
        PermissionUtils.openNotificationListenerSettings(MainApplication.getLauncher());
        ((Activity) context).overridePendingTransition(0, 0);
        showNotificationToast(context);

        // Action 1 means the user accepted; onLaterClick sends action 2 for the same event.
        AnalyticsEvent.create("First_Launch_Notification").put("action", 1).send();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private static void onLaterClick(View view) {
        AnalyticsEvent.create("First_Launch_Notification").put("action", 2).send();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Builds the toast from the application context and inflates the custom layout with a null
     * parent. It is pinned to the bottom and stretched across the full width.
     */
    public static void showNotificationToast(Context context) {
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(android.view.View.inflate(context.getApplicationContext(), R.layout.guide_notification_access_view, null));
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void showAccessResultToast(Context context) {
        // Result 1 means access was granted and -1 means it was not, each shown with its own
        // toast.
        if (PermissionUtils.isNotificationListenerEnabled(context)) {
            LauncherUtils2.showToast(context, R.string.set_notification_access_successfully, Toast.LENGTH_SHORT);
            AnalyticsEvent.create("First_Launch_Noti_Result").put("result", 1).send();
        } else {
            LauncherUtils2.showToast(context, R.string.set_notification_access_failed, Toast.LENGTH_SHORT);
            AnalyticsEvent.create("First_Launch_Noti_Result").put("result", -1).send();
        }
    }

    /**
     * The badge is cleared before the field is nulled, because the field is the only reference to
     * the badged shortcut. Writing false to the preference stops showTipOnAppIcon from passing its
     * first check again.
     */
    public final void dismissTips() {
        if (guideItem == null) {
            return;
        }
        guideItem.setBadge(null, false);
        guideItem.needsNotificationTip = false;
        guideItem = null;
        DefaultPrefManager.sInstance.setNeedToShowNotificationTips(false);
    }

    public final void showPermissionDialog(Context context) {
        com.widget.CommonDialog.create(new com.widget.CommonDialog.Builder(context)
                .setTitle(R.string.apply_for_permission)
                .setContentRes(R.string.apply_for_notification_access_permission)
                .setDimAmount2(0.6f)
                .setBottomGravity()
                .setNegativeButton(R.string.later, view -> onLaterClick(view))
                .setPositiveButton(R.string.right_now, v -> onRightNowClick(context, v)).params).show();
    }

    /**
     * A badge is placed only when all of these hold: the preference asks for tips, the ROM check
     * passes, the device is not a tablet, no tip is shown yet and listener access is missing.
     * Hotseat children are scanned in child order, and the first shortcut with a component outside
     * any "camera" package is chosen. Example: a hotseat of [camera, phone, browser] badges phone.
     * If no child qualifies, nothing changes.
     */
    public final void showTipOnAppIcon(Launcher launcher) {
        if (DefaultPrefManager.sInstance.isNeedToShowNotificationTips()) {
            if (LauncherUtils2.isCustomRom() && !LauncherUtils2.isTablet()) {
                if ((guideItem == null) && !PermissionUtils.isNotificationListenerEnabled(launcher)) {
                    int hotSeatsCount = launcher.hotSeats.getChildCount();
                    if (hotSeatsCount == 0) {
                        return;
                    }
                    ShortcutInfo2 targetInfo = null;
                    for (int i = 0; i < hotSeatsCount; ++i) {
                        // The cast assumes every hotseat child is an ItemIcon.
                        ItemIcon v = (ItemIcon) launcher.hotSeats.getChildAt(i);
                        if (v.getTag() instanceof ShortcutInfo2) {
                            ShortcutInfo2 info = (ShortcutInfo2) v.getTag();
                            if (info.componentName != null) {
                                // Any package name merely containing "camera" is skipped, and the
                                // scan continues with the next child.
                                if (info.componentName.getPackageName().contains("camera")) {
                                    continue;
                                }

                                targetInfo = info;
                                break;
                            }
                        }
                    }
                    if (targetInfo == null) {
                        return;
                    }
                    guideItem = targetInfo;
                    guideItem.needsNotificationTip = true;
                    // needsNotificationTip is set alongside the badge so other code reading the
                    // shortcut can tell the badge belongs to this tip.
                    guideItem.setBadge("1", false);
                }
            }
        }
    }
}
