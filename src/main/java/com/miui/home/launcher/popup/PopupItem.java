/*
 * Supplies the icon, label and click action of the launcher's own popup row. The click opens the
 * system's app details page for the item's component and user, then closes every floating view.
 */
package com.miui.home.launcher.popup;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.AbstractFloatingView;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;

/** A popup row the launcher itself offers for an app: its app info page. */
public class PopupItem {
    public Drawable getIcon(Context context) {
        return context.getDrawable(R.drawable.ic_popup_app_info);
    }

    public String getLabel(Context context) {
        return context.getString(R.string.popup_app_info);
    }

    public View.OnClickListener getClickListener(Launcher launcher, ItemInfo info) {
        return view -> {
            // The tapped row's on-screen bounds go to the details activity as its source
            // rectangle, so the page can open from that spot.
            Rect bounds = new Rect();
            view.getGlobalVisibleRect(bounds);
            ((LauncherApps) launcher.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                    .startAppDetailsActivity(info.getTargetComponent(), info.getUser(), bounds, null);
            AbstractFloatingView.closeAllOpenViews(launcher, true);
        };
    }
}
