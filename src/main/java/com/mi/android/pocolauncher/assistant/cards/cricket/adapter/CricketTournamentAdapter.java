/*
 * Lists tournaments as selectable rows and tracks the chosen one by its slug. The adapter keeps
 * its own copy of the list, which setTournaments refills. Each bound row shows the tournament name
 * and a selected or unselected icon, picked by comparing the row's slug to selectedSlug
 * case-insensitively. Tapping a row while online moves the selection and redraws all rows.
 * Offline, a tap only shows a service-unavailable toast and leaves the selection as it was.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.util.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public final class CricketTournamentAdapter extends RecyclerView.Adapter {

    private List<Tournament> tournaments;

    public CricketTournamentAdapter(List<Tournament> tournaments, String slug) {
        // Copies the caller's list, so later changes to that list do not reach the adapter. A null
        // list gives no rows.
        this.tournaments = new ArrayList<>();
        if (tournaments != null) {
            this.tournaments.addAll(tournaments);
        }
        this.selectedSlug = slug;
    }

    /**
     * Public so the owning screen can read the chosen slug. It is also overwritten on each tap
     * made while the network is available.
     */
    public String selectedSlug;

    @SensorsDataInstrumented
    private void onTournamentClick(CricketTournamentViewHolder viewHolder, int position, View view) {
        if (NetworkUtils.isNetworkAvailable(viewHolder.itemView.getContext())) {
            // A full redraw is needed because the old and the new selected rows must both swap
            // their icons.
            this.selectedSlug = this.tournaments.get(position).getTournamentSlug();
            notifyDataSetChanged();
        } else {
            ToastUtil.show(viewHolder.itemView.getContext().getApplicationContext(), R.string.ms_service_unavailiable);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void setTournaments(List<Tournament> tournaments) {
        // Clears the list in place rather than replacing it, so the adapter keeps one list object
        // for its whole lifetime.
        this.tournaments.clear();
        if (tournaments != null) {
            this.tournaments.addAll(tournaments);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        if (this.tournaments == null) {
            return 0;
        }
        return this.tournaments.size();
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CricketTournamentViewHolder wrapper = (CricketTournamentViewHolder) viewHolder;
        if (wrapper != null) {
            Tournament tournament = this.tournaments.get(position);
            wrapper.nameView.setText(tournament.getTournamentName());
            // equalsIgnoreCase is called on selectedSlug, so selectedSlug has to be non-null by
            // the time rows are bound. The constructor's slug argument sets it first.
            if (this.selectedSlug.equalsIgnoreCase(tournament.getTournamentSlug())) {
                wrapper.selectedIconView.setImageResource(R.drawable.ms_icon_series_selected);
            } else {
                wrapper.selectedIconView.setImageResource(R.drawable.ms_icon_series_not_selected);
            }
            View view = wrapper.itemView;
            if (view != null) {
                // The position is captured when the row is bound. Every data change goes through
                // notifyDataSetChanged, which rebinds the rows, so the captured position keeps
                // pointing at the right tournament.
                view.setOnClickListener((View.OnClickListener) clicked -> onTournamentClick(wrapper, position, clicked));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_cricket_setting_item, parent, false);
        return new CricketTournamentViewHolder(view);
    }

    public static final class CricketTournamentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView selectedIconView;

        public CricketTournamentViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_tournament_name);
            selectedIconView = (ImageView) itemView.findViewById(R.id.iv_tournament_selected);
        }
    }
}
