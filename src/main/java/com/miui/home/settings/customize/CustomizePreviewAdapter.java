/*
 * Feeds app icons and labels into a RecyclerView grid that previews the home screen layout.
 * onCreateViewHolder inflates each cell, and the PreviewViewHolder constructor sizes it once: row
 * height from the screen's aspect ratio, icon and title size multiplied by iconScale, and title
 * colour picked from wallpaper brightness. onBindViewHolder then only swaps the drawable and text.
 * Because iconScale is read only while a holder is being built, holders that already exist keep
 * the scale they were built with after the field changes.
 */
package com.miui.home.settings.customize;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.util.WallpaperUtils;
import com.miui.home.launcher.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public final class CustomizePreviewAdapter extends RecyclerView.Adapter {
    /**
     * Backing list for getItemCount and onBindViewHolder; the fragment clears and refills it in
     * place rather than replacing it.
     */
    List<AppItem> items = new ArrayList<>();
    /**
     * Multiplies the resource icon size and title text size when each holder is built, so a value
     * of 1.0 keeps the sizes from resources.
     */
    float iconScale = 1.0F; // default zoom ratio
    int columnCount = 5;

    public final int getItemCount() {
        return items.size();
    }

    public final long getItemId(int position) {
        return 0L;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppItem item;
        // Ignores positions outside the list, so a stale bind request after the list shrinks does
        // not throw.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        item = items.get(position);
        if (holder instanceof PreviewViewHolder) {
            // A null entry leaves the recycled views showing whatever they were last bound to.
            if (item != null) {
                PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
                viewHolder.iconView.setImageDrawable(item.icon);
                viewHolder.titleView.setText(item.label);
            }
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_customize_preview_item, parent, false);
        return new PreviewViewHolder(view);
    }

    final class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            int cellHeight;
            int defaultIconSize;
            float defaultDefinedTitleSize;
            float width = DeviceConfig.getScreenWidth();
            float height = DeviceConfig.getScreenHeight();
            float bgRatio = height / width;
            // Only screens at or below 16:9 get an explicit row height. For example, a 1080x1920
            // screen gives 960 minus 20dp in pixels (60 at 3x density), which is 900, divided
            // across three rows, so each row is 300px. Taller screens keep the height from the
            // layout file.
            if (bgRatio <= 1.7777778F) {
                cellHeight = ((int) height / 2) - DensityUtils.dpToPx(20.0F);
                cellHeight = cellHeight / 3;
                itemView.getLayoutParams().height = cellHeight;
            }
            this.iconView = itemView.findViewById(R.id.icon_resource);
            this.titleView = itemView.findViewById(R.id.icon_title);
            if (DeviceConfig.isNote720p()) {
                defaultIconSize = iconView.getResources().getDimensionPixelSize(R.dimen.config_note_720p_icon_width);
            } else {
                defaultIconSize = iconView.getResources().getDimensionPixelSize(R.dimen.config_icon_width_bm);
            }
            // The title's base size in pixels comes from the inflated layout, so scaling starts
            // from the XML value.
            defaultDefinedTitleSize = this.titleView.getTextSize();
            // For example, a 36px title at a zoom of 1.2 becomes 43.2px, and the icon is scaled
            // the same way and then truncated to whole pixels.
            float titleSize = defaultDefinedTitleSize * iconScale;
            int iconSize = (int) (defaultIconSize * iconScale);
            this.iconView.getLayoutParams().width = iconSize;
            this.iconView.getLayoutParams().height = iconSize;
            this.iconView.requestLayout();
            // setTextSize(float) takes sp, so the scaled pixel size is converted back before it is
            // applied.
            titleView.setTextSize(DensityUtils.pxToSp(titleSize));
            // Caps the label at the icon's width so long names stay within the cell column.
            titleView.setMaxWidth(iconSize);
            // Dark text goes over light wallpapers and light text over dark ones, so labels stay
            // readable against the preview background.
            if (WallpaperUtils.isLightWallpaper()) {
                titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.alpha70black));
            } else {
                titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.alpha90white));
            }
        }
    }
}
