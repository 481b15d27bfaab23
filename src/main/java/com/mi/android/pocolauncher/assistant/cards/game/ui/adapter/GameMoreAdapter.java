/*
 * Binds the games of the "more" group as list rows: title, random player count, rounded icon and a
 * play button. Only the play button forwards clicks, to the OnGameItemClickListener handed down by
 * GameGroupAdapter, and it always reports the group type Integer.MAX_VALUE, the type that selects
 * this adapter.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.common.adapter.BaseRecyclerAdapter;
import com.common.adapter.BaseViewHolder;
import com.mi.android.globallaunches.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.util.ButtonBackground;
import com.mi.game.gamedata.GameInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Random;

public final class GameMoreAdapter extends BaseRecyclerAdapter {

    Random random = new Random();
    Context adapterContext;
    private int iconRadius;
    private int buttonRadius;
    private GameGroupAdapter.OnGameItemClickListener listener;

    public GameMoreAdapter(Context context, GameGroupAdapter.OnGameItemClickListener listener) {
        super(context, R.layout.ms_item_game_group_more);
        this.adapterContext = context;
        iconRadius = (int) context.getResources().getDimension(R.dimen.ms_game_item_icon_radius);
        // 15 dp is converted to pixels once for every row's play-button background.
        buttonRadius = DisplayUtils.dpToPx(context, 15);
        this.listener = listener;
    }


    @SensorsDataInstrumented
    private void onPlayClicked(GameInfo gameInfo, View playButton) {
        // With no listener the click is only tracked.
        if (listener != null) {
            listener.onGameItemClicked(gameInfo, Integer.MAX_VALUE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(playButton);
    }

    @Override
    public final void bindItem(BaseViewHolder holder, Object bean) {
        GameInfo gameInfo = (GameInfo) bean;
        ImageView iconView = holder.itemView.findViewById(R.id.img_icon);
        holder.setText(R.id.txt_title, gameInfo.getName());

        // nextInt(15000) plus 10000 gives a count from 10000 to 24999, drawn anew on every bind.
        int playTheTimes = random.nextInt(15000) + 10000;
        holder.setText(R.id.txt_des, context.getResources()
                .getQuantityString(R.plurals.ms_number_of_people, playTheTimes, playTheTimes) + "");
        Glide.with(context)
                .load(gameInfo.getGameIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ms_game_item_holder)
                        .error(R.drawable.ms_game_item_holder)
                        .transform(new RoundedCorners(iconRadius)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(iconView);
        View playButton = holder.itemView.findViewById(R.id.btn_play);
        playButton.setBackground(ButtonBackground.createButtonBackground(adapterContext, buttonRadius));
        // A new listener on each bind captures the current gameInfo and replaces the one a reused
        // row held for an earlier game.
        playButton.setOnClickListener(view -> onPlayClicked(gameInfo, view));
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never reused across positions.
        return position;
    }
}
