/*
 * Backs a list of recommended games that shows each game id once, keeping the first entry seen for
 * that id. Callers fill the public games list, then refresh rebuilds displayGames from it, and the
 * list view reads only displayGames. Tapping a row reports the game to the listener, removes it
 * from both lists and refreshes, so a second entry with the same id then takes its place.
 */
package com.mi.globallauncher.advertise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.gamelist.RecommendGame;
import com.mi.globallauncher.util.DensityUtils;
import com.mi.globallauncher.util.transform.RoundedCornerTransform;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class RecommendGameAdapter extends BaseAdapter {
    /**
     * Must be set before any row is tapped, since onItemClick calls it for every game it finds.
     */
    public OnRecommendGameClickListener listener;

    public List<RecommendGame> games = new ArrayList<>();
    /**
     * Keyed by game id; being linked, it keeps the order in which ids first appear in games.
     */
    private HashMap<Integer, RecommendGame> uniqueGames = new LinkedHashMap<>();
    private List<RecommendGame> displayGames = new ArrayList<>();

    private Context context;

    public RecommendGameAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null only when nothing is displayed; a position past the end still throws.
     */
    private RecommendGame getRecommendGame(int position) {
        if (displayGames == null || displayGames.size() == 0) {
            return null;
        }
        return displayGames.get(position);
    }

    @SensorsDataInstrumented
    private void onItemClick (final int position, View view) {
        RecommendGame game = getRecommendGame(position);
        if (game != null) {
            listener.onRecommendGameClick(game.url, game.title, game.rank);
        }
        // remove drops only the first equal entry. Example: games with ids [4, 4] shows one row,
        // and tapping it removes the first entry, after which refresh displays the second.
        games.remove(game);
        displayGames.remove(game);
        refresh();
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    class ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_name);
        }

        /**
         * Loads the icon into a 48 dp square, center-cropped with rounded corners, showing a
         * placeholder while loading.
         */
        public void bind(int position) {
            RecommendGame game = getRecommendGame(position);

            Picasso.get().load(game.iconUrl)
                    .resize(DensityUtils.dpToPx(48.0F), DensityUtils.dpToPx(48.0F)).centerCrop()
                    .placeholder(R.drawable.place_holder).transform(new RoundedCornerTransform())
                    .into(icon, null);
            title.setText(game.title);
        }
    }

    /**
     * Example: games with ids [3, 5, 3, 7] yields displayGames [3, 5, 7], holding the first game
     * with id 3.
     */
    public void refresh() {
        // Here unique means id, if
        // 1. insert / delete item from games
        // 2. sort games
        // you should call refresh() and then notifyDataSetChanged()
        uniqueGames.clear();
        for (RecommendGame game: this.games) {
            if (!uniqueGames.containsKey(game.id)) {
                uniqueGames.put(game.id, game);
            }
        }
        displayGames.clear();
        // Display order is insertion order, which matches the order of games.
        for (RecommendGame game: uniqueGames.values()) {
            displayGames.add(game);
        }
    }

    @Override
    public int getCount() {
        if (displayGames == null) {
            return 0;
        }
        return displayGames.size();
    }

    @Override
    public Object getItem(int position) {
        return displayGames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the game id, so it changes when rows above are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so the holder is bound on both paths to show the game for the
        // current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.all_apps_search_recommend_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            viewHolder.bind(position);
            convertView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.bind(position);
        }
        // The click listener is set again on every call so it captures this position rather than a
        // recycled view's old one.
        convertView.setOnClickListener(v -> this.onItemClick(position, v));
        return convertView;
    }

    public interface OnRecommendGameClickListener {
        void onRecommendGameClick(String url, String title, int rank);
    }
}
