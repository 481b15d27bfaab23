package com.miui.home.launcher.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.AbstractFloatingView;
import com.miui.home.launcher.DragLayer;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.drag.TouchState;
import com.miui.home.launcher.notification.NotificationItem;
import com.miui.home.launcher.notification.NotificationItemView;
import com.miui.home.launcher.shortcuts.DeepShortcutView;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The popup a long press on an app's icon opens over it: the app's newest notification, up to four
 * of its shortcuts and the launcher's own rows. Moving the finger far enough starts the icon's
 * drag and closes the popup.
 */
public class PopupContainerWithArrow extends AbstractFloatingView implements TouchState.TouchCallback {
    /** The icon the popup opened on. */
    public View opener;
    private Launcher launcher;
    private ItemInfo itemInfo;
    private NotificationItemView notificationView;

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the popup of an app's icon and gives the drag options that close it once the drag
     * starts; plain options for other views.
     */
    public static TouchState createPopup(View icon) {
        TouchState touchState = new TouchState();
        Launcher launcher = Launcher.fromContext(icon.getContext());
        if (!(icon.getTag() instanceof ItemInfo) || ((ItemInfo) icon.getTag()).itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || ((ItemInfo) icon.getTag()).getTargetComponent() == null || findOpenPopup(launcher) != null) {
            return touchState;
        }
        ItemInfo info = (ItemInfo) icon.getTag();
        PopupContainerWithArrow popup = (PopupContainerWithArrow) LayoutInflater.from(launcher)
                .inflate(R.layout.popup_container, launcher.dragLayer, false);
        popup.populateAndShow(launcher, icon, info);
        touchState.callback = popup;
        return touchState;
    }

    public static PopupContainerWithArrow findOpenPopup(Launcher launcher) {
        AbstractFloatingView view = getOpenView(launcher);
        return view instanceof PopupContainerWithArrow ? (PopupContainerWithArrow) view : null;
    }

    private void populateAndShow(Launcher launcher, View icon, ItemInfo info) {
        this.launcher = launcher;
        this.opener = icon;
        this.itemInfo = info;
        PopupManager popupManager = launcher.popupManager;
        List<String> shortcutIds = popupManager.getShortcutIds(info);
        List<NotificationItem> notifications = popupManager.getNotificationKeys(info);
        List<PopupItem> systemItems = Collections.singletonList(new PopupItem());
        List<DeepShortcutView> shortcutViews = new ArrayList<>();
        List<View> systemViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (PopupPopulator.Item item : PopupPopulator.buildItemLayout(getContext(), shortcutIds, notifications, systemItems)) {
            View view = inflater.inflate(item.layoutId, this, false);
            addView(view);
            if (item == PopupPopulator.Item.NOTIFICATION) {
                notificationView = (NotificationItemView) view;
            } else if (item == PopupPopulator.Item.SHORTCUT) {
                shortcutViews.add((DeepShortcutView) view);
            } else {
                systemViews.add(view);
            }
        }
        showAbove(icon);
        Handler handler = new Handler(Looper.getMainLooper());
        populate(PopupPopulator.buildPopulateTask(launcher, info, handler, this,
                shortcutIds, shortcutViews, notifications, notificationView, systemItems, systemViews));
    }

    /** Placed over the icon, or under it when there is no room above. */
    private void showAbove(View icon) {
        DragLayer dragLayer = launcher.dragLayer;
        int width = Math.min(getLayoutParams().width, dragLayer.getWidth());
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dragLayer.getHeight(), View.MeasureSpec.AT_MOST));
        int[] loc = new int[2];
        dragLayer.getLocationInDragLayer(icon, loc, false);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.customPosition = true;
        lp.x = Math.max(0, Math.min(loc[0], dragLayer.getWidth() - getMeasuredWidth()));
        lp.y = loc[1] - getMeasuredHeight() >= 0 ? loc[1] - getMeasuredHeight() : loc[1] + icon.getHeight();
        dragLayer.addView(this, lp);
    }

    /** Notifications of these apps changed: the row shows them again. */
    public void updateItems(Set<PackageUserKey> keys) {
        if (notificationView != null && keys.contains(PackageUserKey.fromItemInfo(itemInfo))) {
            populate(PopupPopulator.buildPopulateTask(launcher, itemInfo,
                    new Handler(Looper.getMainLooper()), this, Collections.emptyList(), Collections.emptyList(),
                    launcher.popupManager.getNotificationKeys(itemInfo), notificationView, Collections.emptyList(),
                    Collections.emptyList()));
        }
    }

    /** The slow part (queries, icons) runs on the model's worker; the rows are bound on the main thread. */
    private static void populate(Callable<?> task) {
        LauncherModel.runOnWorkerThread(() -> {
            try {
                task.call();
            } catch (Exception e) {
                Log.e("PopupContainer", "populate", e);
            }
        });
    }

    /** The drag may begin once the finger moved further than a touch slop. */
    @Override
    public boolean onSlide(double distance) {
        return distance > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** The icon's drag began: the popup goes. */
    @Override
    public void onStateChanged(boolean dragging) {
        if (dragging) {
            close(true);
        }
    }

    @Override
    protected void handleClose(boolean animate) {
        if (animate) {
            animate().alpha(0).setDuration(150).withEndAction(() -> launcher.dragLayer.removeView(this)).start();
        } else {
            launcher.dragLayer.removeView(this);
        }
    }
}
