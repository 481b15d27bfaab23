/*
 * Shows up to eight cricket match rows in a RecyclerView, or two placeholder rows while a load is
 * in progress. A caller pushes each new list and loading flag through updateMatches, which redraws
 * everything. getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder all read that
 * same loading flag, so the row count, layout and binding agree. Each bound row shows the event,
 * team keys, either scores or the scheduled date, a live badge and two flag images loaded with
 * Glide. Tapping a row opens the match link through CricketUtils.openWebPage and records the
 * click.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.helper.CricketUtils;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CricketMatchAdapter extends RecyclerView.Adapter {

    private final String tag;
    private final int maxItemCount;
    private final int loadingItemCount;
    private final String liveStatus;
    private final String preStatus;
    private final String liveLabel;
    private final String placeholderText;
    /**
     * Holds the list passed to updateMatches, not a copy of it. It stays null until the first
     * update, and getItemCount treats null as zero rows.
     */
    private List<Match> matches;
    /**
     * While this is true the adapter ignores matches entirely and shows only placeholder rows.
     */
    private boolean loading;

    public CricketMatchAdapter() {
        this.tag = CricketMatchAdapter.class.getSimpleName();
        this.maxItemCount = 8;
        this.loadingItemCount = 2;
        this.liveStatus = "live";
        this.preStatus = "pre";
        this.liveLabel = " Live";
        this.placeholderText = "__";
    }

    /**
     * Opens the match link with an extra query parameter appended and passes the match short name
     * along. It then reports the click through ClickReporter and the Sensors tracker.
     */
    @SensorsDataInstrumented
    private static void openMatch(CricketMatchViewHolder holder, Match match, View v) {
        CricketUtils.openWebPage(holder.itemView.getContext(), match.getShort_name(), match.getLink() + "?key1=micricket");
        ClickReporter.reportCricketClick(1);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Replaces the list and the loading flag together and redraws every row. There are no
     * diff-based updates, so each call rebinds the whole list.
     */
    public final void updateMatches(List<Match> matches, boolean loading) {
        this.loading = loading;
        this.matches = matches;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With loading true the count is 2, whatever the list holds. With loading false, 12
        // matches are capped at 8 rows and 5 matches give 5 rows.
        if (loading) {
            return 2;
        }
        if (matches == null) {
            return 0;
        }
        int size = matches.size();
        if (size <= 8) {
            return size;
        }
        return 8;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks placeholder rows and type 1 marks match rows. All rows share one type at a
        // time because the loading flag applies to the whole adapter.
        if (loading) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CricketMatchViewHolder matchViewHolder = (CricketMatchViewHolder) holder;
        // Placeholder rows carry no data and are left exactly as inflated.
        if (!loading) {
            Match match = matches.get(position);
            String event = match.getEvent();
            // A non-empty description goes in front of the event: description "Final" and event
            // "Series" give "Final | Series".
            if (!TextUtils.isEmpty(match.getDescription())) {
                event = match.getDescription() + " | " + event;
            }
            matchViewHolder.eventView.setText(event);
            // The status is compared case-insensitively, so "LIVE" also shows the badge.
            // INVISIBLE, rather than GONE, keeps the badge's space, so the row layout does not
            // shift.
            if (match.getStatus() == null || !match.getStatus().equalsIgnoreCase(liveStatus)) {
                matchViewHolder.statusView.setVisibility(View.INVISIBLE);
            } else {
                matchViewHolder.statusView.setVisibility(View.VISIBLE);
                matchViewHolder.statusView.setText(liveLabel);
            }
            // Any status other than "pre", including null, shows the scores and the result text.
            if (match.getStatus() == null || !match.getStatus().equalsIgnoreCase(preStatus)) {
                matchViewHolder.team1ScoreView.setText(match.getT1_score());
                matchViewHolder.team2ScoreView.setText(match.getT2_score());
                matchViewHolder.resultView.setText(match.getResult());
            } else {
                // Upcoming match: no scores yet, show the scheduled date instead
                matchViewHolder.team1ScoreView.setText(placeholderText);
                matchViewHolder.team2ScoreView.setText(placeholderText);
                matchViewHolder.resultView.setText(match.getFormatted_date());
            }
            matchViewHolder.team1NameView.setText(match.getT1_key());
            matchViewHolder.team2NameView.setText(match.getT2_key());
            // A TextView only runs a marquee while it is selected, so this lets a long result or
            // date scroll if the layout asks for a marquee.
            matchViewHolder.resultView.setSelected(true);
            // The flag URL joins a CDN base, read from a system property with a built-in default,
            // to the flag path from the match. The second flag below is built the same way.
            Glide.with(matchViewHolder.itemView.getContext()).asBitmap().load(System.getProperty("server.cdn.flags.example", "http://cdn.flags.example") + "/" + match.getT1_flag()).into(matchViewHolder.team1FlagView);
            Glide.with(matchViewHolder.itemView.getContext()).asBitmap().load(System.getProperty("server.cdn.flags.example", "http://cdn.flags.example") + "/" + match.getT2_flag()).into(matchViewHolder.team2FlagView);
            // The listener is replaced on every bind, so a recycled view always opens the match it
            // currently shows.
            matchViewHolder.itemView.setOnClickListener((View.OnClickListener) view -> openMatch(matchViewHolder, match, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View matchView;
        // The layout follows the current loading flag, which matches the type that getItemViewType
        // reports for the same state.
        if (loading) {
            matchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_item_cricket_loading_match, parent, false);
        } else {
            matchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_item_cricket_match, parent, false);
        }
        if (matchView != null) {
            return new CricketMatchViewHolder(matchView);
        }
        return null;
    }

    public static final class CricketMatchViewHolder extends RecyclerView.ViewHolder {
        TextView statusView;
        TextView eventView;
        TextView team1NameView;
        TextView team1ScoreView;
        TextView team2NameView;
        TextView team2ScoreView;
        TextView resultView;
        ImageView team1FlagView;
        ImageView team2FlagView;

        /**
         * Looks up the nine child views once per row. Placeholder rows use the same holder but are
         * never bound, so none of these fields is read for them.
         */
        public CricketMatchViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            eventView = (TextView) itemView.findViewById(R.id.tv_event);
            team1NameView = (TextView) itemView.findViewById(R.id.tv_t1_name);
            team1ScoreView = (TextView) itemView.findViewById(R.id.tv_t1_score);
            team2NameView = (TextView) itemView.findViewById(R.id.tv_t2_name);
            team2ScoreView = (TextView) itemView.findViewById(R.id.tv_t2_score);
            resultView = (TextView) itemView.findViewById(R.id.tv_result);
            team1FlagView = (ImageView) itemView.findViewById(R.id.iv_t1_flag);
            team2FlagView = (ImageView) itemView.findViewById(R.id.iv_t2_flag);
        }
    }
}
