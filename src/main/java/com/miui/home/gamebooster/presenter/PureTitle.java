/*
 * Binds a section-title card: the title takes the theme's title color, and the button text becomes
 * a tappable link only when the card has a link. The game passed to CardHelper.bindClick is null,
 * so the tap goes by the card alone.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardUpdate;

/**
 * A section title, with its button text as a link when the card has a link.
 */
public final class PureTitle implements CardUpdate {
    @Override
    public final int getLayoutId() {
        return R.layout.gbg_pure_title;
    }

    @Override
    public final void bindCard(Context context, View view, BannerCardBean bannerCardBean, CardTheme cardTheme) {
        VH vh = (VH) view.getTag();
        vh.refreshPadding(bannerCardBean.isFirst, bannerCardBean.isLast);
        vh.title.setText(bannerCardBean.getTitle());
        vh.title.setTextColor(cardTheme.getTitleColor());
        // An empty or missing link counts as none.
        boolean hasLink = !TextUtils.isEmpty(bannerCardBean.getLink());
        // The link view is hidden rather than emptied, so a title without a link takes no space
        // beside it.
        vh.link.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a recycled view never shows an earlier card's text.
        vh.link.setText(bannerCardBean.getButtonText());
        vh.link.setTextColor(cardTheme.getLinkColor(context));
        // Without a link the view is GONE, so a listener left from an earlier bind cannot be
        // tapped.
        if (hasLink) {
            CardHelper.bindClick(context, bannerCardBean, null, vh.link);
        }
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
        TextView link;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            this.container = view.findViewById(R.id.container);
            this.title = view.findViewById(R.id.title);
            this.link = view.findViewById(R.id.link);
        }
    }
}
