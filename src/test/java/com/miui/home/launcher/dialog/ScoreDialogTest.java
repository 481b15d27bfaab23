/*
 * Checks when the rating dialog may show and where each rating leads. The test enables the dialog
 * through remote config, then backdates the first launch and counts three clean-ups so it becomes
 * due. A three-star rating must show the not-good prompt and start a mail intent, and it leaves
 * the dialog not due again. A five-star rating must start the store's details page and record the
 * rating. The rate helper shows a fresh dialog for each rating.
 */
package com.miui.home.launcher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating dialog: when it comes, and where five stars or fewer lead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ScoreDialogTest {
    /**
     * Taps the star numbered star, from 1 to 5, and then OK. stars[star - 1] maps 3 to
     * R.id.score3, and 0 or 6 would throw ArrayIndexOutOfBoundsException.
     */
    private Dialog rate(Activity activity, int star) {
        new ScoreDialog().show(activity, "2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] stars = {R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5};
        DrawerHost.tap(dialog, dialog.findViewById(stars[star - 1]));
        DrawerHost.tap(dialog, dialog.findViewById(R.id.ok));
        return dialog;
    }

    @Test
    public void fiveStarsGoToThePlayStoreFewerToFeedback() throws Exception {
        AssistDevice.remoteConfig("enable_score_dialog", "true");
        // Being enabled is not enough: with no backdated first launch and no clean-ups, the dialog
        // is not due.
        assertFalse(ScoreDialog.shouldShowScoreDialog());
        // not on the day of the first launch, and after three clean-ups
        DefaultPrefManager.sInstance.putLong("first_launch_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5));
        for (int i = 0; i < 3; i++) {
            DefaultPrefManager.sInstance.addClearButtonClickCount();
        }
        assertTrue(ScoreDialog.shouldShowScoreDialog());

        Activity activity = Robolectric.setupActivity(Activity.class);
        Dialog dialog = rate(activity, 3);
        assertEquals(activity.getString(R.string.dialog_msg_score_not_good), ((TextView) dialog.findViewById(R.id.prompt)).getText().toString());
        // The mail intent is read from the application's shadow rather than the activity's.
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("mailto:feedback@launcher.example", mail.getDataString());
        // shown once: the next showing waits three days
        assertFalse(ScoreDialog.shouldShowScoreDialog());

        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        // The store activity and its https VIEW filter are registered so that the five-star intent
        // can resolve to the store package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        rate(activity, 5);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", play.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), play.getDataString());
        // Only the five-star route is checked for setting this flag.
        assertTrue(DefaultPrefManager.sInstance.isScoreRatedOnGP());
    }
}
