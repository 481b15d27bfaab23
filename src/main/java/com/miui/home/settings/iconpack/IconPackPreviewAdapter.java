/*
 * Shows a list of icon-pack preview items as an icon with an optional title, reusing row views
 * through a ViewHolder kept in each view's tag. The title text style is chosen once, when the
 * adapter is built, from ThemeUtils.useDarkIconTitle. The list is kept by reference, so the fill
 * methods that clear and refill it change what this adapter shows.
 */
package com.miui.home.settings.iconpack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;

import java.util.List;

public final class IconPackPreviewAdapter extends BaseAdapter {
    /**
     * The delegate context is used both for inflating rows and for applying the title style.
     */
    private Context context = MainApplication.getCurrentDelegate();
    private List<IconPackManager.IconInfo> items;
    private LayoutInflater inflater;
    private int titleStyle;

    final class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public IconPackPreviewAdapter(List<IconPackManager.IconInfo> infos) {
        this.items = infos;
        this.inflater = LayoutInflater.from(this.context);
        // Checked only here, so a later theme change does not affect an adapter that already
        // exists.
        if (ThemeUtils.useDarkIconTitle()) {
            this.titleStyle = R.style.WorkspaceIconTitle_dark;
        } else {
            this.titleStyle = R.style.WorkspaceIconTitle;
        }
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the ID, so IDs shift when the list changes.
        return (long)position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        View fillViews;
        ViewHolder viewHolder;
        // A recycled view already carries its ViewHolder, which saves repeating the findViewById
        // lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            fillViews = this.inflater.inflate(R.layout.icon_pack_preview_item, null);
            viewHolder.icon = fillViews.findViewById(R.id.icon_resource);
            viewHolder.title = fillViews.findViewById(R.id.icon_title);
            fillViews.setTag(viewHolder);
        } else {
            fillViews = view;
            viewHolder = (ViewHolder) view.getTag();
        }

        Drawable iconDrawable = ((IconPackManager.IconInfo) getItem(position)).icon;
        viewHolder.icon.setImageDrawable(iconDrawable);

        String titleText = ((IconPackManager.IconInfo) getItem(position)).label;
        // Secondary items have null labels and lose their title. The title is made visible again
        // in the other branch because a recycled row may have been hidden.
        if (titleText == null) {
            viewHolder.title.setVisibility(View.GONE);
        } else {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setTextAppearance(this.context, this.titleStyle);
            viewHolder.title.setText(titleText);
        }
        return fillViews;
    }
}
