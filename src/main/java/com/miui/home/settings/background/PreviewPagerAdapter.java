/*
 * Supplies the three preview pages of the fragment's pager, each an ImageView chosen from the
 * uiMode and transparencyType fields, which the fragment sets before re-attaching the adapter. On
 * the drawer page at a non-zero level, the wallpaper (or a default color) is drawn behind the
 * image and tinted with the mode's color at that level's alpha. Each page is sized to a 9:16 share
 * of the screen width.
 */
package com.miui.home.settings.background;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.MainApplication;

public final class PreviewPagerAdapter extends PagerAdapter {
    /**
     * Set by the fragment from the pager's height; 0 until the pager is laid out.
     */
    int previewHeight;
    int uiMode;
    int transparencyType;

    Drawable backgroundDrawable;

    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ImageView previewImage = new ImageView(container.getContext());
        previewImage.setImageResource(DrawerBackgroundUtils.getPreviewDrawableRes(this.uiMode, transparencyType, position));
        // Only the drawer page at a non-zero level gets a background; at level 0 the opaque image
        // stands alone.
        if ((position == 0) && (transparencyType != 0)) {
            if (backgroundDrawable != null) {
                previewImage.setBackground(backgroundDrawable);
            } else {
                previewImage.setBackgroundColor(
                        ContextCompat.getColor(MainApplication.getInstance(), R.color.icon_pack_default_preview_bg));
            }

            int backgroundColor;
            if (uiMode == 1) {
                backgroundColor = ContextCompat.getColor(previewImage.getContext(), R.color.white);
            } else {
                backgroundColor = ContextCompat.getColor(previewImage.getContext(), R.color.black);
            }

            backgroundColor = DrawerBackgroundUtils.colorWithAlpha(backgroundColor, DrawerBackgroundUtils.getTransparencyAlpha(transparencyType));
            // SRC_ATOP paints the tint only where the background has pixels. Example: dark mode at
            // index 1 lays black at alpha 0xBF (255 × 0.75, truncated) over the wallpaper.
            previewImage.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
        container.addView(previewImage);
        return previewImage;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final float getPageWidth(int position) {
        // Before layout the height is 0 and 1F is returned. Otherwise, e.g. height 1600 → width
        // 900, as a share of the screen width the pager spans.
        if (previewHeight == 0) {
            return 1F;
        }
        int width = previewHeight * 9 / 16;
        return ((float) width) / DeviceConfig.getScreenWidth();
    }
}
