/*
 * Binds the feed's introduction card, whose texts come from its layout. Only padding, colors and
 * background follow the card and the theme.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardUpdate;

/**
 * The header card that introduces the feed, shown on one load only.
 */
public final class UserGuide implements CardUpdate {
    @Override
    public final int getLayoutId() {
        return R.layout.gbg_user_guide;
    }

    @Override
    public final void bindCard(Context context, View view, BannerCardBean bannerCardBean, CardTheme cardTheme) {
        VH vh = (VH) view.getTag();
        // The card's data is read only for its isFirst and isLast padding.
        vh.refreshPadding(bannerCardBean.isFirst, bannerCardBean.isLast);
        // The title and text take separate theme colors; the text color needs a context.
        vh.title.setTextColor(cardTheme.getTitleColor());
        vh.text.setTextColor(cardTheme.getTextColor(context));
        // The background is set on each bind, so a recycled view follows the current theme.
        vh.container.setBackground(cardTheme.getButtonBackground(context));
    }

    @Override
    public final Class<? extends GlobalCardVH> getViewHolderClass() {
        return VH.class;
    }

    @Keep
    public static class VH extends GlobalCardVH {
        View container;
        TextView title;
        TextView text;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            this.container = view.findViewById(R.id.container);
            this.title = view.findViewById(R.id.title);
            this.text = view.findViewById(R.id.text);
        }
    }
}
