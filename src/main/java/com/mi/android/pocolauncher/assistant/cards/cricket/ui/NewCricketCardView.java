/*
 * Assistant card that shows cricket matches in a horizontal row, with buttons that open fixtures
 * and news pages. Match data comes from the shared CricketCardController: selecting the tab or
 * refreshing registers this view as its listener and asks for an update. Results come back through
 * onMatchesUpdated or onMatchesFailed into onDataLoaded, which chooses between the main, empty and
 * no-network views. The loading flag keeps onRefresh from starting a second update while one is
 * pending. Binding or detaching removes the listener and stops controller updates.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.adapter.CricketMatchAdapter;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.helper.CricketUtils;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketCardController;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketTournamentController;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class NewCricketCardView extends BaseView implements View.OnClickListener, CricketCardController.MatchUpdateListener {
    private final String tag = NewCricketCardView.class.getSimpleName();
    /**
     * Shared instances obtained with the view's context; this view only registers and unregisters
     * itself on them.
     */
    private CricketCardController dataLoader;
    private CricketTournamentController scoreUpdater;

    // real content
    private LinearLayout mainView;
    // empty view
    private LinearLayout emptyView;
    // no network
    private LinearLayout noNetworkView;
    // list to show matches
    private CricketHorizontalListView matchList;
    // recyclerview to show matches
    private RecyclerView matchRecyclerView;
    private CricketMatchAdapter matchAdapter;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * True from onTabSelected until the next onDataLoaded or releaseResources.
     */
    private boolean loading;


    public NewCricketCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataLoader = CricketCardController.getInstance(getContext());
        scoreUpdater = CricketTournamentController.getInstance(getContext());
    }

    private void updateMatches(List data) {
        matchAdapter.updateMatches(data, false);
    }

    /**
     * Example: hasData false with no-network visible keeps the main view, which shows the
     * no-network layout. hasData false with no-network hidden swaps in the empty view. hasData
     * true shows the list and hides both the empty and the no-network views.
     */
    private void setContentVisible(boolean hasData) {
        // no network should disappear whenever data is available
        if (hasData) {
            matchList.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        }
        // without data the empty view is shown, unless the no network view is already visible
        if (hasData || noNetworkView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
        } else {
            mainView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void loadDataInBackground() {
        if (matchList != null) {
            // Posting runs the clear on the UI thread through the list view's message queue.
            matchList.post(this::clearMatches);
        }

    }

    /**
     * Undoes onTabSelected: it resets the tournament controller, drops the listener and stops
     * controller updates, so a rebound or detached view is no longer registered.
     */
    private void releaseResources() {
        scoreUpdater.reset();
        loading = false;
        dataLoader.setListener(null);
        dataLoader.stopUpdates();
    }


    private void clearMatches() {
        matchAdapter.updateMatches(new ArrayList<>(), true);
    }

    @Override
    public final void onTabSelected(final TabInfo tabInfo) {
        super.onTabSelected(tabInfo);
        loading = true;
        dataLoader.setListener(this);
        dataLoader.updateCardData(!dataLoader.hasMatches(), false);
        scoreUpdater.fetcher.setReceiver(scoreUpdater);
        scoreUpdater.requestTournaments();
    }

    @Override
    public final void onDataLoaded(final Object item) {
        loading = false;
        // Anything other than a List, including null, counts as no data.
        if (item instanceof List) {
            final List data = (List) item;
            boolean hasData = !data.isEmpty();
            setContentVisible(hasData);
            if (hasData && matchList != null) {
                // Posted so the adapter update runs through the list view's queue; the lambda
                // captures the final data reference.
                matchList.post(() -> updateMatches(data));
            }
        } else {
            setContentVisible(false);
        }
    }

    @Override
    public final void onMatchesUpdated(List<Match> data) {
        onDataLoaded(data);
    }

    @Override
    public final void onMatchesFailed(List<Match> data) {
        // data can be null at this point, onDataLoaded->setContentVisible() will handle this case
        if (data == null || data.isEmpty()) {
            // Showing no-network before onDataLoaded makes setContentVisible keep the main view
            // instead of the empty view.
            noNetworkView.setVisibility(View.VISIBLE);
            matchList.setVisibility(View.GONE);
        }
        onDataLoaded(data);
    }

    @Override
    public final void initViews() {
        super.initViews();

        emptyView = findViewById(R.id.cricket_empty_view);
        mainView = findViewById(R.id.cricket_main_view);
        noNetworkView = findViewById(R.id.no_network_view);
        matchList = findViewById(R.id.match_list);
        matchRecyclerView = findViewById(R.id.cricket_match_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public final boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        matchRecyclerView.setLayoutManager(layoutManager);
        matchAdapter = new CricketMatchAdapter();
        matchRecyclerView.setAdapter(matchAdapter);
        matchRecyclerView.setNestedScrollingEnabled(false);
        matchRecyclerView.setHasFixedSize(false);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public final void onEnter() {

    }

    @Override
    public final void onLoadingStarted() {
        // Only an empty controller clears the visible list, so existing matches stay on screen
        // while a reload runs.
        if (!dataLoader.hasMatches()) {
            loadDataInBackground();
        }
    }

    @Override
    public final void onExit() {
        super.onExit();
        // loadAsync comes from BaseView. loadData below calls onLoadingStarted and returns the
        // controller's current matches.
        loadAsync();
    }

    @Override
    public final Object loadData() {
        onLoadingStarted();
        return dataLoader.getMatches();
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();

        // Skips a new request while a tab-selection load has not answered yet; this update is
        // never forced.
        if (!loading) {
            dataLoader.setListener(this);
            dataLoader.updateCardData(false, false);
        }
    }

    @Override
    public final void onBind() {
        super.onBind();
        // Releasing on bind means a recycled card stays unregistered until its tab is selected
        // again.
        releaseResources();
    }

    @Override
    public final void onSettingAction() {
        super.onSettingAction();
        CricketUtils.openSettings(getContext());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (view != null) {
            final Context context = getContext();
            // The left button reports click code 2 and the right button reports 3, each after
            // opening its page with the matching label.
            if (view.getId() == R.id.btn_left) {
                CricketUtils.openWebPage(context, context.getString(R.string.ms_cricket_fixtures_label), "https://www.sportskeeda.com/cricket/schedule?key1=micricket");
                ClickReporter.reportCricketClick(2);
            } else if (view.getId() == R.id.btn_right) {
                CricketUtils.openWebPage(context, context.getString(R.string.ms_cricket_news_label), "https://m.sportskeeda.com/cricket?key1=micricket");
                ClickReporter.reportCricketClick(3);
            }
        }
        // Tracked for every click, including a null view and ids other than the two buttons.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseResources();
        super.onDetachedFromWindow();
    }
}
