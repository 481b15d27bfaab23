/*
 * A dismissible banner view that invites the user to turn on the library search, with a GIF, a
 * privacy checkbox and policy links. Static helpers read and write the preference and manager
 * state that decide when it appears: shouldShowGuide gates display, recordGuideShown stamps the
 * first showing, and recordOpenClicked records acceptance and turns the search switch on. After
 * inflateGuide, bindView must be called to find the child views, apply colors and attach click
 * handling. The action and close buttons report to a GuideListener.
 */
package com.mi.globallauncher.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.CommercialWebViewActivity;
import com.mi.globallauncher.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BranchSearchGuide extends RelativeLayout {
    private TextView titleView;
    private TextView descView;
    private ImageView closeButton;
    private GifImageView gifView;
    /**
     * Public and also returned by getPrivacyCheckBox; null until bindView looks it up.
     */
    public CheckBox privacyCheckBox;
    private TextView privacyView;
    private TextView actionButton;
    private GifDrawable gifDrawable;

    public BranchSearchGuide(Context context) {
        super(context);
    }

    public BranchSearchGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BranchSearchGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static BranchSearchGuide inflateGuide(Context context) {
        // The layout's root must be this class or the cast fails; inflating without a parent
        // leaves the root's layout params unset for the caller to supply.
        return (BranchSearchGuide) LayoutInflater.from(context).inflate(R.layout.all_apps_search_guide, null);
    }

    public static boolean shouldShowGuide() {
        // All five must hold: the new-feature and search remote configs are on, the search switch
        // is off, the should-show flag is set and open was never clicked, and more than one day
        // (86,400,000 ms) has passed since the recorded show time. For example, a time stamped at
        // noon lets the guide show only after noon the next day.
        return BranchSearchManager.sInstance.isShowNewFeatureRemoteConfigEnabled()
                && BranchSearchManager.sInstance.isBranchRemoteConfigEnabled()
                && !BranchSearchManager.sInstance.isBranchSwitchOn()
                && CommercialPreference.sInstance.shouldShownBranchSearchGuide() && !CommercialPreference.sInstance.isBranchSearchGuideOpenClicked()
                && System.currentTimeMillis() - CommercialPreference.sInstance.getBranchSearchGuideShowTime() > 24 * 60 * 60 * 1000L;
    }

    public static void recordGuideShown() {
        // The first call stamps the show time and sets the flag; every later call finds the key
        // and clears the flag, which makes shouldShowGuide false from then on.
        if (CommercialPreference.sInstance.containKey("branch_search_guide_show_time")) {
            CommercialPreference.sInstance.setShouldShownBranchSearchGuide(false);
        } else {
            CommercialPreference.sInstance.setShouldShownBranchSearchGuide(true);
            CommercialPreference.sInstance.setBranchSearchGuideShowTime(System.currentTimeMillis());
        }
    }

    public static void recordOpenClicked() {
        // Setting the open-clicked flag alone makes shouldShowGuide false for good; the switch is
        // only written when it is off, so the switch listener is notified only on a real change.
        CommercialPreference.sInstance.setBranchSearchGuideOpenClicked();
        if (!BranchSearchManager.sInstance.isBranchSwitchOn()) {
            BranchSearchManager.sInstance.setBranchSwitchOn(true);
        }
    }

    public static void setTextLinkOpenWithWebView(final Activity activity, TextView textView, final boolean darkMode) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            // Works on a copy so spans can be replaced, then writes it back with setText; text
            // that is not Spannable is left as is.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] urlSpans = ssb.getSpans(0, text.length(), URLSpan.class);

            if (urlSpans.length == 0) {
                return;
            }

            for (URLSpan span : urlSpans) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                // The original span is removed before the position check, so a span without a
                // valid range is dropped rather than replaced.
                ssb.removeSpan(span);

                final String url = span.getURL();

                if (start < 0 || end < 0) {
                    continue;
                }

                // The text uses placeholder links that are mapped to the policy pages opened in the web view
                ssb.setSpan(new URLSpan(url) {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        // Only the two placeholder URLs open a page; each sends a localized title
                        // (skipped if empty), the policy URL and the dark mode flag to the web
                        // view activity.
                        if (TextUtils.equals(url, "http://url1")) {
                            String terms_conditions = "https://branch.io/discovery-policies/#terms-and-conditions";
                            String title = activity.getResources().getString(R.string.branch_terms_condition);
                            Intent intent1 = new Intent(activity, CommercialWebViewActivity.class);
                            if (!TextUtils.isEmpty(title)) {
                                intent1.putExtra("extra_title", title);
                            }
                            intent1.putExtra("extra_url", terms_conditions);
                            intent1.putExtra("extra_ui_mode", darkMode);
                            activity.startActivity(intent1);
                        } else if (TextUtils.equals(url, "http://url2")) {
                            String privacyPolicy = "https://branch.io/discovery-policies/#privacy";
                            String title = activity.getResources().getString(R.string.branch_privacy_policy);
                            Intent intent1 = new Intent(activity, CommercialWebViewActivity.class);
                            if (!TextUtils.isEmpty(title)) {
                                intent1.putExtra("extra_title", title);
                            }
                            intent1.putExtra("extra_url", privacyPolicy);
                            intent1.putExtra("extra_ui_mode", darkMode);
                            activity.startActivity(intent1);
                        }
                        // Runs for every link click, including ones that matched neither
                        // placeholder, and suppresses the transition animation.
                        activity.overridePendingTransition(0, 0);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Dark mode draws links in translucent black and otherwise in translucent
                        // white, matching the guide's text colors set in bindView.
                        ds.setColor(ContextCompat.getColor(activity, darkMode ? R.color.alpha70black : R.color.alpha70white));
                        ds.setUnderlineText(true);
                    }
                }, start, end, 17);
            }
            // Sets the highlight shown while a link is pressed.
            textView.setHighlightColor(ContextCompat.getColor(activity, R.color.url_text_highlight));
            textView.setText(ssb);
        }
    }

    public final void bindView(boolean darkMode, final GuideListener listener) {
        titleView = (TextView) findViewById(R.id.search_guide_title);
        descView = (TextView) findViewById(R.id.search_guide_desc);
        closeButton = (ImageView) findViewById(R.id.search_guide_close);
        gifView = (GifImageView) findViewById(R.id.search_guide_gif);
        privacyCheckBox = (CheckBox) findViewById(R.id.search_guide_privacy_checkbox);
        privacyView = (TextView) findViewById(R.id.search_guide_privacy);
        actionButton = (TextView) findViewById(R.id.search_guide_btn);

        // When darkMode is true the guide uses dark text on a white background; when false, light
        // text on the dark background color.
        if (darkMode) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
            descView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            privacyView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha70black));
            closeButton.setImageResource(R.drawable.search_guide_close_btn);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            descView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            privacyView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha50white));
            closeButton.setImageResource(R.drawable.search_guide_close_btn_dark);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_mode_bg_color));
        }

        titleView.setText(R.string.branch_search_guide_title);
        descView.setText(R.string.branch_search_guide_description);
        gifView.setImageResource(R.drawable.branch_search_guide);
        privacyView.setText(R.string.branch_search_guide_privacy);
        actionButton.setText(R.string.search_guide_btn);
        // Needed for the link spans in the privacy text to respond to taps.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());

        // The cast assumes the guide drawable loads as a GIF animation in the GifImageView.
        gifDrawable = (GifDrawable) gifView.getDrawable();

        actionButton.setOnClickListener(v -> onActionClick(listener, v));
        // Giving the root a click listener makes it clickable, so taps on the guide's background
        // are tracked and do not reach views behind it.
        setOnClickListener(v -> onGuideClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(listener, v));
    }

    @SensorsDataInstrumented
    private static void onActionClick(GuideListener listener, View view) {
        if (listener != null) {
            listener.onAction();
        }
        // Accepting also clears the should-show flag, so shouldShowGuide stays false; closing
        // leaves the flag as it is, so the guide may appear again.
        CommercialPreference.sInstance.setShouldShownBranchSearchGuide(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private static void onGuideClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private static void onCloseClick(GuideListener listener, View view) {
        if (listener != null) {
            listener.onClose();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public CheckBox getPrivacyCheckBox() {
        return privacyCheckBox;
    }

    public TextView getPrivacyTextView() {
        return privacyView;
    }

    public interface GuideListener {
        void onClose();

        void onAction();
    }
}
