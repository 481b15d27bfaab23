/*
 * Settings screen listing cricket tournaments for choosing a favorite series. onResume attaches
 * this activity to the dispatcher, reads the favorite and shows the cached tournament list. It
 * fetches only when the cache is empty and the network is up. onPause cancels the fetch and
 * detaches. If the adapter's selection differs from the favorite, onPause also resets
 * CricketCardController so the card reloads for the new series. A failed load is retried at most
 * twice right away, and again once a network connection is reported.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.adapter.CricketTournamentAdapter;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.pocolauncher.assistant.cards.cricket.callback.CricketReceiverDispatcher;
import com.mi.android.pocolauncher.assistant.cards.cricket.callback.TournamentCallback;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketRefresher;
import com.mi.android.pocolauncher.assistant.cards.cricket.helper.CricketUtils;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketCardController;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CricketSettingActivity extends StockBaseActivity implements TournamentCallback {
    private final String tag = "CricketSettingActivity";
    private RecyclerView tournamentList;
    private String favoriteSeries;
    private CustomActionBar actionBar;
    private CricketTournamentAdapter adapter;
    private int retryCount;
    private LinearLayout noNetworkView;
    /**
     * Set whenever a load cannot start or fails, so the next reported connection triggers one more
     * refresh.
     */
    private boolean retryOnNetwork;
    /**
     * Created once per activity. Its receiver is this activity only between onResume and onPause.
     */
    private CricketReceiverDispatcher callback = new CricketReceiverDispatcher();

    private void refreshTournaments() {
        // Always forced, so it bypasses the same-day check in CricketRefresher.
        CricketRefresher.getInstance().refresh(this, true, callback);
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The adapter is built on first use with the favorite read in onResume; later calls only
     * replace its list.
     */
    private void showTournaments(List<Tournament> tournaments) {
        noNetworkView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setTournaments(tournaments);
        } else {
            adapter = new CricketTournamentAdapter(tournaments, favoriteSeries);
            tournamentList.setAdapter(adapter);
        }
    }

    @Override
    public final void onTournamentsLoaded(List<Tournament> tournaments) {
        // A successful load resets the retry budget, so a later error gets two fresh retries.
        retryCount = 0;
        if (tournaments != null) {
            showTournaments(tournaments);
        }
    }

    @Override
    public final void onSuccess() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Recording the time here makes any later non-forced CricketRefresher.refresh skip its
        // request for the rest of the same calendar day.
        CricketRefresher.getInstance().lastUpdateTime = now;
    }

    @Override
    public final void onError() {
        LogUtil.error(tag, "Tournament api on error");
        // Set before the checks, so a later connection still retries after the two immediate
        // retries are spent.
        retryOnNetwork = true;
        noNetworkView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            retryOnNetwork = true;
        } else if (retryCount <= 1) {
            retryCount++;
            refreshTournaments();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ms_activity_cricket_setting;
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_activity_cricket_setting);
        actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.ms_cricket_title));
        actionBar.setTitleVisible(true);
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        actionBar.setOnBackPressListener(CricketSettingActivity.this::onBackClicked);

        noNetworkView = findViewById(R.id.no_network_view);

        tournamentList = findViewById(R.id.lv_tournament_list);
        // The list does not scroll on its own. With nested scrolling off, the surrounding layout
        // does the scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public final boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tournamentList.setLayoutManager(layoutManager);
        tournamentList.setFocusable(false);
        tournamentList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onNetworkConnected(boolean connected) {
        super.onNetworkConnected(connected);
        // Clearing the flag first means a connection event triggers a single refresh per recorded
        // failure.
        if (connected && retryOnNetwork) {
            retryOnNetwork = false;
            refreshTournaments();
        }
    }

    @Override
    public void onPause() {
        // The pending load is disposed before the receiver is cleared.
        CricketRefresher.getInstance().cancel();
        callback.setReceiver(null);
        String tournamentSlugSelected = null;
        if (adapter != null) {
            tournamentSlugSelected = adapter.selectedSlug;
        }
        // favoriteSeries is never empty after onResume because getFavoriteSeries falls back to
        // "featured". A null selectedSlug skips the reset.
        if (tournamentSlugSelected != null && !tournamentSlugSelected.equals(favoriteSeries)) {
            // reset the card so it reloads the matches of the newly selected tournament
            CricketCardController controller = CricketCardController.getInstance(this);
            controller.seriesChanged = true;
            controller.matches = new ArrayList<>();
            if (controller.listenerRef != null && controller.listenerRef.get() != null) {
                controller.listenerRef.get().onLoadingStarted();
            }
            controller.favoriteSeries = tournamentSlugSelected;
            controller.updateCardData(true, true);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        callback.setReceiver(this);
        favoriteSeries = CricketUtils.getFavoriteSeries();

        // Both a null and an empty parsed list fall through, either to a fetch or to the
        // no-network view.
        List<Tournament> tournaments = CricketUtils.parseTournaments(PrefsUtil.getString("cricket_tournament_list", ""));
        if (tournaments != null && !tournaments.isEmpty()) {
            showTournaments(tournaments);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            refreshTournaments();
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            retryOnNetwork = true;
        }
    }
}
