package com.mi.globallauncher.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mi.globallauncher.BranchHost;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.CommercialWebViewActivity;
import com.mi.globallauncher.R;
import com.mi.globallauncher.branch.view.CommonDialog;
import com.miui.home.launcher.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BranchHost.start();
    }

    @Test
    public void theGuideWaitsADayAfterItWasShown() {
        BranchSearchManager.sInstance.setShowNewFeatureRemoteConfigEnabled(true);
        BranchSearchManager.sInstance.setNewUserBranchEnabled(true);
        BranchSearchManager.sInstance.setBranchSwitchOn(false);
        CommercialPreference.sInstance.setShouldShownBranchSearchGuide(true);

        CommercialPreference.sInstance.setBranchSearchGuideShowTime(System.currentTimeMillis() - 25 * 3600000L);
        assertTrue(BranchSearchGuide.shouldShowGuide());
        CommercialPreference.sInstance.setBranchSearchGuideShowTime(System.currentTimeMillis() - 3600000L);
        assertFalse(BranchSearchGuide.shouldShowGuide());
    }

    @Test
    public void consentTurnsQuickSearchOnAndThePolicyLinksOpenInTheWebView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BranchSearchManager.sInstance.setQuickSearchSwitchOn(false);
        BranchPrivacyGuideDialog.showGuideDialog(activity, true, new BranchPrivacyGuideDialog.Callback() {
            @Override
            public void onConfirmed() {
                calls.add("confirmed");
            }

            @Override
            public void onShown() {
                calls.add("shown");
            }

            @Override
            public void onAccepted() {
                calls.add("accepted");
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }
        });
        BranchSearchGuide guide = BranchPrivacyGuideDialog.guide;
        TextView privacy = guide.getPrivacyTextView();
        URLSpan terms = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class)[0];

        // the box is unchecked: a consent dialog asks first
        DrawerHost.tap(ShadowDialog.getLatestDialog(), guide.findViewById(R.id.search_guide_btn));
        CommonDialog consent = (CommonDialog) ShadowDialog.getLatestDialog();
        DrawerHost.tap(consent, consent.contentView.findViewById(R.id.btn_ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.getPrivacyCheckBox().isChecked());
        assertTrue(BranchSearchManager.sInstance.isQuickSearchSwitchOn());
        assertEquals(Arrays.asList("shown", "accepted", "confirmed"), calls);

        terms.onClick(privacy);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://branch.io/discovery-policies/#terms-and-conditions", page.getStringExtra("extra_url"));
        CommercialWebViewActivity webPage = Robolectric.buildActivity(CommercialWebViewActivity.class, page).setup().get();
        assertEquals("https://branch.io/discovery-policies/#terms-and-conditions",
                shadowOf((WebView) webPage.findViewById(R.id.webview)).getLastLoadedUrl());
        page.putExtra("extra_url", "file:///sdcard/page.html");
        assertTrue(Robolectric.buildActivity(CommercialWebViewActivity.class, page).setup().get().isFinishing());
    }
}
