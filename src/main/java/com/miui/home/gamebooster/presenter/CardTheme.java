/*
 * Supplies the colours and background drawables for a card in one of two styles. create picks
 * LightTheme or DarkTheme from the launcher's dark mode and its drawer transparency. Card binders
 * then ask the chosen theme for text, icon and link colours, a tint list and backgrounds. Methods
 * that take a Context read colour resources; the others return fixed parsed colours.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.settings.background.DrawerBackgroundUtils;

public abstract class CardTheme {
    public abstract Drawable getButtonBackground(Context context);

    public abstract Drawable getCardBackground(Context context);

    public abstract int getHintColor(Context context);

    public abstract int getIconColor();

    public abstract int getLinkColor(Context context);

    public abstract int getSubtitleColor();

    public abstract ColorStateList getTintList(Context context);

    public abstract int getTextColor(Context context);

    public abstract int getTitleColor();

    /**
     * The colour comes from a SRC colour filter rather than a fill colour. All four corners share
     * the given radius, unlike the card backgrounds, which round only the bottom.
     */
    public static final Drawable createRoundedDrawable(int cornerRadius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
        return gradientDrawable;
    }

    public static CardTheme create() {
        // High transparency swaps the result in each mode. Dark mode with high transparency gives
        // DarkTheme, dark mode alone gives LightTheme, light mode with high transparency gives
        // LightTheme, and light mode alone gives DarkTheme.
        boolean isTransparencyHighInLightLauncher = DrawerBackgroundUtils.isTransparencyHighInLightLauncher();
        if (SystemUtil.isLauncherInDarkMode()) {
            if (isTransparencyHighInLightLauncher) {
                return new DarkTheme();
            }
            return new LightTheme();
        } else if (isTransparencyHighInLightLauncher) {
            return new LightTheme();
        } else {
            return new DarkTheme();
        }
    }

    /**
     * Uses the alpha70white and alpha60white resources for text, hint, tint and link colours. One
     * fixed parsed colour serves both the card and button backgrounds.
     */
    public static final class LightTheme extends CardTheme {
        @Override
        public final int getTitleColor() {
            return Color.parseColor("#E9E9E9");
        }

        @Override
        public final Drawable getCardBackground(Context context) {
            // The radii array holds x and y pairs for top-left, top-right, bottom-right and
            // bottom-left. 8 dp is converted to pixels once and used for both bottom pairs.
            int dpToPx = DensityUtils.dpToPx(8.0f);
            int parseColor = Color.parseColor("#CC1F1F1F");
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Only the bottom corners are rounded
            gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, (float) dpToPx, (float) dpToPx, (float) dpToPx, (float) dpToPx});
            // This uses the same SRC filter approach as createRoundedDrawable, so the shape shows
            // the parsed colour.
            gradientDrawable.setColorFilter(parseColor, PorterDuff.Mode.SRC);
            return gradientDrawable;
        }

        @Override
        public final int getSubtitleColor() {
            return Color.parseColor("#C0C0C0");
        }

        @Override
        public final int getTextColor(Context context) {
            // Text and link colours read the same resource, so changing alpha70white changes both.
            return context.getResources().getColor(R.color.alpha70white);
        }

        @Override
        public final int getIconColor() {
            return Color.parseColor("#E9E9E9");
        }

        @Override
        public final Drawable getButtonBackground(Context context) {
            return createRoundedDrawable(DensityUtils.dpToPx(8.0f), Color.parseColor("#CC1F1F1F"));
        }

        @Override
        public final int getHintColor(Context context) {
            return context.getResources().getColor(R.color.alpha60white);
        }

        @Override
        public final ColorStateList getTintList(Context context) {
            // The tint comes from the same alpha70white resource as text and link, loaded as a
            // ColorStateList.
            return ContextCompat.getColorStateList(context, R.color.alpha70white);
        }

        @Override
        public final int getLinkColor(Context context) {
            return context.getResources().getColor(R.color.alpha70white);
        }
    }

    /**
     * Mirrors LightTheme but uses alpha-black resources for text, hint, tint and link colours. The
     * alpha80white resource serves both backgrounds.
     */
    public static final class DarkTheme extends CardTheme {
        @Override
        public final int getTitleColor() {
            return Color.parseColor("#404040");
        }

        @Override
        public final Drawable getCardBackground(Context context) {
            int dpToPx = DensityUtils.dpToPx(8.0f);
            // The background reads a colour resource here, while LightTheme uses a fixed parsed
            // colour.
            int color = context.getResources().getColor(R.color.alpha80white);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Only the bottom corners are rounded
            gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, (float) dpToPx, (float) dpToPx, (float) dpToPx, (float) dpToPx});
            gradientDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
            return gradientDrawable;
        }

        @Override
        public final int getSubtitleColor() {
            return Color.parseColor("#9C9A9A");
        }

        @Override
        public final int getTextColor(Context context) {
            return context.getResources().getColor(R.color.alpha70black);
        }

        @Override
        public final int getIconColor() {
            return Color.parseColor("#404040");
        }

        @Override
        public final Drawable getButtonBackground(Context context) {
            // The button background rounds all four corners with the same 8 dp radius that the
            // card uses only on its bottom.
            return createRoundedDrawable(DensityUtils.dpToPx(8.0f), context.getResources().getColor(R.color.alpha80white));
        }

        @Override
        public final int getHintColor(Context context) {
            return context.getResources().getColor(R.color.alpha60black);
        }

        @Override
        public final ColorStateList getTintList(Context context) {
            return ContextCompat.getColorStateList(context, R.color.alpha70black);
        }

        @Override
        public final int getLinkColor(Context context) {
            return context.getResources().getColor(R.color.alpha70black);
        }
    }
}
