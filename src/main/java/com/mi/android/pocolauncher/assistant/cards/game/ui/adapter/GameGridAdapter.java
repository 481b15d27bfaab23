/*
 * Binds GameInfo items into the grid cells used for non-"more" groups: the title, a rounded icon
 * loaded with Glide, and a player-count label. The count is drawn fresh from random on each bind,
 * so a cell shows a new number whenever it is rebound.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.common.adapter.BaseRecyclerAdapter;
import com.common.adapter.BaseViewHolder;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.game.gamedata.GameInfo;

import java.util.Random;

public final class GameGridAdapter extends BaseRecyclerAdapter {

    private Context adapterContext;
    private Random random = new Random();
    private int iconRadius;

    public GameGridAdapter(Context context) {
        super(context, R.layout.ms_game_group_item);
        this.adapterContext = context;
        // The radius dimension is converted to whole pixels once and reused for every icon's
        // RoundedCorners transform.
        iconRadius = (int) context.getResources().getDimension(R.dimen.ms_game_item_icon_radius);
    }

    @Override
    public final void bindItem(BaseViewHolder holder, Object bean) {
        GameInfo gameInfo = (GameInfo) bean;
        ImageView iconView = holder.itemView.findViewById(R.id.game_icon);
        holder.setText(R.id.game_title, gameInfo.getName());
        // nextInt(15000) yields 0..14999, so the count ranges from 10000 to 24999; for example, 0
        // gives 10000. The count picks the plural form and also fills the format argument.
        int playTheTimes = random.nextInt(15000) + 10000;
        holder.setText(R.id.game_played_time, context.getResources()
                .getQuantityString(R.plurals.ms_number_of_people, playTheTimes, playTheTimes) + "");
        // The placeholder shows while loading and the same drawable is used on failure; a
        // cross-fade runs when the real icon arrives.
        Glide.with(context)
                .load(gameInfo.getGameIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ms_game_item_holder)
                        .error(R.drawable.ms_game_item_holder)
                        .transform(new RoundedCorners(iconRadius)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(iconView);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every position its own type, so RecyclerView
        // never hands one position's holder to another position.
        return position;
    }
}
