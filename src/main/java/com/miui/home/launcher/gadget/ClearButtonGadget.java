/*
 * Defines a launcher gadget entry that passes fixed label and preview resources to GadgetInfo, and
 * restyles its icon through the system icon customizer when running on MIUI with that class
 * present.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.utils.MiuiSystemClassUtil;

import miui.content.res.IconCustomizer;

public final class ClearButtonGadget extends GadgetInfo {
    public ClearButtonGadget(int itemType) {
        super(itemType, 1, 1, R.string.gadget_clear_button_label, R.drawable.rocket_preview_icon, R.drawable.rocket_preview_icon, 0);
    }

    @Override
    public final Drawable getIcon(Context context) {
        Drawable drawable = super.getIcon(context);
        // Both checks must pass before IconCustomizer is touched; otherwise the inherited icon is
        // returned as is.
        if (LauncherUtils2.isMiuiSystem() && MiuiSystemClassUtil.sClassIconCustomizerExist) {
            return IconCustomizer.generateIconStyleDrawable(drawable);
        }
        return drawable;
    }
}
