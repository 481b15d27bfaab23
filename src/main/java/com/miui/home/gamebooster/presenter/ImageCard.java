/*
 * Binds cards built around one image; subclasses choose only the layout. Title and button are
 * filled only where the layout has them, since findViewById gives null for views it lacks. A tap
 * on the card or its button goes through CardHelper.bindClick with the card and its first game, or
 * null when the card has no games.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardUpdate;
import com.miui.home.gamebooster.bean.GameListItem;

/**
 * A card showing its image, and its title and button where the layout has them. A tap opens the
 * card's link, else its first game's.
 */
public abstract class ImageCard implements CardUpdate {
    private final int layoutId;

    ImageCard(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public final int getLayoutId() {
        return layoutId;
    }

    @Override
    public final void bindCard(Context context, View view, BannerCardBean bannerCardBean, CardTheme cardTheme) {
        VH vh = (VH) view.getTag();
        vh.refreshPadding(bannerCardBean.isFirst, bannerCardBean.isLast);
        // The placeholder shows until the image loads.
        CardHelper.loadImage(context, bannerCardBean.getImage(), vh.image, R.drawable.gbg_image_placeholder);
        if (vh.title != null) {
            vh.title.setText(bannerCardBean.getTitle());
            vh.title.setTextColor(cardTheme.getTitleColor());
        }
        if (vh.button != null) {
            // An empty button text falls back to the gbg_play string.
            vh.button.setText(TextUtils.isEmpty(bannerCardBean.getButtonText())
                    ? context.getString(R.string.gbg_play) : bannerCardBean.getButtonText());
        }
        // Image cards are valid with an empty game list, as invalidData checks only the image, so
        // null here is a normal case.
        GameListItem first = bannerCardBean.getGameList().isEmpty() ? null : bannerCardBean.getGameList().get(0);
        // vh.button is null on layouts without a button.
        CardHelper.bindClick(context, bannerCardBean, first, vh.container, vh.button);
        // The background comes from the theme on every bind, so a recycled view takes on the
        // current theme.
        vh.container.setBackground(cardTheme.getButtonBackground(view.getContext()));
    }

    @Override
    public final Class<? extends GlobalCardVH> getViewHolderClass() {
        return VH.class;
    }

    @Keep
    public static class VH extends GlobalCardVH {
        View container;
        ImageView image;
        TextView title;
        TextView button;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            this.container = view.findViewById(R.id.container);
            this.image = view.findViewById(R.id.image);
            this.title = view.findViewById(R.id.title);
            this.button = view.findViewById(R.id.button);
        }
    }
}
