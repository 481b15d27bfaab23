/*
 * Shows a five-star rating dialog and decides when the dialog or a score tip may appear. show()
 * builds the dialog, wires the star, cancel and OK listeners, and records the source and action. A
 * star tap sets selectedIndex and enables OK. OK sends the top rating to the Play Store page and
 * any lower rating to feedback. The dismiss listener reports the source and the last action. The
 * static checks read remote config and counters in DefaultPrefManager, which show() updates only
 * for source "2".
 */
package com.miui.home.launcher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.TimeUtils2;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.feedback.FeedbackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public final class ScoreDialog {
    private ImageView[] stars;
    private TextView cancelButton;
    private TextView okButton;
    private TextView promptView;

    private int[] unselectedIcons;
    private int[] selectedIcons;
    /**
     * -1 means no star has been chosen yet. In that case OK only dismisses the dialog.
     */
    private int selectedIndex = -1;
    private String source;
    /**
     * Holds one of the ACTION_ codes below. The value left when the dialog closes is the one
     * onDismiss reports.
     */
    private int action;
    private static int ACTION_SHOWN = 1;
    private static int ACTION_FEEDBACK = 2;
    private static int ACTION_RATED = 3;

    @SensorsDataInstrumented
    private void onOkClick(Dialog dialog, View v) {
        // Only the last star, index 4, which is five stars, leads to the store page.
        if (selectedIndex == stars.length - 1) {
            Context context = dialog.getContext();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            // If no app with the Play Store package can handle the intent, the same https URI is
            // sent again without a package, so any handler may open it.
            if (goToMarket.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(goToMarket);
            else {
                goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(goToMarket);
            }
            action = ACTION_RATED;
            // Once this flag is stored, shouldShowScoreDialog and shouldShowScoreTip both return
            // false.
            DefaultPrefManager.sInstance.setScoreRatedOnGp();
        } else {
            // Indices 0 to 3 open feedback. With no selection the action stays ACTION_SHOWN.
            if (selectedIndex >= 0) {
                FeedbackHelper.openFeedback(dialog.getContext());
                AnalyticsEvent.create("Feedback").put("source", source).track();
                action = ACTION_FEEDBACK;
            }
        }
        // Dismissing the dialog calls the dismiss listener, which tracks the action chosen above.
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onDismiss(DialogInterface dialog) {
        AnalyticsEvent.create("Rate_Dialog").put("source", source).put("action", action).track();
    }

    /**
     * True only when the remote flag is on, the app is not rated, and the first launch was not
     * today. The dialog must also never have been shown, or shown exactly once more than three
     * days ago. The clear-button count must then reach the remote threshold.
     */
    public static boolean shouldShowScoreDialog() {
        if (RemoteConfig.mInstance.getBoolean("enable_score_dialog")) {
            if (DefaultPrefManager.sInstance.isScoreRatedOnGP())
                return false;
            if (isInFirstLaunchPeriod())
                return false;
            int shownCount = DefaultPrefManager.sInstance.getScoreDialogShownCount();
            if (shownCount != 0) {
                if (shownCount != 1)
                    return false;
                // A stored time at or after now also blocks. Math.abs makes the day gap sign-free:
                // shown 3 days ago gives 3, which still blocks, while 4 days ago passes.
                if (System.currentTimeMillis() <= DefaultPrefManager.sInstance.getScoreDialogShownTime() || Math.abs(TimeUtils2.daysBetween(DefaultPrefManager.sInstance.getScoreDialogShownTime(), System.currentTimeMillis())) <= 3)
                    return false;
            }
            // For example, a count of 10 against a threshold of 8 returns true. show() with source
            // "2" resets this count.
            return DefaultPrefManager.sInstance.getClearButtonClickCount() >= RemoteConfig.mInstance.getLong("show_score_dialog_boost_count");
        }
        return false;
    }

    @SensorsDataInstrumented
    private static void onCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Finds the tapped star by identity, then gives stars 0 to i the selected icon of index i.
     * Tapping the third star sets the first three to icon_score_3_selected.
     */
    private View.OnClickListener starClickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public final void onClick(View v) {
            int i;
            for (i = 0; i < stars.length; i++) {
                if (stars[i] == v) {
                    break;
                }
            }
            selectedIndex = i;
            Context context = v.getContext();
            // Resets every star first, so lowering the rating clears the stars to the right of the
            // new choice.
            refreshStars();
            for (int j = 0; j <= i; j++) {
                stars[j].setImageResource(selectedIcons[i]);
            }
            // Only the top rating gets the "perfect" prompt. Every lower rating gets the other
            // prompt.
            if (i == stars.length - 1) {
                promptView.setText(context.getResources().getText(R.string.dialog_msg_score_perfect));
            } else {
                promptView.setText(context.getResources().getText(R.string.dialog_msg_score_not_good));
            }
            okButton.setEnabled(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private static boolean isInFirstLaunchPeriod() {
        // The "first launch period" is just the calendar day of the stored first-launch time.
        return TimeUtils2.isToday(DefaultPrefManager.sInstance.getFirstLaunchTime());
    }

    /**
     * Allows the tip while the dialog has been shown fewer than two times. It ignores the remote
     * flag and the clear-button count.
     */
    public static boolean shouldShowScoreTip() {
        if (isInFirstLaunchPeriod() || DefaultPrefManager.sInstance.isScoreRatedOnGP()) {
            return false;
        }
        return DefaultPrefManager.sInstance.getScoreDialogShownCount() < 2;
    }

    private void refreshStars() {
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(unselectedIcons[i]);
        }
    }

    /**
     * The icon arrays must be filled before refreshStars runs, and each stars index lines up with
     * the same index in both arrays.
     */
    public final void show(Activity activity, String source) {
        CommonDialog dialog = CommonDialog.create(new CommonDialog.Builder(activity).setBottomGravity().setLayout2(R.layout.dialog_score_guide).params);
        unselectedIcons = new int[] {
                R.drawable.icon_score_1,
                R.drawable.icon_score_2,
                R.drawable.icon_score_3,
                R.drawable.icon_score_4,
                R.drawable.icon_score_5
        };
        selectedIcons = new int[] {
                R.drawable.icon_score_1_selected,
                R.drawable.icon_score_2_selected,
                R.drawable.icon_score_3_selected,
                R.drawable.icon_score_4_selected,
                R.drawable.icon_score_5_selected
        };
        dialog.setCanceledOnTouchOutside(false);
        stars = new ImageView[5];
        stars[0] = dialog.findViewById(R.id.score1);
        stars[1] = dialog.findViewById(R.id.score2);
        stars[2] = dialog.findViewById(R.id.score3);
        stars[3] = dialog.findViewById(R.id.score4);
        stars[4] = dialog.findViewById(R.id.score5);
        for (ImageView s : stars) {
            s.setOnClickListener(starClickListener);
        }

        promptView = dialog.findViewById(R.id.prompt);
        cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(v -> onCancelClick(dialog, v));
        okButton = dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(v -> onOkClick(dialog, v));
        // OK stays disabled until a star is tapped, which is what sets selectedIndex.
        okButton.setEnabled(false);
        dialog.setOnDismissListener(d -> onDismiss(d));

        refreshStars();
        dialog.getWindow().setDimAmount(0.6f);

        dialog.show();
        this.source = source;
        action = ACTION_SHOWN;
        // Only source "2" counts toward the shown time and count and resets the clear-button
        // count. Other sources do not change the throttling state.
        if (TextUtils.equals(source, "2")) {
            DefaultPrefManager.sInstance.setScoreDialogShownTime(System.currentTimeMillis());
            DefaultPrefManager.sInstance.addScoreDialogShownCount();
            DefaultPrefManager.sInstance.resetClearButtonClickCount();
        }

    }
}
