/*
 * Full-screen mask over search that shows SearchResultAdapter's cards and a close button.
 * updateMask rebuilds the ordered card list from its arguments and from remote and preference
 * flags, then hands it to the adapter. Search hints come from the Branch search client; they are
 * cached in searchHints for an hour, de-duplicated, and passed to the adapter by reference. The
 * adapter is created in onFinishInflate, so the data setters, the listener setters and
 * setOnClickListener all depend on inflation having finished.
 */
package com.mi.globallauncher.search;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.adapter.RecommendGameAdapter;
import com.mi.globallauncher.advertise.gamelist.RecommendGame;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.globallauncher.branch.view.CustomListView;
import com.mi.globallauncher.recommend.RecommendAdapter;
import com.mi.globallauncher.recommend.RecommendItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.BranchSearch;
import io.branch.search.BranchSearch$1;
import io.branch.search.BranchSearchError;
import io.branch.search.QueryHintRequest;
import io.branch.search.SearchClient;
import io.branch.search.SuggestResult;
import io.branch.search.SuggestResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchResultMaskView extends RelativeLayout {
    private CustomListView listView;
    private ImageView closeButton;
    public SearchHintListener hintListener;
    private QuickSearchGuideListener quickSearchListener;
    public SearchResultAdapter adapter;
    public Activity activity;
    /**
     * Rebuilt from scratch on each updateMask. The adapter copies it, so clearing it does not
     * change the rows shown until setItems runs.
     */
    private List<MaskItem> maskItems = new ArrayList<>();
    /**
     * Hint cache. The adapter gets this same list object, so hints the callback adds appear on the
     * next bind.
     */
    private List<String> searchHints = new ArrayList<>();
    /**
     * Read only by isPermissionHintEnabled.
     */
    private boolean needToShowUniSearch = true;

    public SearchResultMaskView(Context context) {
        super(context);
    }

    public SearchResultMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final class MaskItem{
        int itemType;

        MaskItem(int initType){
            itemType = initType;
        }
    }

    /**
     * Points adapter.searchHints at this view's list and redraws; called after each fetch because
     * the callback changes the list in place.
     */
    private void refreshHintList(){
        adapter.searchHints = this.searchHints;
        adapter.notifyDataSetChanged();
    }

    // The remote config is still queried, but the permission guide is never enabled.
    private boolean isPermissionHintEnabled(){
        if (needToShowUniSearch) {
            BranchSearchManager.sInstance.isBranchRemoteConfigEnabled();
        }
        return false;
    }

    /**
     * Needs both recommend preference flags and at least one recommendation in the adapter, so
     * recommendations must be set before updateMask for the card to appear.
     */
    private boolean shouldShowRecommend(){
        return CommercialPreference.sInstance.isSearchMaskRecommendConfigEnabled() && CommercialPreference.sInstance.isRecommendInSearchOpen()
                && !adapter.hasNoRecommendations();
    }

    /**
     * All four conditions must hold: remote config on, focus-search switch off, guide not yet
     * dismissed, and more than 86 400 000 ms (24 hours) since the stored enter-search time.
     * Example: an entry 25 hours ago gives 90 000 000 ms, which passes.
     */
    public static boolean shouldShowQuickSearchGuide(){
        return BranchSearchManager.sInstance.isQuickSearchRemoteConfigEnabled()
                && !CommercialPreference.sInstance.isFocusSearchOnEnterDrawerSwitchOn()
                && CommercialPreference.sInstance.shouldQuickSearchGuideShow()
                && System.currentTimeMillis() - CommercialPreference.sInstance.getEnterSearchTime() > 86400000L;
    }

    /**
     * Queries hints asynchronously, appends new results to searchHints while skipping duplicates
     * and empty strings, then refreshes the adapter. The fetch time is stored right after the
     * request is sent, not on success, so the one-hour check in updateMask counts from the
     * request.
     */
    private void getSearchHintFromServer(){
        BranchSearch branchSearch = BranchSearch.instance;
        SuggestResultCallback hintCallback = new SuggestResultCallback() {
            @Override
            public final void onResult(SuggestResult queryResult) {
                Log.d("CommercialLogger", "Branch query hint result " + queryResult.suggestions.size());
                if (queryResult.suggestions.size() > 0){
                    for (String hint : queryResult.suggestions){
                        if (!searchHints.contains(hint) && !TextUtils.isEmpty(hint)){
                            searchHints.add(hint);
                        }
                    }
                }
                refreshHintList();
            }

            @Override
            public final void onError(BranchSearchError error) {
                // Errors are only logged; searchHints keeps its contents and the adapter is not
                // refreshed.
                if (error.code == BranchSearchError.ERR_CODE.REQUEST_CANCELED) {
                    Log.d("CommercialLogger", "Branch query hint request was canceled.");
                } else {
                    Log.d("CommercialLogger", error.message);
                }
            }
        };
        SearchClient.queryHint(QueryHintRequest.create(), new BranchSearch$1(branchSearch, hintCallback));
        CommercialPreference.sInstance.setLastGetSearchHintTime(System.currentTimeMillis());
    }

    /**
     * Adds cards in a fixed order: recommend, frequent apps, search hints, then the quick-search
     * guide.
     */
    public final void updateMask(boolean showMask, boolean showPermissionGuide, boolean isLightTheme, boolean showFrequentApps){
        setBackgroundColor(ContextCompat.getColor(getContext(),
                isLightTheme ? R.color.search_mask_white_bg_90 : R.color.alpha90black));
        // 清空所有的 item
        maskItems.clear();
        // Hidden mask: the list is emptied and the close button hidden, but the background colour
        // above has already been applied.
        if (!showMask) {
            adapter.setItems(maskItems);
            closeButton.setVisibility(INVISIBLE);
            return;
        }
        closeButton.setVisibility(VISIBLE);
        Log.d("CommercialLogger", "show recommend = " + shouldShowRecommend());
        if (shouldShowRecommend()) {
            MaskItem recommendItem = new MaskItem(SearchResultAdapter.ITEM_TYPE_RECOMMEND);
            maskItems.add(recommendItem);
        }
        if (showFrequentApps){
            MaskItem appsItem = new MaskItem(SearchResultAdapter.ITEM_TYPE_FREQUENT_USED_APP);
            maskItems.add(appsItem);
        }
        Log.d("CommercialLogger", "show search hint = " + BranchSearchManager.sInstance.isBranchOpen());
        if (BranchSearchManager.sInstance.isBranchOpen()) {
            MaskItem hintItem = new MaskItem(SearchResultAdapter.ITEM_TYPE_SEARCH_HINT);
            maskItems.add(hintItem);
            // An empty cache triggers a fetch. A non-empty cache more than 3 600 000 ms (one hour)
            // past the last fetch is cleared and fetched again; otherwise the cached hints are
            // reused. Example: a fetch 70 minutes ago gives 4 200 000 ms, so hints are fetched
            // again.
            if (searchHints == null || searchHints.size() <= 0) {
                getSearchHintFromServer();
            } else {
                long valTime = System.currentTimeMillis() - CommercialPreference.sInstance.getLastGetSearchHintTime();
                if (valTime > 3600000L) {
                    searchHints.clear();
                    getSearchHintFromServer();
                } else {
                    refreshHintList();
                }
            }
            // Reported whenever the hint card is added, even before any fetched hints arrive.
            if (hintListener != null){
                hintListener.onHintsShown();
            }
        }
        Log.d("CommercialLogger", "show permission = " + isPermissionHintEnabled());
        if (!showPermissionGuide) {
            isPermissionHintEnabled();
        }
        isPermissionHintEnabled();
        // The guide card goes last, and onGuideDismissed is called when it is added.
        if (shouldShowQuickSearchGuide()){
            MaskItem guideItem = new MaskItem(SearchResultAdapter.ITEM_TYPE_QUICK_SEARCH_GUIDE);
            maskItems.add(guideItem);
            if (quickSearchListener != null) {
                quickSearchListener.onGuideDismissed();
            }
        }
        // Theme is set before setItems so that the redraw setItems triggers uses the new colours.
        adapter.isLightTheme = isLightTheme;
        adapter.setItems(maskItems);
    }

    /**
     * Passes the chosen hint on, turns off search suggestions and removes the hint from the cache.
     * When fewer than three hints remain, a new fetch refills the list.
     */
    private void selectHint(String hint) {
        if (hintListener != null){
            hintListener.onHintSelected(hint);
        }
        BranchSearchManager.setNeedToShowSearchSuggestion(false);
        searchHints.remove(hint);
        if(searchHints.size()<3){
            getSearchHintFromServer();
        }
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        listView = findViewById(R.id.mask_list_view);
        adapter= new SearchResultAdapter(getContext());
        // Tag taps on the hint card go through selectHint.
        adapter.tagClickListener = text -> selectHint(text);
        listView.setAdapter(adapter);
        closeButton = findViewById(R.id.mask_close_btn);
    }

    @Override
    public void setOnClickListener(final OnClickListener mainClickListener) {

        super.setOnClickListener(mainClickListener);
        listView.setOnNoItemClickListener(() -> mainClickListener.onClick(null));

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mainClickListener.onClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Null or empty input is ignored and the previous apps stay; otherwise the adapter's list
     * contents are replaced and the list redraws.
     */
    public void setFrequentUsedAppList(List<RecommendItem> apps){
        if (apps == null || apps.size() == 0){
            return;
        }
        adapter.frequentApps.clear();
        adapter.frequentApps.addAll(apps);
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind of the frequent-apps card, since no redraw is requested here.
     */
    public void setFrequentUsedAppIconScale(float scale){
        adapter.iconScale = scale;
    }

    /**
     * Takes effect on the next bind of the frequent-apps card, since no redraw is requested here.
     */
    public void setFrequentUsedAppsColumn(int column){
        adapter.columnCount = column;
    }

    public void setFrequentUsedAppClickListener(RecommendAdapter.ItemActionListener listener){
        adapter.frequentAppClickListener = listener;
    }

   /**
    * Null or empty input clears the game list, which can make hasNoRecommendations true and drop
    * the recommend card on the next updateMask.
    */
   public void setRecommendGameList(List<RecommendGame> apps) {
        adapter.recommendGames.clear();
        if (apps != null && apps.size() != 0) {
            adapter.recommendGames.addAll(apps);
        }
        adapter.notifyDataSetChanged();
    }

    public void setGameClickListener(RecommendGameAdapter.OnRecommendGameClickListener listener){
        adapter.gameClickListener = listener;
    }

    public void setNeedToShowUniSearchContentOnMaskView(boolean needToShowUniSearch){
        this.needToShowUniSearch = needToShowUniSearch;
    }

    public void setSearchMaskPermissionListener(SearchMaskPermissionListener listener){
        adapter.permissionListener = listener;
    }

    /**
     * One listener serves both this view, which calls onGuideDismissed, and the adapter's guide
     * card, which calls the confirm and choice callbacks.
     */
    public void setQuickSearchGuideListener(QuickSearchGuideListener listener){
        quickSearchListener = listener;
        adapter.guideListener = listener;
    }

    public interface SearchMaskPermissionListener {
        void onPermissionRequested(boolean shouldDelayShowAd);
        void onPermissionDismissed();
        void onPermissionResult(boolean granted);
    }

    public interface SearchHintListener {
        void onHintsShown();
        void onHintSelected(String hint);
    }

    public interface QuickSearchGuideListener {
        void onGuideDismissed();
        void onGuideConfirmed();
        void onGuideChoice(int value);
    }
}
