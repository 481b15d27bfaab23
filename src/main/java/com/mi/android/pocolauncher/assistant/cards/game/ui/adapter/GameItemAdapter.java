/*
 * Binds CardItem2 entries into game cells, branching on each item's viewType. TYPE_GAME shows the
 * game's name and rounded icon; TYPE_FOOTER shows the "other" label with an add icon; TYPE_HEADER
 * paints grey rounded placeholder blocks behind the icon and title. getItemViewType returns the
 * same viewType, so holders are pooled per kind.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.common.adapter.BaseRecyclerAdapter;
import com.common.adapter.BaseViewHolder;
import com.mi.android.globallaunches.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.CardItem2;

public final class GameItemAdapter extends BaseRecyclerAdapter {

    private int iconRadius;

    public GameItemAdapter(Context context) {
        super(context, R.layout.ms_game_item);
        iconRadius = (int) context.getResources().getDimension(R.dimen.ms_game_item_icon_radius);
    }

    @Override
    public final void bindItem(BaseViewHolder holder, Object bean) {
        // The item is looked up by the holder's adapter position instead of being taken from the
        // bean argument.
        CardItem2 item = (CardItem2) getItem(holder.getAdapterPosition());
        ImageView iconView = holder.itemView.findViewById(R.id.game_icon);
        TextView titleView = holder.itemView.findViewById(R.id.game_title);
        // Cleared on every bind so that only the header branch leaves a placeholder block behind
        // the title.
        titleView.setBackground(null);
        if (item.viewType == CardItem2.TYPE_GAME) {
            holder.setText(R.id.game_title, item.gameInfo.getName());
            Glide.with(context).load(item.gameInfo.getGameIconUrl())
                    .apply(new RequestOptions()
                            .transform(new RoundedCorners(iconRadius))
                            .placeholder(R.drawable.ms_game_item_holder)
                            .error(R.drawable.ms_game_item_holder))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(iconView);
        } else if (item.viewType == CardItem2.TYPE_FOOTER){
            holder.setText(R.id.game_title, context.getString(R.string.ms_other));
            // The local add drawable goes through Glide so it gets the same rounded-corner
            // transform as the game icons.
            Drawable drawable = holder.itemView.getResources().getDrawable(R.drawable.ms_launch_add, null);
            RequestManager requestManager = Glide.with(context);
            requestManager.load(drawable).apply(new RequestOptions()
                            .transform(new RoundedCorners(iconRadius))
                            .placeholder(R.color.ms_game_item_loading))
                    .into(iconView);
        } else if (item.viewType == CardItem2.TYPE_HEADER) {
            // Header placeholders: a 12 dp corner radius for the icon block and 1 dp for the title
            // block, with SRC replacing each drawable's color with ms_game_item_loading; no image
            // is loaded into the icon.
            GradientDrawable iconBackground = new GradientDrawable();
            iconBackground.setCornerRadius(DisplayUtils.dpToPx(context, 12));
            iconBackground.setColorFilter(context.getResources().getColor(R.color.ms_game_item_loading), PorterDuff.Mode.SRC);
            iconView.setBackground(iconBackground);
            GradientDrawable titleBackground = new GradientDrawable();
            titleBackground.setCornerRadius(DisplayUtils.dpToPx(context, 1));
            titleBackground.setColorFilter(context.getResources().getColor(R.color.ms_game_item_loading), PorterDuff.Mode.SRC);
            titleView.setBackground(titleBackground);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The cast assumes every item in this adapter is a CardItem2.
        return ((CardItem2) getItem(position)).viewType;
    }
}
