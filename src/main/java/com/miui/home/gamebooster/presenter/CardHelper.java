/*
 * Shared helpers for card views. They read the card corner radius, load images with Glide, and
 * wire click actions that open a card's or a game's link and record analytics.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.home.R;
import com.miui.home.gamebooster.analytics.AnalyticsTracker;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.gamebooster.prefs.GameCenterContext;
import com.miui.home.gamebooster.view.RoundedImageView;

import java.lang.ref.WeakReference;

public final class CardHelper {
    static int getCornerRadius(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.gbg_card_button_radius);
    }

    public static void bindClick(final Context context, final BannerCardBean bannerCardBean, final GameListItem gameListItem, View... viewArr) {
        // openLink runs at click time, so the link and title are read from the bean and item then,
        // not when the click is bound.
        BannerSettings.setClickAction(() -> openLink(bannerCardBean, gameListItem, context), viewArr);
    }

    public static void loadImage(Context context, String imageUrl, ImageView imageView, int placeholderResId) {
        WeakReference weakReference = new WeakReference(imageView);
        imageView = (ImageView) weakReference.get();
        int cornerRadius = getCornerRadius(context);
        // Only a RoundedImageView gets the corner radius; other image views load unrounded.
        if (imageView instanceof RoundedImageView) {
            ((RoundedImageView) imageView).setCornerRadius(cornerRadius);
        }
        // Glide is tied to the GameCenterContext context rather than the passed one, and the
        // placeholder doubles as the error image.
        Glide.with(GameCenterContext.getContext()).load(imageUrl).apply(new com.bumptech.glide.request.RequestOptions().placeholder(placeholderResId).error(placeholderResId)).into(imageView);
    }

    /**
     * The card's own link wins over the game item's. The title falls back to the game_center
     * string when it is empty.
     */
    private static void openLink(BannerCardBean bannerCardBean, GameListItem gameListItem, Context context) {
        String link = "";
        String title = link;
        if (!TextUtils.isEmpty(bannerCardBean.getLink())) {
            link = bannerCardBean.getLink();
            title = bannerCardBean.getTitle();
        } else if (gameListItem != null && !TextUtils.isEmpty(gameListItem.getGameLink())) {
            link = gameListItem.getGameLink();
            title = gameListItem.getName();
        }
        if (!TextUtils.isEmpty(link)) {
            if (BannerSettings.isInternalLink(link)) {
                BannerSettings.openInternalLink(context, link);
            } else {
                BannerSettings.openWebLink(context, link, TextUtils.isEmpty(title) ? context.getString(R.string.game_center) : title);
                // Only web links record an H5 click. With no game item, it records index 1 and id
                // 0.
                AnalyticsTracker.trackClickH5Page(gameListItem==null ? 1:gameListItem.gameIndex,gameListItem==null ? 0:gameListItem.id);
            }
        }
        // This runs even when no link was found, so every click is counted as a game-page click.
        AnalyticsTracker.trackClickGamePage(bannerCardBean.type,gameListItem!=null ? gameListItem.gameIndex : 1,gameListItem!=null ? gameListItem.id : 0);
    }
}
