/*
 * Feeds a row of app recommendation slots to an AdapterView: a fixed list of AdCard slots whose
 * state field decides how each one is drawn. The constructor decides whether the app-store
 * add-more entry is possible, derives item widths from the screen width and fills the slots with
 * placeholders. setItems then copies up to five loaded cards into the leading slots and marks the
 * slot after them as either the add-more entry (state 4) or hidden (state 2). getView and
 * bindItemView apply the shared width and pass each slot to ViewHolder, which loads icons through
 * Glide and drops results from superseded binds.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.c.AdCache;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.c.AdCard;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.c.AppRecommendManager;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.e.AppRecommendConfig;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppRecommendAdapter extends BaseAdapter {
    /**
     * Kept at itemLimit + 1 so that a slot is left after a full set of cards for the add-more
     * entry; the constructor and setItems both reset it to 6.
     */
    private static int slotCount = 6;
    public static int itemLimit = 5;
    /**
     * Slot list read by the views; after the constructor fills it, entries are replaced in place
     * but never added or removed.
     */
    private List<AdCard> items = new ArrayList<>();
    /**
     * Cards from the last non-null setItems whose list was at least as long as this one; a shorter
     * list leaves it unchanged so slots do not shrink.
     */
    private List<AdCard> currentItems = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private boolean appStoreEnabled;
    private AdCache dataProvider;
    /**
     * Row width in pixels: screen width minus two margins on each side.
     */
    private int totalWidth;
    private int normalItemWidth;
    private int compactItemWidth;
    /**
     * Width applied to every item view; it is the compact width only when the add-more entry shows
     * beside a full row of cards.
     */
    private int itemWidth;

    /**
     * Recomputed by each updateItemWidth call and read when deciding whether the extra slot is
     * hidden or shown as add-more.
     */
    private boolean hasRecommendSource;

    /**
     * Static so the ViewHolder click listener can read it; refreshed by each updateItemWidth call.
     */
    static String clickUrl;
    private static boolean darkMode;
    private static int cornerRadius;

    public AppRecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        AppRecommendConfig config = AppRecommendConfig.getInstance(context);
        String region = SystemUtil.getRegion();
        // The app store entry is only offered in these regions while the app store is installed and enabled
        if (("IN".equals(region) || "ID".equals(region) || "RU".equals(region))
                && AppUtil.isPackageInstalled(config.appContext, "com.xiaomi.mipicks")) {
            int setting = config.appContext.getPackageManager().getApplicationEnabledSetting("com.xiaomi.mipicks");
            // Any of the three disabled states counts as disabled, while the default and enabled
            // states leave the store usable; the result is written both to the shared config and
            // to this adapter.
            config.enabled = setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
            appStoreEnabled = config.enabled;
        } else {
            appStoreEnabled = false;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Example with assumed margins of 24 px and 50 px on a 1080 px screen: 1080 - 48 - 100 =
        // 932 px.
        totalWidth = dm.widthPixels - 2 * context.getResources().getDimensionPixelOffset(R.dimen.dp8)
                - 2 * context.getResources().getDimensionPixelOffset(R.dimen.ms_dimen_16_7);
        dataProvider = AppRecommendManager.getInstance(context).mAdCache;
        itemLimit = 5;
        slotCount = itemLimit + 1;
        cornerRadius = this.context.getResources().getDimensionPixelOffset(R.dimen.ms_item_app_recommend_corner);
        // With totalWidth 932, the normal width is 932 / 5 = 186 px and the compact width is 932 /
        // 5.5 = 169 px, so five and a half items span the row.
        normalItemWidth = (int) (totalWidth / (float) itemLimit);
        compactItemWidth = (int) (totalWidth / (itemLimit + 0.5f));
        // Must run before the slot loop, because the loop reads hasRecommendSource, which
        // updateItemWidth sets.
        updateItemWidth(itemLimit);

        // Creates slotCount placeholder cards, so getCount is six from the start, even before any
        // data arrives.
        for (int i = 0; i < slotCount; i++) {
            AdCard ad = new AdCard();
            items.add(ad);
            if (!hasRecommendSource && i == slotCount - 1) {
                // Without the add-more entry the extra slot stays hidden
                items.get(i).state = 2;
            }
        }
        darkMode = SystemUtil.isLauncherInDarkMode();
    }

    private void updateItemWidth(int count) {
        clickUrl = AppRecommendConfig.getInstance(context).getDeepLink();
        // 当系统允许的情况下，只有点击链接不为空时才有新增样式
        hasRecommendSource = SystemUtil.isMiuiSystem() && appStoreEnabled && !TextUtils.isEmpty(clickUrl);
        // Example with a source: five cards give 169 px, while four cards, or any count without a
        // source, give 186 px.
        itemWidth = hasRecommendSource && itemLimit == count ? compactItemWidth : normalItemWidth;
    }

    public final void resetItems() {
        // Keeps the existing card objects and only invalidates them; hasRecommendSource is not
        // recomputed, so it reflects the last updateItemWidth call.
        for (int i = 0; i < items.size(); i++) {
            AdCard ad = items.get(i);
            if (ad != null) {
                ad.invalidate();
                if (!hasRecommendSource && i == slotCount - 1) {
                    items.get(i).state = 2;
                }
            }
        }
        notifyDataSetChanged();
    }

    public final void setItems(List<AdCard> nativeAds) {
        // Limit, slot count and both widths are restored on every update, which undoes any change
        // made to the public itemLimit elsewhere.
        itemLimit = 5;
        slotCount = itemLimit + 1;
        normalItemWidth = (int) (totalWidth / (float) itemLimit);
        compactItemWidth = (int) (totalWidth / (itemLimit + 0.5f));
        // A null list forgets the remembered cards and resets every slot. Unlike the non-null
        // path, no slot is given state 4 here: the last slot is hidden when there is no source,
        // and the others keep whatever state reset leaves.
        if (nativeAds == null) {
            currentItems.clear();
            updateItemWidth(itemLimit);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).reset();
                if (!hasRecommendSource && i == slotCount - 1) {
                    items.get(i).state = 2;
                }
            }
            notifyDataSetChanged();
            return;
        }

        if (nativeAds.size() > itemLimit) {
            // subList is a view of the caller's list, not a copy; the cards are copied into
            // currentItems below.
            nativeAds = nativeAds.subList(0, itemLimit);
        }

        // The width comes from the trimmed count, so only exactly five cards use the compact
        // width.
        updateItemWidth(nativeAds.size());

        // For a list as long as before or longer, slots take the new cards, the next slot becomes
        // add-more or hidden, and later slots are hidden. For example, three cards with a source
        // give states 1,1,1,4,2,2.
        if (nativeAds.size() >= currentItems.size()) {
            currentItems.clear();
            currentItems.addAll(nativeAds);
            for (int i = 0; i < items.size(); i++) {
                if (i < nativeAds.size()) {
                    AdCard ad = nativeAds.get(i);
                    // A null entry leaves its slot untouched, with its old card and state.
                    if (ad != null) {
                        // The caller's card object itself becomes the slot, so the state written
                        // next changes that card.
                        items.set(i, ad);
                        items.get(i).state = 1;
                    }
                } else if (i == nativeAds.size()) {
                    items.get(i).reset();
                    items.get(i).state = hasRecommendSource ? 4 : 2;
                } else {
                    items.get(i).reset();
                    items.get(i).state = 2;
                }
            }
        } else {
            // For a shorter list, slots for the new cards update, slots up to the old count keep
            // their previous cards, and only the slot after the old count becomes add-more or
            // hidden. For example, an old count of 4 and a new count of 2 with a source give
            // 1,1,kept,kept,4,2.
            for (int i = 0; i < items.size(); i++) {
                if (i < nativeAds.size()) {
                    AdCard ad = nativeAds.get(i);
                    if (ad != null) {
                        items.set(i, ad);
                        items.get(i).state = 1;
                    }
                } else if (i < currentItems.size()) {
                    // do nothing
                } else if (i == currentItems.size()) {
                    items.get(i).reset();
                    items.get(i).state = hasRecommendSource ? 4 : 2;
                } else {
                    items.get(i).reset();
                    items.get(i).state = 2;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Six once constructed, because the slot list never changes size; hidden slots still
        // count.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard recycling: a new view stores its ViewHolder as its tag, and a recycled view
        // reuses the one it has.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ms_card_view_app_recommend_item, parent, false);
            holder = new ViewHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The width is set again on every bind because itemWidth can change with each setItems and
        // a recycled view keeps its old width.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = itemWidth;
        convertView.setLayoutParams(params);

        AdCard ad = items.get(position);
        holder.updateView(context, convertView, ad, ad.state);
        return convertView;
    }

    public final void bindItemView(final int position, final View view) {
        // Precondition: the view must already carry a ViewHolder tag from getView; otherwise
        // holder is null here.
        ViewHolder holder = (ViewHolder) view.getTag();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        view.setLayoutParams(params);

        AdCard ad = items.get(position);
        holder.updateView(context, view, ad, ad.state);
    }

    /**
     * Holds one item's views plus a bind counter that lets late Glide callbacks tell they belong
     * to an earlier bind.
     */
    public final static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        /**
         * Failed icon loads for the current bind; it is reset on each state-1 bind, and the second
         * failure hides the item.
         */
        int retryCount;
        private int bindGeneration;
        private Context context;

        public ViewHolder(View itemView, Context context) {
            this.context = context;
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
        }

        /**
         * Dispatches on slot state: 0 shows a loading label with no click action, 2 hides the
         * item, 4 shows the add-more entry that opens clickUrl, 3 makes the view fully opaque and
         * visible, and 1 shows the card and starts its icon load.
         */
        private void updateView(final Context context, final View itemView, final AdCard nativeAds, int state) {
            // Any rebinding other than state 3 makes earlier pending icon loads obsolete.
            if (state != 3) {
                bindGeneration++;
            }

            if (state == 0) {
                // we don't match nativeAd temporarily
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(null);
                if (nameView != null) {
                    nameView.setText(R.string.ms_today_apps_loading);

                }
                return;
            }

            if (state == 2) {
                itemView.setVisibility(View.GONE);
            } else if (state == 4) {
                itemView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(context.getDrawable(R.drawable.ms_app_recommend_add_more));
                nameView.setText(R.string.ms_app_recommend_add_more);
                // The listener reads the static clickUrl when clicked, so it opens the link that
                // is current at click time.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        AppUtil.openUri(context, clickUrl);
                        Map<String, String> para = new HashMap<>();
                        para.put("op", "2");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (state == 3) {
                itemView.setAlpha(1f);
                itemView.invalidate();
                itemView.setVisibility(View.VISIBLE);
            }

            // The counter was already bumped above, so even a card that returns early here cancels
            // older pending loads.
            if (state == 1) { // STATE_MATCHED
                if (iconView == null) {
                    return;
                }
                // Without a subtitle there is nothing to load, since the subtitle is what Glide
                // loads as the icon.
                if (nativeAds == null || nativeAds.getSubtitle() == null) {
                    return;
                }
                if (itemView == null) {
                    return;
                }

                itemView.setVisibility(View.VISIBLE);
                retryCount = 0;
                bindViewData(nativeAds, itemView);
            }
        }

        final void bindViewData(final AdCard nativeAd, final View itemView) {
            // Skips the load when the item's activity is already destroyed, since Glide cannot
            // start a load for a destroyed activity.
            if (AppUtil.isActivityDestroyed(itemView.getContext())) {
                return;
            }
            // Captures the counter at request time; both callbacks compare it with the current
            // value and ignore the result once a newer bind has happened.
            final int generation = bindGeneration;
            Glide.with(itemView.getContext())
                    .load(nativeAd.getSubtitle())
                    .apply(new RequestOptions().centerCrop())
                    .into(new SimpleTarget(){
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            if (generation != bindGeneration) {
                                return;
                            }
                            Drawable drawable = (Drawable) resource;
                            // The card is bound to the view only after its icon arrives, so a load
                            // that fails twice leaves it unbound.
                            nativeAd.bindView(itemView);
                            nativeAd.registerListeners();
                            if (nameView != null) {
                                nameView.setText(nativeAd.getTitle());
                            }

                            iconView.setImageDrawable(drawable);
                        }
                        @Override
                        public void onLoadFailed(Drawable placeholder){
                            super.onLoadFailed(placeholder);
                            if (generation != bindGeneration) {
                                return;
                            }
                            // The first failure retries once with the same card, and the second
                            // hides the item. The retry captures the same counter value, because
                            // no bind happened in between.
                            retryCount++;
                            if (retryCount > 1) {
                                itemView.setVisibility(View.GONE);
                            } else {
                                LogUtil.error("AppRecommendAdapter", "load image failed. reload");
                                bindViewData(nativeAd, itemView);
                            }
                        }
                    });
        }
    }
}
