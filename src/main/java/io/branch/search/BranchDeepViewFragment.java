/*
 * Shows one BranchLinkResult as a dialog. Both fragment types hold the link in a field and build
 * their view through the shared createView. That view binds the link's text and loads images with
 * Picasso. The close button and the action button both end by running the dismiss callback the
 * fragment passed in.
 */
package io.branch.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.squareup.picasso.Picasso;

/**
 * The "deep view" of a link whose app is not installed: the app's icon and name, the link's title,
 * text and image, and a button that gets the app (its Play Store page, else the link's web page).
 * newInstance() gives it as a support-library dialog, newPlatformInstance() as a platform one.
 */
public final class BranchDeepViewFragment extends DialogFragment {
    /**
     * Set only by newInstance and not saved in the fragment's arguments, so a recreated fragment
     * sees null here.
     */
    private BranchLinkResult link;

    public static BranchDeepViewFragment newInstance(BranchLinkResult link) {
        BranchDeepViewFragment fragment = new BranchDeepViewFragment();
        fragment.link = link;
        return fragment;
    }

    public static Platform newPlatformInstance(BranchLinkResult link) {
        Platform fragment = new Platform();
        fragment.link = link;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (link == null) {
            // recreated without its link
            dismissAllowingStateLoss();
            return null;
        }
        // Passing dismiss as a Runnable lets createView serve both fragment classes, which share
        // no base type.
        return createView(inflater, container, link, this::dismiss);
    }

    /**
     * The same view in a platform dialog.
     */
    public static final class Platform extends android.app.DialogFragment {
        private BranchLinkResult link;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (link == null) {
                dismissAllowingStateLoss();
                return null;
            }
            return createView(inflater, container, link, this::dismiss);
        }
    }

    /**
     * The caller chooses what closing means through dismiss. The returned view is not attached to
     * container, as the false argument to inflate requests.
     */
    static View createView(LayoutInflater inflater, ViewGroup container, final BranchLinkResult link, final Runnable dismiss) {
        View view = inflater.inflate(R.layout.branch_deepview, container, false);
        ((TextView) view.findViewById(R.id.branch_deepview_app_name)).setText(link.appName);
        ((TextView) view.findViewById(R.id.branch_deepview_title)).setText(link.title);
        ((TextView) view.findViewById(R.id.branch_deepview_description)).setText(link.description);
        ImageView appIcon = view.findViewById(R.id.branch_deepview_app_icon);
        ImageView image = view.findViewById(R.id.branch_deepview_image);
        // Without an icon address, the icon view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(link.appIconUrl)) {
            Picasso.get().load(link.appIconUrl).into(appIcon);
        }
        // A link with no image hides the image view entirely, so it takes no space.
        if (TextUtils.isEmpty(link.imageUrl)) {
            image.setVisibility(View.GONE);
        } else {
            Picasso.get().load(link.imageUrl).into(image);
        }
        view.findViewById(R.id.branch_deepview_close).setOnClickListener(v -> dismiss.run());
        view.findViewById(R.id.branch_deepview_button).setOnClickListener(v -> {
            Context context = v.getContext();
            // The Play Store's package is checked, so openInStoreOrWeb can skip the store route
            // when it is missing.
            boolean playStoreInstalled = AppUtils.isInstalled(context, "com.android.vending");
            // Passing installed as false always takes the not-installed branch. The store is tried
            // first. If the store is missing or its page fails to start, the link's web address is
            // tried next, which also returns false when there is none.
            if (!link.openInStoreOrWeb(context, false, playStoreInstalled, true)) {
                link.openInStoreOrWeb(context, false, playStoreInstalled, false);
            }
            // The dialog closes whether or not either attempt opened anything.
            dismiss.run();
        });
        return view;
    }
}
