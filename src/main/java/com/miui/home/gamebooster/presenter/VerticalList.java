/*
 * Renders a vertical game-list card with three fixed GameItemView slots. The view holder finds the
 * slots once, and bindCard fills them from the card's game list, applies the theme and sets the
 * container background.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardUpdate;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.home.gamebooster.view.GameItemView;
import com.miui.launcher.utils.CollectionUtils;

import java.util.List;

public final class VerticalList implements CardUpdate {
    /**
     * The order of these ids sets the on-screen slot order and the slot count for every card.
     */
    private static int[] gameItemIds = new int[]{R.id.gameItemView00, R.id.gameItemView01, R.id.gameItemView02};

    @Override
    public final int getLayoutId() {
        return R.layout.gbg_card_game_list_vertical;
    }

    @Override
    public final void bindCard(Context context, View view, BannerCardBean bannerCardBean, CardTheme cardTheme) {
        List<GameListItem> gameList = bannerCardBean.getGameList();
        // An empty or missing game list returns before touching padding or slots.
        if (CollectionUtils.isEmpty(gameList)) {
            return;
        }
        VH vh = (VH) view.getTag();
        vh.refreshPadding(bannerCardBean.isFirst, bannerCardBean.isLast);
        // Extra games past the slot count are not shown. When there are fewer games than slots,
        // the spare slots are hidden.
        int min = Math.min(gameList.size(), vh.itemArr.length);
        for (int i = min; i < vh.itemArr.length; i++) {
            vh.itemArr[i].setVisibility(View.GONE);
        }
        // Example: five games fill all three slots, while two games fill slots 0 and 1 and slot 2
        // was already hidden above.
        for (int i = 0; i < min; i++) {
            vh.itemArr[i].setVisibility(View.VISIBLE);
            GameListItem gameListItem = gameList.get(i);
            // The stored index is the game's position within the visible slots, and click
            // analytics later report it.
            gameListItem.setGameIndex(i);
            vh.itemArr[i].update(bannerCardBean, gameListItem, bannerCardBean.getButtonText());
            vh.itemArr[i].applyStyle(cardTheme);
        }
        // The container uses the theme's button background, whose corners are all rounded.
        vh.container.setBackground(cardTheme.getButtonBackground(view.getContext()));
    }

    @Override
    public final Class<? extends GlobalCardVH> getViewHolderClass() {
        return VH.class;
    }

    @Keep
    public static class VH extends GlobalCardVH {
        View container;
        GameItemView[] itemArr;

        /**
         * Calls super.custom first, then caches the container and each slot, so itemArr always has
         * as many entries as gameItemIds.
         */
        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            this.container = view.findViewById(R.id.container);
            this.itemArr = new GameItemView[VerticalList.gameItemIds.length];
            for (int i = 0; i < VerticalList.gameItemIds.length; i++) {
                this.itemArr[i] = (GameItemView) view.findViewById(VerticalList.gameItemIds[i]);
            }
        }
    }
}
