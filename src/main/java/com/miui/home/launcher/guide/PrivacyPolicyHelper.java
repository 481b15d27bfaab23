/*
 * Resolves the privacy-policy and user-agreement addresses and turns placeholder links in a
 * TextView into styled links that open them. In a global region the address is a hosted page with
 * a lang parameter built from the default locale language and the region, joined by an underscore.
 * For example, language "en" and region "IN" give lang=en_IN. Other regions use pages bundled in
 * the app's assets. linkPrivacyLinks swaps each URLSpan in the view's text for one that maps the
 * placeholder to the resolved address and opens it in a web view.
 */
package com.miui.home.launcher.guide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.NavigationUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

public class PrivacyPolicyHelper {
    private static final String TAG = "d";

    public static String getPrivacyUrl(Context context) {
        if (LauncherUtils2.isGlobalRegion(context)) {
            return String.format("https://h5.app.example/launcher/privacy.html?lang=%s_%s", Locale.getDefault().getLanguage(), LocaleUtils.getRegion(context));
        } else {
            return "file:///android_asset/protocol_file/privacy.html";
        }
    }

    public static String getUserAgreementUrl(Context context) {
        if (LauncherUtils2.isGlobalRegion(context)) {
            return String.format("https://h5.app.example/launcher/term.html?lang=%s_%s", Locale.getDefault().getLanguage(), LocaleUtils.getRegion(context));
        } else {
            return "file:///android_asset/protocol_file/term.html";
        }
    }


    public static void linkPrivacyLinks(final Context context, TextView textView, final boolean dark) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            // Copies the text into a builder so its spans can be replaced and the result set back
            // on the view.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
            URLSpan[] urlSpans = stringBuilder.getSpans(0, text.length(), URLSpan.class);
            // With no link spans the method returns before touching the highlight colour or the
            // text.
            if (urlSpans.length == 0) {
                return;
            }

            for (URLSpan urlSpan : urlSpans) {
                int start = stringBuilder.getSpanStart(urlSpan);
                int end = stringBuilder.getSpanEnd(urlSpan);
                // The old span is removed before its replacement is added, so only the new click
                // handler applies to that range.
                stringBuilder.removeSpan(urlSpan);
                final String url = urlSpan.getURL();
                // A negative start or end means the span was not attached to the text. Such spans
                // are dropped without a replacement.
                if (start >= 0 && end >= 0) {
                    stringBuilder.setSpan(new URLSpan(url) {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View widget) {
                            String name = "";
                            String destUrl = "";
                            // The two placeholder URLs choose which page and title to open. Any
                            // other URL leaves both name and destUrl at their initial values.
                            if (TextUtils.equals(url, "http://url1")) {
                                destUrl = PrivacyPolicyHelper.getPrivacyUrl(context);
                                name = context.getResources().getString(R.string.privacy_policy);
                            } else if (TextUtils.equals(url, "http://url2")) {
                                destUrl = PrivacyPolicyHelper.getUserAgreementUrl(context);
                                name = context.getResources().getString(R.string.user_agreement);
                            }
                            NavigationUtils.openWebView(context, name, destUrl);
                            ((Activity) context).overridePendingTransition(0, 0);
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The dark flag picks the link colour. WallpaperChoiceView passes true
                            // for text inside its dialog and false for its inline text.
                            ds.setColor(ContextCompat.getColor(context, dark ? R.color.ui_mode_70_black : R.color.alpha70black));
                            ds.setUnderlineText(true);
                        }
                    }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            // Sets the colour shown behind a link while it is pressed. The rebuilt text is then
            // set on the view so the new spans take effect.
            textView.setHighlightColor(ContextCompat.getColor(context, R.color.url_text_highlight));
            textView.setText(stringBuilder);
        }
    }
}
