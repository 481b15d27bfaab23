/*
 * Binds Branch search data into launcher list rows and routes taps on result rows. bindResultItem
 * fills a result row with its title, description, ad badge, a background and padding chosen by
 * position, Picasso-loaded icons and theme colours, then sets a click handler that calls
 * openResult. openResult either shows a deep-view fragment for a non-ad result whose app is
 * missing, or reports the click and tries several ways of opening it in turn. Either way it then
 * runs the caller's listener and the analytics hook. bindSuggestGroup themes a suggestion row,
 * hands its non-empty tags to a ReversibleTagGroup and forwards tag taps to an optional listener.
 */
package com.mi.globallauncher.branch;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.branch.view.ReversibleTagGroup;
import com.mi.globallauncher.util.DensityUtils;
import com.mi.globallauncher.util.PackageUtils;
import com.mi.globallauncher.util.transform.RoundedCornerTransform;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.squareup.picasso.Picasso;

import io.branch.search.BranchDeepViewFragment;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchSearch;
import io.branch.search.BranchSearchError;
import io.branch.search.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bind branch items.
 */

public final class BranchItemViews {
    /** Bind BranchLinkResult to view. */
    public static void bindResultItem(
            final View view, final boolean isLightMode, final Object entity, int position, final View.OnClickListener onClickListener) {
        // The entity must be a BranchLinkResult, or this cast throws ClassCastException. Every
        // child view below is looked up by id and must exist in the row layout.
        final BranchLinkResult result = (BranchLinkResult) entity;
        RelativeLayout resultItem = (RelativeLayout) view.findViewById(R.id.branch_item_container);
        ImageView deepLinkIcon = (ImageView) view.findViewById(R.id.deep_link_icon);
        TextView title = (TextView) view.findViewById(R.id.text);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        ImageView appIcon = (ImageView) view.findViewById(R.id.source_app_icon);
        ImageView adIcon = (ImageView) view.findViewById(R.id.ad_icon);

        title.setText(result.title);
        desc.setText(result.description);
        // A non-ad row makes the badge INVISIBLE rather than GONE, so the badge's space in the
        // layout is kept in both cases.
        if (result.isAd()) {
            adIcon.setVisibility(View.VISIBLE);
        } else {
            adIcon.setVisibility(View.INVISIBLE);
        }

        int paddingLeft;
        int paddingRight;
        int paddingTop;
        int paddingBootom;
        // Horizontal padding is fixed at 12dp. Only the vertical padding and the background change
        // with position.
        paddingLeft = DensityUtils.dpToPx(12.0f);
        paddingRight = DensityUtils.dpToPx(12.0f);
        int resId;
        // Position picks the background shape and vertical padding. 0 gets the square-cornered
        // background with 5dp top and bottom. 1 gets a bottom-rounded one with 5dp top and 13dp
        // bottom. 2 gets a top-rounded one with 13dp top and 5dp bottom. Any other value gets the
        // full card background with 13dp on both sides. Each shape has a light and a dark
        // drawable, chosen by isLightMode.
        switch (position) {
            case 0:
                resId = isLightMode ? R.drawable.branch_item_bg_no_radius : R.drawable.branch_item_bg_no_radius_dark;
                paddingTop = DensityUtils.dpToPx(5.0f);
                paddingBootom = DensityUtils.dpToPx(5.0f);
                break;
            case 1:
                resId = isLightMode ? R.drawable.branch_item_bg_bottom_radius : R.drawable.branch_item_bg_bottom_radius_dark;
                paddingTop = DensityUtils.dpToPx(5.0f);
                paddingBootom = DensityUtils.dpToPx(13.0f);
                break;
            case 2:
                resId = isLightMode ? R.drawable.branch_item_bg_top_radius : R.drawable.branch_item_bg_top_radius_dark;
                paddingTop = DensityUtils.dpToPx(13.0f);
                paddingBootom = DensityUtils.dpToPx(5.0f);
                break;
            default:
                resId = isLightMode ? R.drawable.branch_item_card_bg : R.drawable.branch_item_card_bg_dark;
                paddingTop = DensityUtils.dpToPx(13.0f);
                paddingBootom = DensityUtils.dpToPx(13.0f);
                break;
        }
        // Padding is set after the background because a background drawable that carries its own
        // padding would otherwise reset it.
        resultItem.setBackground(ContextCompat.getDrawable(resultItem.getContext(), resId));
        resultItem.setPadding(paddingLeft, paddingTop, paddingRight, paddingBootom);

        // Image loads are skipped when the row's context is a finishing or destroyed Activity. For
        // any other kind of context they always run.
        boolean isDestroyed = false;
        Context actContext = view.getContext();
        if (actContext instanceof Activity) {
            Activity activity = (Activity) actContext;
            isDestroyed = (activity.isFinishing() || activity.isDestroyed());
        }

        if (!isDestroyed) {
            // Both icons show the placeholder until loaded and are cropped by
            // RoundedCornerTransform. The null callback means load failures are not reported.
            Picasso.get().load(result.imageUrl)
                    .placeholder(R.drawable.place_holder)
                    .transform(new RoundedCornerTransform())
                    .into(deepLinkIcon, null);

            Picasso.get().load(result.appIconUrl)
                    .placeholder(R.drawable.place_holder)
                    .transform(new RoundedCornerTransform())
                    .into(appIcon, null);
        }

        // Set text color according to light mode or dark mode.
        if (isLightMode) {
            title.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha90black));
            desc.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha50black));
        } else {
            title.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha90white));
            desc.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha50white));
        }

        // The outer row view is passed on as the row, and the tapped view v goes to the analytics
        // hook. The third argument is always true here, so openResult takes the support-fragment
        // branch and needs the context to be an AppCompatActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResult(view, result, true, onClickListener, v);
            }
        });
    }

    /**
     * Bind group of suggested queries.
     * @param view: Suggested item view.
     * @param isLightMode: If light mode enabled.
     * @param entity: Group of suggested queries.
     */
    public static void bindSuggestGroup(
            final View view, final boolean isLightMode, final Object entity, String groupTitle, final ReversibleTagGroup.TagClickListener tagClickListener) {

        // Set suggested query title.
        TextView titleView = (TextView) view.findViewById(R.id.suggest_title);
        titleView.setText(groupTitle);

        // Set tags.
        ReversibleTagGroup suggestTags = (ReversibleTagGroup) view.findViewById(R.id.suggest_group);
        if (isLightMode) {
            suggestTags.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha60black));
            suggestTags.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
            titleView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
        } else {
            suggestTags.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha60white));
            suggestTags.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.dark_mode_bg_color));
            titleView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }

        // Filter out empty tags.
        List<String> filteredTags = new ArrayList<>();
        // The cast is unchecked, so a list holding non-String elements fails in this loop rather
        // than at the cast. TextUtils.isEmpty treats null as empty, so both null and "" tags are
        // dropped: for example ["news", "", null] becomes ["news"].
        List<String> tags = (List<String>) entity;
        for (String tag: tags) {
            if (!TextUtils.isEmpty(tag)) {
                filteredTags.add(tag);
            }
        }
        suggestTags.setTags(filteredTags);
        // Tag taps go through dispatchTagClick, so a null listener is ignored instead of throwing.
        suggestTags.setOnTagClickListener(tag -> dispatchTagClick(tagClickListener, tag));
    }

    /** Dispatch tag click event out. */
    private static void dispatchTagClick(ReversibleTagGroup.TagClickListener tagClickListener, String tag) {
        if (tagClickListener != null) {
            tagClickListener.onTagClick(tag);
        }
    }

    /** Open the result's app, or show its deep view when the app is not installed and the result is no ad. */
    @SensorsDataInstrumented
    private static void openResult(View view, BranchLinkResult result, final boolean isDark, View.OnClickListener onClickListener, View clickListener) {
        Context context = view.getContext();
        // A non-ad result whose package PackageUtils reports as not installed opens the deep-view
        // fragment. Ads and installed apps go to the opening chain, which checks installation
        // again through AppUtils.
        if (!PackageUtils.isPackageInstalled(context, result.packageName) && !result.isAd()) {
            // true uses the support fragment manager and needs an AppCompatActivity. false uses
            // the platform one and needs an Activity. Any other context type throws
            // ClassCastException. Both branches report the click before showing the fragment.
            if (isDark) {
                android.support.v4.app.FragmentManager supportFragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                result.reportClick();
                BranchDeepViewFragment.newInstance(result).show(supportFragmentManager, "BranchDeepViewFragment");
            } else {
                FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                result.reportClick();
                BranchDeepViewFragment.newPlatformInstance(result).show(fragmentManager, "BranchDeepViewFragment");
            }
        } else {
            // The click is reported before any attempt, so it counts even if nothing opens.
            result.reportClick();
            boolean isAppInstalled = AppUtils.isInstalled(context, result.packageName);
            boolean isPlayStoreInstalled = AppUtils.isInstalled(context, "com.android.vending");
            boolean opened;
            String shortcutId;
            // Try each way of opening the result in turn until one succeeds.
            if (isAppInstalled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (shortcutId = result.getShortcutId()) != null) {
                opened = BranchSearch.instance.localRouter.shortcutLauncher.startShortcut(context, shortcutId, result.packageName);
            } else {
                opened = false;
            }
            // Each later step runs only while every earlier one has returned false: open in the
            // app, then the store-or-web call with its last flag true, then with it false, then
            // launching the package directly.
            if (!opened) {
                opened = result.openInApp(context, isAppInstalled);
            }
            if (!opened) {
                opened = result.openInStoreOrWeb(context, isAppInstalled, isPlayStoreInstalled, true);
            }
            if (!opened) {
                opened = result.openInStoreOrWeb(context, isAppInstalled, isPlayStoreInstalled, false);
            }
            if (!opened && !AppUtils.launchApp(context, result.packageName)) {
                new BranchSearchError(BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_OPEN_APP);
            }
        }

        // Invoke any custom callbacks.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        // Reports the tap on the clicked view to the Sensors Data analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
    }

}
