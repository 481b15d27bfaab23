/*
 * A collapsible assistant card that shows a grid of utilities from a remote config string.
 * loadData reads the "ms_utilities_config" entry and parses it into a list of models. onDataLoaded
 * takes that result and either hands it to the adapter and shows the grid, or shows an empty text
 * explaining why there is nothing to show. initViews must run before onDataLoaded, because it
 * creates the recycler, the empty view and the adapter that onDataLoaded uses. The header toggles
 * expansion only when the config is empty. onExit reloads the data.
 */
package com.mi.android.pocolauncher.assistant.cards.utilities.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.utilities.adapter.UtilitiesAdapter;
import com.mi.android.pocolauncher.assistant.cards.utilities.mode.UtilitiesModel;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class UtilitiesCardView extends BaseView {

    /**
     * Returned as the card's content view. It gets full width and content height once data
     * arrives.
     */
    private LinearLayout container;
    private TextView emptyView;
    private UtilitiesAdapter adapter;
    private List<UtilitiesModel> models;
    private RecyclerView recyclerView;


    public UtilitiesCardView(Context paramContext) {
        this(paramContext, null);
    }

    public UtilitiesCardView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public UtilitiesCardView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    /**
     * Toggles expansion, then reports the click to analytics.
     */
    @SensorsDataInstrumented
    private void onHeaderClick(View view) {
        toggleExpand();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Hides the grid and shows the empty text with the no-apps message; no loading starts here.
     */
    private void loadDataInBackground() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        setContentText(R.string.ms_no_utilities_apps);
    }

    private void showNetworkError() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        setContentText(R.string.ms_today_apps_network_unavaliable);
    }

    /**
     * No network takes priority over no apps, so a missing or empty config while offline reads as
     * a network problem.
     */
    private void showErrorState() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showNetworkError();
            return;
        }
        loadDataInBackground();
    }

    /**
     * Guards against calls that happen before initViews has found the empty view.
     */
    private void setContentText(int textResId) {
        if (emptyView != null) {
            emptyView.setText(textResId);
        }
    }

    @Override
    public final void onDataLoaded(Object info) {
        "refreshView info: ".concat(String.valueOf(info));
        // The grid is hidden first, so every error path below leaves it hidden; only the success
        // path shows it again.
        recyclerView.setVisibility(View.GONE);
        // Any value that is not a List is an error here, including the null that loadData returns
        // for an empty config, and models is cleared.
        if (!(info instanceof List)) {
            models = null;
            showErrorState();
            return;
        }
        // This is a raw cast, so the element type is not checked here; the adapter casts each
        // entry to UtilitiesModel when binding.
        models = (List) info;
        if (models.isEmpty()) {
            showErrorState();
            return;
        }
        List tempInfo = models;
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        UtilitiesAdapter adapter = this.adapter;
        // The adapter gets the same list reference, not a copy, so later changes to models show up
        // on the adapter's next bind.
        adapter.items = tempInfo;
        adapter.notifyDataSetChanged();
        // Resets the container to match-parent width and wrap-content height so it fits the filled
        // grid.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        recyclerView.invalidate();
    }

    @Override
    public final void initViews() {
        super.initViews();
        container = findViewById(R.id.container);
        emptyView = findViewById(R.id.empty_detail_content);
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        int columnCount = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        recyclerView = (RecyclerView) findViewById(R.id.utilities_recyclerview);
        // Scrolling is disabled in both directions, so the grid never scrolls by itself.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount) {
            public final boolean canScrollHorizontally() {
                return false;
            }

            public final boolean canScrollVertically() {
                return false;
            }
        };
        adapter = new UtilitiesAdapter(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onEnter() {

    }

    @Override
    public final void onExit() {
        // onEnter does nothing, so data is fetched again when the card is left, ready for its next
        // appearance.
        super.onExit();
        loadAsync();
    }

    @Override
    public final Object loadData() {
        // An empty or missing config returns null, which onDataLoaded turns into an error state.
        String jsonContent = RemoteConfig.mInstance.getString("ms_utilities_config");
        if (!TextUtils.isEmpty(jsonContent)) {
            return JsonUtils.fromJsonList(jsonContent, UtilitiesModel.class);
        }
        return null;
    }

    @Override
    public View getContentView() {
        return container;
    }

    @Override
    public final boolean isExpandedByDefault() {
        // True exactly when the config string is empty, which is also the case where the card
        // shows the empty text.
        return TextUtils.isEmpty(RemoteConfig.mInstance.getString("ms_utilities_config"));
    }

    @Override
    public final void onBind() {
        super.onBind();
        // Re-applies the expand state on bind only when the card is expandable and currently
        // expanded.
        if (isExpandedByDefault() && expanded) {
            initExpandState();
        }
    }

    @Override
    public final void setupHeaderClick() {
        final LinearLayout headerLayout = findViewById(R.id.card_header);
        // The header toggles only when the config is empty; otherwise its listener is cleared and
        // a tap does nothing.
        if (isExpandedByDefault()) {
            headerLayout.setOnClickListener(v -> UtilitiesCardView.this.onHeaderClick(v));
        } else {
            headerLayout.setOnClickListener(null);
        }
        initExpandState();
        // When the card is collapsed, the empty text is hidden as well.
        if (!expanded) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
