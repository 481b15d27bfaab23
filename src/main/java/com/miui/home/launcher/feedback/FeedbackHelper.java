package com.miui.home.launcher.feedback;

import android.content.Context;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;

/**
 * Feedback goes by mail to the launcher's feedback address (the one the hidden-apps reset mail
 * uses), with the app's name as the subject.
 */
public final class FeedbackHelper {
    private static final String FEEDBACK_ADDRESS = "feedback@launcher.example";

    public static void openFeedback(Context context) {
        LauncherUtils2.sendEmail(FEEDBACK_ADDRESS, context.getString(R.string.app_name), "");
    }
}
