/*
 * Shows the assistant's top card: today's date, which can open the calendar, and a search box,
 * plus an optional remote-configured banner image that takes the date container's place while
 * shown. onDataLoaded fills the date and picks text colours from the wallpaper brightness. It then
 * runs the ms_banner JSON through region, closing, device, user-closed and show-once checks before
 * loading the image with Glide. The banner fields parsed there feed the click, close and bind
 * handlers. reportBannerHidden runs on image load, on visibility changes and when the same image
 * is configured again, recording impressions and show-once counts through SearchCardItem.
 */
package com.mi.android.pocolauncher.assistant.cards.searchview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.globallaunches.commonlib.util.StatusBarUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.searchview.util.SearchCardItem;
import com.mi.android.pocolauncher.assistant.cards.searchview.util.SearchCardTracker;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.mi.android.pocolauncher.assistant.util.DateTextFormatter;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCardView extends BaseView {
    /**
     * The banner fields are null until a config with an image and an allowed device has been
     * parsed in onDataLoaded.
     */
    String bannerId;
    /**
     * URL of the last image that loaded successfully. A later config with the same URL skips the
     * reload.
     */
    String bannerImageUrl;
    private String bannerDpLink;
    private String bannerUrl;
    /**
     * A value of 1 selects the show-once behaviour; a missing hide_strategy key parses as 0.
     */
    private int hideStrategy;
    /**
     * Last visibility seen by onVisibilityChanged. It starts at -1, which matches no real
     * visibility value, so the first callback always reaches reportBannerHidden.
     */
    private int visibility = -1;
    private View searchBox;
    private TextView dateTitle;
    private TextView dateContent;
    private TextView searchBoxTitle;
    private LinearLayout dateContainer;
    private ImageView searchBoxIcon;
    ImageView headIcon;
    private ImageView headIconDelete;
    private RelativeLayout headIconContainer;

    public SearchCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @SensorsDataInstrumented
    private void onHeaderClick(View view) {
        // The delete icon hides the banner at once and persists the close time, close data and
        // last closed id for the current banner. It then reports action 3.
        updateHeadIconVisible(false);
        SearchCardItem.saveHeadIconCloseTime(getContext());
        SearchCardItem.saveHeadIconCloseData(getContext(), this.bannerId);
        SearchCardItem.saveLastClosedConfigId(getContext(), this.bannerId);
        ClickReporter.reportBannerAction(this.bannerId, 3);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onSettingClick(View view) {
        // Tapping the banner image opens its url or dpLink through SearchCardItem and reports
        // action 2. Under show-once it also records a show with flag true.
        SearchCardItem.startActivity(getContext(), this.bannerUrl, this.bannerDpLink);
        ClickReporter.reportBannerAction(this.bannerId, 2);
        if (isShowOnceStrategy()) {
            SearchCardItem.saveHeadIconHasShow(getContext(), true, this.bannerId);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onDateClick(View view) {
        Context context = getContext();
        // The calendar is launched only when SystemUtil.isMiuiSystem() is true. A failure to start
        // it is caught and logged, so the click is still tracked afterwards.
        if (SystemUtil.isMiuiSystem()) {
            try {
                Intent intent = new Intent();
                intent.setPackage("com.android.calendar");
                intent.setAction("android.intent.action.MAIN");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtil.startActivityNewTask(context, intent);
            } catch (Exception e) {
                Log.i("Util", "start calendar failed", e);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void updateHeadIconVisible(boolean showHeadIcon) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("updateHeadIconVisible() called with: showHeadIcon = [");
        stringBuilder.append(showHeadIcon);
        stringBuilder.append("]");
        // The banner container and the date container are kept opposite: showing the banner hides
        // the date, and hiding it brings the date back.
        if (this.headIconContainer != null) {
            this.headIconContainer.setVisibility(showHeadIcon ? View.VISIBLE : View.GONE);
        }
        if (this.dateContainer != null) {
            this.dateContainer.setVisibility(showHeadIcon ? View.GONE : View.VISIBLE);
        }
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        // With the banner shown, top padding equals the status bar height and bottom padding is
        // dp4. Otherwise top padding is 0 and bottom padding is dp9.
        if (showHeadIcon) {
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.dp4));
        } else {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.dp9));
        }
        // An impression (action 4) is reported only when the banner is being shown and
        // SearchCardItem says one is due. The report is then saved, so the next check can skip it.
        if (showHeadIcon && SearchCardItem.needReportBannerShow(getContext())) {
            ClickReporter.reportBannerAction(this.bannerId, 4);
            SearchCardItem.saveBannerShowReport(getContext());
        }
    }

    @SensorsDataInstrumented
    private void onSearchBoxClick(View view) {
        SearchCardTracker.reportSearchCardClick(getContext().getApplicationContext());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    final void reportBannerHidden() {
        // Acts only when the card's last known visibility is VISIBLE and the banner container is
        // shown; otherwise nothing is recorded.
        if (this.visibility == View.VISIBLE && this.headIconContainer != null && this.headIconContainer.getVisibility() == View.VISIBLE) {
            // Under show-once, each call records another show with flag false, and that record
            // feeds the hasShowTwice checks in onDataLoaded and onBind.
            if (isShowOnceStrategy()) {
                SearchCardItem.saveHeadIconHasShow(getContext(), false, this.bannerId);
            }
            if (SearchCardItem.needReportBannerShow(getContext())) {
                ClickReporter.reportBannerAction(this.bannerId, 4);
                SearchCardItem.saveBannerShowReport(getContext());
            }
        }
    }

    private boolean isShowOnceStrategy() {
        return this.hideStrategy == 1;
    }

    @Override
    public final void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        // Both date lines use one timestamp, so the title and the content always describe the same
        // moment.
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        this.dateTitle.setText(DateTextFormatter.formatDateTime(getContext(), timeInMillis));
        this.dateContent.setText(DateTextFormatter.formatDateTimeWithPattern(getContext(), timeInMillis, getContext().getString(R.string.ms_search_card_view_date)));
        // Light wallpapers get the dark text colour, and dark wallpapers get the light one.
        if (AssistHolderController.getInstance().isLightWallpaper()) {
            this.dateTitle.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_dark_color));
            this.dateContent.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_dark_color));
        } else {
            this.dateTitle.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_light_color));
            this.dateContent.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_light_color));
        }
        // Blocked regions, and any time SearchCardItem.isClosing reports true, hide the banner
        // before the config is read.
        if (LocaleUtils.isBlockedRegion(getContext())) {
            updateHeadIconVisible(false);
            return;
        }
        if (SearchCardItem.isClosing(getContext())) {
            updateHeadIconVisible(false);
            return;
        }
        // The config is JSON with the keys image, device_filter, id, url, dpLink and
        // hide_strategy. An empty string falls through to hiding the banner below.
        String bannerConfig = RemoteConfig.mInstance.getString("ms_banner");
        "parseHeadIconData: ".concat(String.valueOf(bannerConfig));
        try {
            if (!TextUtils.isEmpty(bannerConfig)) {
                JSONObject bannerJson = new JSONObject(bannerConfig);
                String imageUrl = bannerJson.optString("image");
                // A config without an image returns without changing the banner's visibility.
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                String deviceFilter = bannerJson.optString("device_filter");
                // The device filter is a substring test: a non-empty filter that contains
                // Build.PRODUCT hides the banner, while an empty filter or a non-matching one lets
                // it through. For example, product abc is filtered by abc,xyz and also by abcd.
                if (!(TextUtils.isEmpty(deviceFilter) || !deviceFilter.contains(Build.PRODUCT))) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("filter this device");
                    stringBuilder.append(Build.PRODUCT);
                    updateHeadIconVisible(false);
                    return;
                } else {
                    // Missing keys parse as empty strings, and a missing hide_strategy parses as
                    // 0.
                    this.bannerId = bannerJson.optString("id");
                    this.bannerUrl = bannerJson.optString("url");
                    this.bannerDpLink = bannerJson.optString("dpLink");
                    this.hideStrategy = bannerJson.optInt("hide_strategy");
                    // A banner id the user closed stays hidden. Under show-once, a banner already
                    // shown twice is hidden too.
                    if (SearchCardItem.hasClosedByUser(getContext(), this.bannerId)) {
                        updateHeadIconVisible(false);
                        return;
                    } else if (isShowOnceStrategy() && SearchCardItem.hasShowTwice(getContext(), this.bannerId)) {
                        updateHeadIconVisible(false);
                        return;
                    } else if (TextUtils.equals(this.bannerImageUrl, imageUrl)) {
                        reportBannerHidden();
                        return;
                    } else {
                        "loadHeadIcon: ".concat(String.valueOf(imageUrl));
                        // CenterCrop runs before RoundedCorners, so the dp8 radius is applied to
                        // the cropped image.
                        RequestOptions options = new RequestOptions()
                                .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.dp8))});
                        Glide.with(getContext()).load(imageUrl).apply(options).into(new SimpleTarget() {
                            @Override
                            public final void onLoadFailed(Drawable drawable) {
                                super.onLoadFailed(drawable);
                                updateHeadIconVisible(false);
                                SearchCardView.this.headIcon.setImageDrawable(null);
                            }

                            @Override
                            public final void onResourceReady(Object resource, Transition transition) {
                                Drawable drawable = (Drawable) resource;
                                // The banner is shown before the test below, so
                                // loadDataInBackground() normally returns true there and the
                                // outcome rests on the other two conditions.
                                updateHeadIconVisible(true);
                                SearchCardView.this.headIcon.setImageDrawable(drawable);
                                // Reports a load (action 1) and stores the id as latest when the
                                // id differs from the stored latest id or the image differs from
                                // the previous one. On a first load bannerImageUrl is null, so the
                                // image condition is true and action 1 is sent. bannerImageUrl is
                                // updated only afterwards, so the comparison sees the previous
                                // URL.
                                if (!loadDataInBackground() || !TextUtils.equals(SearchCardItem.getLatestBannerId(getContext()), bannerId) || (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(bannerImageUrl))) {
                                    ClickReporter.reportBannerAction(bannerId, 1);
                                    SearchCardItem.saveLatestBannerId(getContext(), bannerId);
                                    // This records the impression and show-once count only if the
                                    // card is currently visible.
                                    reportBannerHidden();
                                }
                                bannerImageUrl = imageUrl;
                            }
                        });
                        return;
                    }
                }
            }
            // Reached only for an empty config, since every branch above returns.
            updateHeadIconVisible(false);
        } catch (JSONException e) {
            // Malformed JSON is logged, and the banner keeps its current visibility.
            LogUtil.error("SearchCardView", "parseHeadIconData: ", e);
        }
    }

    @Override
    public final void initViews() {
        super.initViews();
        this.searchBox = findViewById(R.id.search_box);
        // Each click handler ends by passing the view to SensorsDataAutoTrackHelper.
        this.searchBox.setOnClickListener(this::onSearchBoxClick);
        this.searchBoxIcon = (ImageView) findViewById(R.id.search_box_icon);
        this.searchBoxTitle = (TextView) findViewById(R.id.search_box_title);
        this.dateContainer = (LinearLayout) findViewById(R.id.date_container);
        this.dateTitle = (TextView) findViewById(R.id.date_title);
        this.dateTitle.setOnClickListener(this::onDateClick);
        this.dateContent = (TextView) findViewById(R.id.date_content);
        this.headIconContainer = (RelativeLayout) findViewById(R.id.head_icon_container);
        this.headIcon = (ImageView) findViewById(R.id.head_icon);
        this.headIconDelete = (ImageView) findViewById(R.id.head_icon_delete);
        // Tapping the image opens the banner target, and tapping the delete icon closes the
        // banner.
        this.headIcon.setOnClickListener(this::onSettingClick);
        this.headIconDelete.setOnClickListener(this::onHeaderClick);
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
        super.onExit();
        // Leaving the card starts another load through BaseView's loadAsync.
        loadAsync();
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
    public final void onBind() {
        super.onBind();
        // On bind, a visible show-once banner that has already been shown twice is hidden and its
        // close time and data are saved. This matches what onDataLoaded decides for the same
        // state.
        if (loadDataInBackground() && isShowOnceStrategy() && SearchCardItem.hasShowTwice(getContext(), this.bannerId)) {
            updateHeadIconVisible(false);
            SearchCardItem.saveHeadIconCloseTime(getContext());
            SearchCardItem.saveHeadIconCloseData(getContext(), this.bannerId);
        }
    }

    public final boolean loadDataInBackground() {
        // True when the banner container exists and is VISIBLE. onBind and the Glide callback use
        // it to tell whether the banner is showing.
        return this.headIconContainer != null && this.headIconContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onVisibilityChanged() called with: visibility = [");
        stringBuilder.append(visibility);
        stringBuilder.append("]");
        // Only a real change reaches reportBannerHidden, so repeated callbacks with the same value
        // do not count extra shows.
        if (this.visibility != visibility) {
            this.visibility = visibility;
            reportBannerHidden();
        }
    }
}
