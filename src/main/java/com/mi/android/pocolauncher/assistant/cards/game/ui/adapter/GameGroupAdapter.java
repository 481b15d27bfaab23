/*
 * Outer adapter of the game list: one row per GameGroup, each row holding its own nested
 * RecyclerView. The group type picks the title and icon from static tables keyed 1, 2 and
 * Integer.MAX_VALUE, and it also picks the inner layout. MAX_VALUE gets a vertical list backed by
 * GameMoreAdapter, and any other type gets a four-column grid backed by GameGridAdapter. Clicks
 * from either inner adapter reach OnGameItemClickListener with the game and the group type.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.adapter.BaseViewHolder;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.game.gamedata.GameInfo;

import java.util.ArrayList;
import java.util.List;

public final class GameGroupAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Receives the tapped game and the type of the group it came from; the "more" list always
     * reports Integer.MAX_VALUE.
     */
    public interface OnGameItemClickListener {
        void onGameItemClicked(GameInfo gameInfo, int groupType);
    }

    /**
     * Public and mutated directly by the owning activity, which must call a notify method after
     * changing it.
     */
    public List<GameGroup> groups = new ArrayList<>();

    public GameGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GameGroupViewHolder holder = GameGroupViewHolder.create(parent, viewType);
        // The listener is copied when the holder is created, so holders created before
        // itemClickListener is set keep a null listener and ignore clicks.
        holder.listener = itemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameGroupViewHolder viewHolder = (GameGroupViewHolder) holder;
        int adapterPosition = viewHolder.getAdapterPosition();
        // Binds the group at the holder's current adapter position.
        viewHolder.bind(groups.get(adapterPosition));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public OnGameItemClickListener itemClickListener;

    static final class GameGroupViewHolder extends BaseViewHolder {

        /**
         * A null listener makes the click a no-op; otherwise the group's type goes along with the
         * game.
         */
        private void onGameClicked(GameGroup group, GameInfo gameInfo) {
            if (listener != null) {
                listener.onGameItemClicked(gameInfo, group.getType());
            }
        }

        private RecyclerView gameRecyclerView;

        private ImageView iconView;
        private TextView titleView;

        private Context context;

        /**
         * Map a group type to a string and a drawable resource; a type missing from the table
         * yields SparseIntArray's default of 0.
         */
        private static final SparseIntArray titleResIds = new SparseIntArray();
        private static final SparseIntArray iconResIds = new SparseIntArray();

        static {
            titleResIds.put(1, R.string.ms_game_hot);
            titleResIds.put(2, R.string.ms_game_new);
            titleResIds.put(Integer.MAX_VALUE, R.string.ms_game_more);
            iconResIds.put(1, R.drawable.ms_game_hot);
            iconResIds.put(2, R.drawable.ms_game_new);
            iconResIds.put(Integer.MAX_VALUE, R.drawable.ms_game_more);
        }

        private GameGroupViewHolder(View itemView) {
            super(itemView);
            gameRecyclerView = itemView.findViewById(R.id.game_item_recycle_view);
            iconView = itemView.findViewById(R.id.img_icon);
            titleView = itemView.findViewById(R.id.txt_title);
            context = itemView.getContext();
        }

        public static GameGroupViewHolder create(ViewGroup parent, int viewType) {

            View itemView;
            // Only Integer.MAX_VALUE selects the "more" row layout; every other value inflates the
            // normal group layout.
            if (viewType != Integer.MAX_VALUE) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_item_game_group, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_item_game_group_more, parent, false);
            }
            return new GameGroupViewHolder(itemView);
        }

        OnGameItemClickListener listener;

        public void bind(GameGroup data) {
            titleView.setText(titleResIds.get(data.getType()));
            Glide.with(context).load(iconResIds.get(data.getType())).into(iconView);
            // For the "more" group, the listener is passed straight to GameMoreAdapter, which
            // handles play-button clicks itself.
            if (data.getType() == Integer.MAX_VALUE) {
                gameRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                GameMoreAdapter gameAdapter = new GameMoreAdapter(itemView.getContext(), listener);
                gameRecyclerView.setAdapter(gameAdapter);
                gameAdapter.setNewData(data.getGameList());
            } else {
                // A new inner adapter and layout manager are created on every bind, so rebinding a
                // row rebuilds its inner list from data.getGameList().
                gameRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
                GameGridAdapter gameAdapter = new GameGridAdapter(itemView.getContext());
                gameRecyclerView.setAdapter(gameAdapter);
                gameAdapter.setNewData(data.getGameList());
                // The lambda captures this row's data, so the reported group type is the type of
                // the group that was bound. The cast is needed because the base listener passes an
                // Object.
                gameAdapter.onItemClickListener = gameInfo -> onGameClicked(data, (GameInfo) gameInfo);
            }


        }
    }
}
