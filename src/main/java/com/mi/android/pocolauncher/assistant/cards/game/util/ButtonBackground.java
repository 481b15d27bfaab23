/*
 * Builds a rounded button background that switches between a normal and a pressed blue color; each
 * call creates new drawables, so views don't share drawable state.
 */
package com.mi.android.pocolauncher.assistant.cards.game.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.mi.android.pocolauncher.assistant.R;

public final class ButtonBackground {
    public static Drawable createButtonBackground(Context context, float cornerRadius) {
        GradientDrawable normalBackground = new GradientDrawable();
        // cornerRadius is in pixels, as GradientDrawable takes it.
        normalBackground.setCornerRadius(cornerRadius);
        int normalColor = context.getResources().getColor(R.color.ms_blue_btn_normal);
        normalBackground.setColorFilter(normalColor, PorterDuff.Mode.SRC);


        GradientDrawable pressedBackground = new GradientDrawable();
        pressedBackground.setCornerRadius(cornerRadius);
        int pressedColor = context.getResources().getColor(R.color.ms_blue_btn_press);
        pressedBackground.setColorFilter(pressedColor, PorterDuff.Mode.SRC);

        StateListDrawable buttonBackground = new StateListDrawable();
        // StateListDrawable uses the first matching entry and the empty state set matches any
        // state, so the pressed entry must be added first.
        buttonBackground.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        buttonBackground.addState(new int[]{}, normalBackground);

        return buttonBackground;
    }
}
