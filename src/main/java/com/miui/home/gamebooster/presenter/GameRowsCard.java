/*
 * Binds a card that lays its games out in a fixed number of sideways rows; subclasses choose only
 * the layout and the row count. bindCard takes the holder from the view's tag, sets the title and
 * padding, then throws away the old rows and deals the games out afresh. Each game becomes a new
 * GameItemView, filled and styled per bind.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardUpdate;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.home.gamebooster.view.GameItemView;

import java.util.List;

/**
 * A title over rows of games that scroll sideways. Game i goes to row i % rows, so the rows fill
 * column by column; the rows are rebuilt on each bind.
 */
public abstract class GameRowsCard implements CardUpdate {
    private final int layoutId;
    /**
     * Must be at least 1, since the deal below takes i % rowCount.
     */
    private final int rowCount;

    GameRowsCard(int layoutId, int rowCount) {
        this.layoutId = layoutId;
        this.rowCount = rowCount;
    }

    @Override
    public final int getLayoutId() {
        return layoutId;
    }

    @Override
    public final void bindCard(Context context, View view, BannerCardBean bannerCardBean, CardTheme cardTheme) {
        // The tag is the holder whose custom found this layout's views; a view from another card's
        // layout would fail this cast.
        VH vh = (VH) view.getTag();
        vh.refreshPadding(bannerCardBean.isFirst, bannerCardBean.isLast);
        vh.title.setText(bannerCardBean.getTitle());
        vh.title.setTextColor(cardTheme.getTitleColor());
        // A recycled view still holds the previous card's rows and games, so they are removed
        // before new ones are made.
        vh.rows.removeAllViews();
        LinearLayout[] rows = new LinearLayout[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = new LinearLayout(context);
            vh.rows.addView(rows[i]);
        }
        List<GameListItem> gameList = bannerCardBean.getGameList();
        // Every game cell gets the same fixed width and wraps its height.
        int width = context.getResources().getDimensionPixelSize(R.dimen.gbg_game_cell_width);
        for (int i = 0; i < gameList.size(); i++) {
            GameListItem gameListItem = gameList.get(i);
            // Each game is told its position i in the card's list.
            gameListItem.setGameIndex(i);
            GameItemView itemView = new GameItemView(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            // With 3 rows and 7 games, row 0 gets games 0, 3 and 6, row 1 gets 1 and 4, row 2 gets
            // 2 and 5.
            rows[i % rowCount].addView(itemView, width, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The cell is added first and filled afterwards; update also binds its clicks.
            itemView.update(bannerCardBean, gameListItem, bannerCardBean.getButtonText());
            itemView.applyStyle(cardTheme);
        }
        vh.container.setBackground(cardTheme.getButtonBackground(view.getContext()));
    }

    @Override
    public final Class<? extends GlobalCardVH> getViewHolderClass() {
        return VH.class;
    }

    @Keep
    public static class VH extends GlobalCardVH {
        View container;
        TextView title;
        LinearLayout rows;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            this.container = view.findViewById(R.id.container);
            this.title = view.findViewById(R.id.title);
            this.rows = view.findViewById(R.id.game_rows);
        }
    }
}
