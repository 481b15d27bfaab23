/*
 * Builds launcher shortcut items for a fixed list of system toggles and supplies their shared
 * background icon. getToggleShortcuts keeps the order of toggleIds, skips any id missing from the
 * device's toggle list, and returns an empty list when FeatureUtils reports toggles unsupported.
 * getToggleIcon prefers the theme's raw icon when DeviceUtils reports theme support, and otherwise
 * uses the bundled toggle_bg drawable.
 */
package com.miui.home.launcher.util.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.miui.home.R;
import com.miui.home.launcher.ToggleShortcutInfo;
import com.miui.home.launcher.util.DeviceUtils;
import com.miui.home.launcher.util.FeatureUtils;
import com.miui.home.launcher.ItemInfo;
import com.miui.launcher.utils.ToggleManagerUtils;

import java.util.ArrayList;
import java.util.List;

import miui.content.res.IconCustomizer;

public final class ToggleShortcuts {

    /**
     * The order here sets the order of the returned shortcuts, and each id is matched against
     * ToggleManagerUtils.getAllToggles.
     */
    private static List<Integer> toggleIds = new ArrayList<>();

    static {
        toggleIds.add(10);
        toggleIds.add(15);
        toggleIds.add(11);
        toggleIds.add(1);
        toggleIds.add(9);
    }

    public static ArrayList<ItemInfo> getToggleShortcuts(Context ctx) {
        ArrayList<ItemInfo> infos = new ArrayList<>();
        if (FeatureUtils.isToggleSupported()) {
            ArrayList<Integer> allToggles = ToggleManagerUtils.getAllToggles(ctx);
            int count = toggleIds.size();
            for (int i = 0; i < count; i++) {
                int toggleId = toggleIds.get(i);
                // contains on an Integer list uses equals, so the autoboxed id is compared by
                // value.
                if (allToggles.contains(toggleId)) {
                    ToggleShortcutInfo info = new ToggleShortcutInfo(4);
                    // Each shortcut fires this action with its toggle id in the ToggleId extra.
                    Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
                    intent.putExtra("ToggleId", toggleId);
                    info.intent = intent;
                    info.loadIcon(ctx);
                    info.displayType = 3;
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    public static BitmapDrawable getToggleIcon(Context ctx) {
        BitmapDrawable drawable = null;
        if (DeviceUtils.isMiuiThemeSupported()) {
            drawable = IconCustomizer.getRawIconDrawable("com.miui.home.toggle_bg.png");
        }
        // A missing theme icon, or no theme support at all, falls through to the bundled drawable.
        if (drawable == null) {
            drawable = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.toggle_bg);
        }
        return drawable;
    }
}
