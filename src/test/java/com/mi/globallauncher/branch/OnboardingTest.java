/*
 * Covers the search guide's onboarding: when the guide may show again, and the consent flow from
 * the settings screen. The first test fixes every other flag so that only the guide's show time
 * decides. The second opens HomeSettingsActivity, taps the branch_open row, and taps the terms
 * link in the guide's privacy text with a real touch. It then taps the button with the box
 * unchecked, so the consent dialog must appear; after OK, the switches and the preference are on.
 * Last, it checks that the web page activity loads the link's URL and finishes for a file URL.
 */
package com.mi.globallauncher.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mi.globallauncher.BranchHost;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.CommercialWebViewActivity;
import com.mi.globallauncher.R;
import com.mi.globallauncher.branch.view.CommonDialog;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.MainApplication;
import com.miui.home.settings.HomeSettingsActivity;
import com.miui.home.settings.SettingsScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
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

        // 3600000 ms is one hour: 25 hours ago passes the one-day wait, and one hour ago does not.
        CommercialPreference.sInstance.setBranchSearchGuideShowTime(System.currentTimeMillis() - 25 * 3600000L);
        assertTrue(BranchSearchGuide.shouldShowGuide());
        CommercialPreference.sInstance.setBranchSearchGuideShowTime(System.currentTimeMillis() - 3600000L);
        assertFalse(BranchSearchGuide.shouldShowGuide());
    }

    @Test
    @Config(application = MainApplication.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void consentTurnsQuickSearchOnAndThePolicyLinksOpenInTheWebView() {
        SettingsScreenTest.freshLauncherState();
        // the remote config offers the search service; its guide was not shown in settings yet
        BranchSearchManager.sInstance.setAllUserBranchEnabled(true);
        BranchSearchManager.sInstance.setQuickSearchSwitchOn(false);
        HomeSettingsActivity activity = SettingsScreenTest.open();
        CheckBoxPreference branchOpen = (CheckBoxPreference) SettingsScreenTest.root(activity).findPreference("branch_open");
        SettingsScreenTest.tapRow(activity, branchOpen);
        Dialog guideDialog = ShadowDialog.getLatestDialog();
        // The guide is read from the static BranchPrivacyGuideDialog.guide. The first URLSpan in
        // its privacy text must be the terms link, whose URL is checked at the end.
        BranchSearchGuide guide = BranchPrivacyGuideDialog.guide;
        TextView privacy = guide.getPrivacyTextView();
        URLSpan terms = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class)[0];

        // a finger's tap on the terms link (just inside its start), through the guide's window; the host's
        // native graphics lay the text out as a phone does
        Layout layout = privacy.getLayout();
        // One character past the span's start keeps the point inside the link, not on its
        // boundary.
        int start = ((Spanned) privacy.getText()).getSpanStart(terms) + 1;
        int line = layout.getLineForOffset(start);
        int[] at = new int[2];
        privacy.getLocationInWindow(at);
        float x = at[0] + privacy.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start);
        // y is the middle of the line in window coordinates: for a line from 0 to 40 px with zero
        // top padding, y is the view's window top plus 20.
        float y = at[1] + privacy.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events carry the same down time and an event time 50 ms after it, and each is
            // recycled once dispatched.
            MotionEvent event = MotionEvent.obtain(down, down + 50, action, x, y, 0);
            guideDialog.dispatchTouchEvent(event);
            event.recycle();
        }

        // the box is unchecked: a consent dialog asks first
        DrawerHost.tap(guideDialog, guide.findViewById(R.id.search_guide_btn));
        CommonDialog consent = (CommonDialog) ShadowDialog.getLatestDialog();
        DrawerHost.tap(consent, consent.contentView.findViewById(R.id.btn_ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.getPrivacyCheckBox().isChecked());
        assertFalse(guideDialog.isShowing());
        assertTrue(BranchSearchManager.sInstance.isQuickSearchSwitchOn());
        assertTrue(BranchSearchManager.sInstance.isBranchSwitchOn());
        assertTrue(branchOpen.isChecked());

        // The intent started from the link tap carries the terms URL in extra_url.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://branch.io/discovery-policies/#terms-and-conditions", page.getStringExtra("extra_url"));
        CommercialWebViewActivity webPage = Robolectric.buildActivity(CommercialWebViewActivity.class, page).setup().get();
        assertEquals("https://branch.io/discovery-policies/#terms-and-conditions",
                shadowOf((WebView) webPage.findViewById(R.id.webview)).getLastLoadedUrl());
        // With the same intent but a file URL in extra_url, the web page activity finishes during
        // setup.
        page.putExtra("extra_url", "file:///sdcard/page.html");
        assertTrue(Robolectric.buildActivity(CommercialWebViewActivity.class, page).setup().get().isFinishing());
    }
}
