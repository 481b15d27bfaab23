/*
 * Backs the search mask's list with up to five card kinds: a location-permission prompt,
 * search-hint tags, frequently used apps, recommended games and a quick-search guide. Each card is
 * chosen by the itemType of a MaskItem in items. The owning mask view fills the shared data lists,
 * listeners, isLightTheme, columnCount and iconScale, then calls setItems. getView inflates one
 * layout per type on first use, stores a ViewHolder in the view's tag, and calls bind on every
 * pass, so each card reads the adapter's current fields. The permission and guide cards remove
 * their own entry from items and write the user's choice to CommercialPreference.
 */
package com.mi.globallauncher.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.adapter.RecommendGameAdapter;
import com.mi.globallauncher.advertise.gamelist.NativeAdHolder;
import com.mi.globallauncher.advertise.gamelist.RecommendGame;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.globallauncher.branch.view.ReversibleTagGroup;
import com.mi.globallauncher.recommend.RecommendAdapter;
import com.mi.globallauncher.recommend.RecommendItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    /**
     * Must match the count of distinct itemType values (0 through 4) so the list view recycles
     * each layout separately. getItemViewType returns itemType unchecked, so every type must stay
     * within 0 to VIEW_TYPE_COUNT - 1.
     */
    private static final int VIEW_TYPE_COUNT = 5;
    /**
     * Rows in display order, owned by this adapter. setItems copies into this list rather than
     * keeping the caller's list, so the mask view can clear its own list without emptying the rows
     * shown here.
     */
    private List<SearchResultMaskView.MaskItem> items = new ArrayList<>();
    /**
     * Replaced by reference from the mask view, so the hint card shows whatever that list holds at
     * bind time.
     */
    List<String> searchHints = new ArrayList<>();
    /**
     * Filled in place by the mask view and handed by reference to a new RecommendGameAdapter on
     * each bind of the recommend card.
     */
    List<RecommendGame> recommendGames = new ArrayList<>();
    /**
     * Counted by hasNoRecommendations alongside recommendGames.
     */
    private List<NativeAdHolder> recommendApps = new ArrayList<>();
    List<RecommendItem> frequentApps = new ArrayList<>();
    /**
     * Context given at construction; used for inflation, for colours in the permission and guide
     * cards, and for the child grid adapters.
     */
    private Context context;
    public int displayMode;
    ReversibleTagGroup.TagClickListener tagClickListener;
    SearchResultMaskView.SearchMaskPermissionListener permissionListener;
    RecommendGameAdapter.OnRecommendGameClickListener gameClickListener;
    RecommendAdapter.ItemActionListener frequentAppClickListener;
    SearchResultMaskView.QuickSearchGuideListener guideListener;
    /**
     * Read on every bind to pick light or dark colours and backgrounds. The mask view sets it
     * before setItems so the resulting redraw uses the new theme.
     */
    boolean isLightTheme = true;
    /**
     * Column count for both frequent-app grids, and the point where the second grid's slice of
     * frequentApps begins.
     */
    int columnCount = 5;
    float iconScale = 1.0f;
    /**
     * Values stored in MaskItem.itemType; they double as view-type ids, so they must stay below
     * VIEW_TYPE_COUNT.
     */
    static final int ITEM_TYPE_LOCATION_PERMISSION = 0;
    static final int ITEM_TYPE_SEARCH_HINT = 1;
    static final int ITEM_TYPE_FREQUENT_USED_APP = 2;
    static final int ITEM_TYPE_RECOMMEND = 3;
    static final int ITEM_TYPE_QUICK_SEARCH_GUIDE = 4;

    public SearchResultAdapter(Context appContext) {
        context = appContext;
    }

    /**
     * Copies newItems into items; null or empty input gives an empty list. It always notifies, so
     * the list redraws even when only theme fields changed since the last call.
     */
    public final void setItems(List<SearchResultMaskView.MaskItem> newItems) {
        items.clear();
        if (newItems != null && !newItems.isEmpty()) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * True only when both the game list and the app list are empty; the mask view uses this to
     * decide whether to add a recommend card.
     */
    public final boolean hasNoRecommendations(){
        return recommendGames.size() == 0 && recommendApps.size() == 0;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they shift when a card is removed; BaseAdapter's default of
        // unstable ids is left in place.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public final int getItemViewType(int position) {
        // The item's type is used directly as the view type, so recycling and the switch in
        // getView depend on it being one of the ITEM_TYPE constants.
        SearchResultMaskView.MaskItem resultItem = (SearchResultMaskView.MaskItem) getItem(position);
        return resultItem.itemType;
    }

    /**
     * Base holder stored as a row view's tag. getView calls bind with the current position both
     * when the row is created and when it is reused, so subclasses must reset every themed
     * attribute and listener in bind.
     */
    class ViewHolder {
        void bind(int position){

        }
    }

    public final class PermissionViewHolder extends SearchResultAdapter.ViewHolder {
        TextView titleText;
        TextView contentText;
        TextView requestButton;
        TextView closeButton;

        PermissionViewHolder(View view) {
            super();
            titleText = view.findViewById(R.id.permission_guide_title);
            contentText = view.findViewById(R.id.permission_guide_content);
            requestButton = view.findViewById(R.id.btn_request_permission);
            closeButton = view.findViewById(R.id.btn_close);
        }

        @SensorsDataInstrumented
        private void onPermissionRequestClicked(final int position, View v){
            if (items != null && items.size() > 0) {
                items.remove(position);
                notifyDataSetChanged();
            }
            // The listener calls below read CommercialPreference after this write.
            CommercialPreference.sInstance.setMaskViewPermissionButtonClicked();
            if (permissionListener != null){
                permissionListener.onPermissionDismissed();
                permissionListener.onPermissionResult(CommercialPreference.sInstance.containKey("uni_search_permission_button_clicked"));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @SensorsDataInstrumented
        private void onPermissionCloseClicked(final int position, View v){
            if (items != null && items.size() > 0) {
                items.remove(position);
                notifyDataSetChanged();
            }
            CommercialPreference.sInstance.setMaskViewPermissionButtonClicked();
            if (permissionListener != null){
                permissionListener.onPermissionRequested(CommercialPreference.sInstance.isUniSearchPermissionButtonClicked());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        final void bind(final int position) {
            titleText.setText(R.string.request_permission_title);
            contentText.setText(R.string.request_permission_msg);
            requestButton.setText(R.string.btn_request_permission);
            if (isLightTheme) {
                titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                contentText.setTextColor(ContextCompat.getColor(context, R.color.alpha80black));
                closeButton.setTextColor(ContextCompat.getColor(context, R.color.alpha30black));
            } else {
                titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                contentText.setTextColor(ContextCompat.getColor(context, R.color.alpha80white));
                closeButton.setTextColor(ContextCompat.getColor(context, R.color.alpha30white));
            }
            requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    onPermissionRequestClicked(position, view);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    onPermissionCloseClicked(position, view);
                }
            });
        }
    }

    /**
     * Card of tappable hint tags. cardBackground keeps the layout's original background so it can
     * be restored after the empty state clears it.
     */
    final class SearchHintViewHolder extends SearchResultAdapter.ViewHolder {
        LinearLayout container;
        ReversibleTagGroup tagGroup;
        TextView hintTitle;
        Drawable cardBackground;

        SearchHintViewHolder(View convertView) {
            super();
            container = convertView.findViewById(R.id.search_result_hint);
            // Captured once at construction because bind may set the background to null; without
            // this copy a recycled card could not get its background back.
            cardBackground = container.getBackground();
            tagGroup = convertView.findViewById(R.id.uni_search_hint);
            hintTitle = convertView.findViewById(R.id.search_hint_title);
        }

        @Override
        final void bind(final int position){
            // A layout without the tag group leaves the card untouched.
            if (tagGroup == null){
                return;
            }
            // Cleared first so the themed styling below never applies to stale tags from an
            // earlier bind.
            tagGroup.setTags(new ArrayList<String>());
            Context ctx = container.getContext();
            if (isLightTheme){
                hintTitle.setTextColor(ContextCompat.getColor(ctx, R.color.black));
                tagGroup.setTextColor(ContextCompat.getColor(ctx, R.color.alpha60black));
                tagGroup.setBackgroundColor(ContextCompat.getColor(ctx, R.color.white));
            } else {
                hintTitle.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                tagGroup.setTextColor(ContextCompat.getColor(ctx, R.color.alpha90white));
                tagGroup.setBackgroundColor(ContextCompat.getColor(ctx, R.color.dark_mode_bg_color));
            }
            // Hints need a non-empty list and an open branch search. If either is missing, or the
            // device is offline, control falls through to the empty card without a background.
            if (searchHints != null && searchHints.size() > 0 && BranchSearchManager.sInstance.isBranchOpen()) {
                // Hints are only shown while a network connection is available
                Context tagContext = tagGroup.getContext();
                // Asks for the connectivity service through the application context when the tag
                // group sits in an Activity, and through the tag group's own context otherwise.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) (tagContext instanceof Activity
                        ? ((Activity) tagContext).getApplicationContext() : tagContext)
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    tagGroup.setTags(searchHints);
                    container.setBackground(cardBackground);
                    tagGroup.setOnTagClickListener(tagClickListener);
                    return;
                }
            }
            // Empty state: no tags and no card background. The tag listener is still attached.
            tagGroup.setTags(new ArrayList<String>());
            container.setBackground(null);
            tagGroup.setOnTagClickListener(tagClickListener);
        }
    }

    /**
     * Recommended-games card with a card background that depends on the theme.
     */
    final class RecommendViewHolder extends SearchResultAdapter.ViewHolder {
        LinearLayout container;
        GridView recommendLine1;
        GridView recommendLine2;
        TextView titleText;
        RecommendViewHolder(View convertView) {
            super();
            container = convertView.findViewById(R.id.recommend_container);
            titleText = convertView.findViewById(R.id.recommend_title);
            recommendLine1 = convertView.findViewById(R.id.recommend_line_1);
            recommendLine2 = convertView.findViewById(R.id.recommend_line_2);
        }

        @Override
        final void bind(final int position){
            Context ctx = container.getContext();
            if (isLightTheme){
                container.setBackground(ContextCompat.getDrawable(ctx, R.drawable.branch_item_card_bg));
                titleText.setTextColor(ContextCompat.getColor(ctx, R.color.black));
            } else {
                container.setBackground(ContextCompat.getDrawable(ctx, R.drawable.branch_item_card_bg_dark));
                titleText.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            }

            // A new RecommendGameAdapter is built on each bind and shares recommendGames by
            // reference, so the grid reflects the mask view's latest list.
            RecommendGameAdapter adapter1 = new RecommendGameAdapter(context);
            adapter1.games = recommendGames;
            adapter1.refresh();
            adapter1.notifyDataSetChanged();
            adapter1.listener = gameClickListener;
            recommendLine1.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        }
    }

    final class FrequentAppsViewHolder extends SearchResultAdapter.ViewHolder {
        LinearLayout container;
        GridView frequentGrid1;
        GridView frequentGrid2;
        FrequentAppsViewHolder(View convertView) {
            super();
            container = convertView.findViewById(R.id.frequent_apps_container);
            frequentGrid1 = convertView.findViewById(R.id.frequent_apps_grid1);
            frequentGrid2 = convertView.findViewById(R.id.frequent_apps_grid2);
        }

        @Override
        final void bind(int position){
            final Context context = container.getContext();
            // Both grids get columnCount on every bind, so a column change made through the mask
            // view applies to recycled rows too.
            frequentGrid1.setNumColumns(columnCount);
            frequentGrid2.setNumColumns(columnCount);
            frequentGrid1.setVerticalScrollBarEnabled(false);
            frequentGrid2.setVerticalScrollBarEnabled(false);
            if (isLightTheme) {
                container.setBackground(ContextCompat.getDrawable(context, R.drawable.branch_item_card_bg));
            } else {
                container.setBackground(ContextCompat.getDrawable(context, R.drawable.branch_item_card_bg_dark));
            }
            // With no apps the card loses its background, and the method returns before any new
            // adapter is attached.
            if (frequentApps == null || frequentApps.size() == 0) {
                container.setBackground(null);
                return;
            }
            // The first grid receives the full list together with columnCount.
            RecommendAdapter adapter1 = new RecommendAdapter(SearchResultAdapter.this.context);
            adapter1.setItems(frequentApps, columnCount);
            adapter1.iconScale = iconScale;
            adapter1.listener = frequentAppClickListener;
            // RecommendAdapter's darkMode selects dark text, which the light theme's card needs.
            adapter1.darkMode = isLightTheme;
            frequentGrid1.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
            RecommendAdapter adapter2 = new RecommendAdapter(SearchResultAdapter.this.context);
            // The second row holds the apps after the first row's columns
            adapter2.setItems(frequentApps.subList(Math.min(columnCount, frequentApps.size()), frequentApps.size()), columnCount);
            adapter2.iconScale = iconScale;
            adapter2.listener = frequentAppClickListener;
            adapter2.darkMode = isLightTheme;
            frequentGrid2.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Quick-search guide card: two options shown as checkboxes, plus OK and close buttons.
     */
    final class GuideViewHolder extends SearchResultAdapter.ViewHolder {
        RelativeLayout container;
        RelativeLayout allAppsContainer;
        RelativeLayout quickSearchContainer;
        TextView titleText;
        ImageView guideCloseButton;
        CheckBox allAppsCheckbox;
        CheckBox quickSearchCheckbox;
        ImageView allAppsImage;
        ImageView quickSearchImage;
        TextView allAppsTitle;
        TextView quickSearchTitle;
        TextView allAppsDesc;
        TextView quickSearchDesc;
        TextView okButton;

        GuideViewHolder(View convertView) {
            super();
            container = convertView.findViewById(R.id.quick_search_guide_container);
            titleText = convertView.findViewById(R.id.quick_search_title);
            guideCloseButton = convertView.findViewById(R.id.quick_search_close_btn);
            allAppsContainer = convertView.findViewById(R.id.guide_all_apps_container);
            quickSearchContainer = convertView.findViewById(R.id.guide_quick_search_container);
            allAppsCheckbox = convertView.findViewById(R.id.checkbox_all_apps);
            quickSearchCheckbox = convertView.findViewById(R.id.checkbox_quick_search);
            allAppsImage = convertView.findViewById(R.id.guide_image_all_apps);
            quickSearchImage = convertView.findViewById(R.id.guide_image_quick_search);
            allAppsTitle = convertView.findViewById(R.id.title_all_apps);
            quickSearchTitle = convertView.findViewById(R.id.title_quick_search);
            allAppsDesc = convertView.findViewById(R.id.desc_all_apps);
            quickSearchDesc = convertView.findViewById(R.id.desc_quick_search);
            okButton = convertView.findViewById(R.id.search_guide_ok_btn);
        }

        @SensorsDataInstrumented
        private void onAllAppsSelected(View v){
            allAppsCheckbox.setChecked(true);
            quickSearchCheckbox.setChecked(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @SensorsDataInstrumented
        private void onQuickSearchSelected(View v){
            allAppsCheckbox.setChecked(false);
            quickSearchCheckbox.setChecked(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Checks that index is within items before removing it. Only a successful removal also
         * marks the guide as not to be shown again; an out-of-range index changes nothing, the
         * preference included.
         */
        private void removeGuideItem(int index){
            if (items != null && items.size() > 0 && index >= 0 && index < items.size()) {
                items.remove(index);
                notifyDataSetChanged();
                CommercialPreference.sInstance.setShouldQuickSearchGuideShow(false);
            }
        }

        @SensorsDataInstrumented
        private void onCloseClicked(int index, View v){
            removeGuideItem(index);
            if (guideListener != null){
                guideListener.onGuideConfirmed();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @SensorsDataInstrumented
        private void onGuideConfirmClicked(int index, View v){
            if (quickSearchCheckbox.isChecked()){
                CommercialPreference.sInstance.setFocusSearchOnEnterDrawerSwitch(true);
            } else {
                CommercialPreference.sInstance.setFocusSearchOnEnterDrawerSwitch(false);
            }
            removeGuideItem(index);
            if (guideListener != null) {
                guideListener.onGuideChoice(quickSearchCheckbox.isChecked() ? 1 : -1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        final void bind(final int position){
            if (isLightTheme){
                container.setBackgroundResource(R.drawable.branch_item_card_bg);
                titleText.setTextColor(ContextCompat.getColor(context, R.color.alpha90black));
                allAppsTitle.setTextColor(ContextCompat.getColor(context, R.color.alpha90black));
                quickSearchTitle.setTextColor(ContextCompat.getColor(context, R.color.alpha90black));
                allAppsDesc.setTextColor(ContextCompat.getColor(context, R.color.search_guide_desc_text_color));
                quickSearchDesc.setTextColor(ContextCompat.getColor(context, R.color.search_guide_desc_text_color));
                guideCloseButton.setImageResource(R.drawable.search_guide_close_btn);
                allAppsCheckbox.setBackgroundResource(R.drawable.search_guide_checkbox_bg);
                quickSearchCheckbox.setBackgroundResource(R.drawable.search_guide_checkbox_bg);
                allAppsImage.setImageResource(R.drawable.guide_all_apps);
                quickSearchImage.setImageResource(R.drawable.guide_quick_search);
            } else {
                container.setBackgroundResource(R.drawable.branch_item_card_bg_dark);
                titleText.setTextColor(ContextCompat.getColor(context, R.color.alpha90white));
                allAppsTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                quickSearchTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                allAppsDesc.setTextColor(ContextCompat.getColor(context, R.color.alpha50white));
                quickSearchDesc.setTextColor(ContextCompat.getColor(context, R.color.alpha50white));
                guideCloseButton.setImageResource(R.drawable.search_guide_close_btn_dark);
                allAppsCheckbox.setBackgroundResource(R.drawable.search_guide_checkbox_bg_dark);
                quickSearchCheckbox.setBackgroundResource(R.drawable.search_guide_checkbox_bg_dark);
                allAppsImage.setImageResource(R.drawable.guide_all_apps_dark);
                quickSearchImage.setImageResource(R.drawable.guide_quick_search_dark);
            }
            allAppsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    onAllAppsSelected(view);
                }
            });
            quickSearchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    onQuickSearchSelected(view);
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    onGuideConfirmClicked(position, view);
                }
            });
            guideCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    onCloseClicked(position, view);
                }
            });

            // Written on every bind, including rebinds caused by notifyDataSetChanged or
            // scrolling, so it holds the latest display time rather than the first.
            CommercialPreference.sInstance.setQuickSearchGuideShowTime(System.currentTimeMillis());
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SearchResultAdapter.ViewHolder holder;
        // Within a type-aware list view, a non-null convertView always comes from a row of the
        // same view type, so its tagged holder matches this type.
        if (convertView == null){
            int type = getItemViewType(position);
            holder = null;
            switch (type){
            case ITEM_TYPE_LOCATION_PERMISSION:{
                convertView = LayoutInflater.from(context).inflate(R.layout.all_apps_search_location_permission, null);
                holder = new PermissionViewHolder(convertView);
                break;
            }
            case ITEM_TYPE_SEARCH_HINT:{
                convertView = LayoutInflater.from(context).inflate(R.layout.all_apps_search_result_hint, null);
                holder = new SearchHintViewHolder(convertView);
                break;
            }
            case ITEM_TYPE_RECOMMEND:{
                convertView = LayoutInflater.from(context).inflate(R.layout.all_apps_search_recommend, null);
                holder = new RecommendViewHolder(convertView);
                break;
            }
            case ITEM_TYPE_FREQUENT_USED_APP:{
                convertView = LayoutInflater.from(context).inflate(R.layout.all_apps_search_frequent_use, null);
                holder = new FrequentAppsViewHolder(convertView);
                break;
            }
            case ITEM_TYPE_QUICK_SEARCH_GUIDE:{
                convertView = LayoutInflater.from(context).inflate(R.layout.all_apps_quick_search_guide, null);
                holder = new GuideViewHolder(convertView);
                break;
            }
            // An unknown type leaves both holder and convertView null, so getView returns null.
            default:
                break;
            }
            // 初始化 Holder
            if (holder != null) {
                holder.bind(position);
            }
            // 设置 Tag
            if (convertView != null){
                convertView.setTag(holder);
            }
        } else {
            holder = (SearchResultAdapter.ViewHolder) convertView.getTag();
            holder.bind(position);
        }
        return convertView;
    }
}
