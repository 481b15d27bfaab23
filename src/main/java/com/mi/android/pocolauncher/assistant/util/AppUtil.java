/*
 * Static helpers for the assistant's cards: keyword highlighting in search results (backed by
 * TextNormalizer and TextMatchUtil), activity launches with task flags, URI opening with a plain
 * view-intent fallback, and package and version queries through PackageManager. It also sends a
 * local broadcast that carries a card key and an isFromSetting flag. No state is kept between
 * calls; each method works only on its arguments and the Context it is given.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.mi.android.globallaunches.commonlib.util.IntentUtils;
import com.mi.android.globallaunches.commonlib.util.TextNormalizer;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.CabSettingActivity;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtil {
    /**
     * 高亮文字内容
     */
    public static SpannableString highlightKeyword(int color, String text, String keyword) {
        new StringBuilder().append("matcherSearchTitle() called with: color = [").append(color).append("], text = [").append(text).append("], keyword = [").append(keyword).append("]");

        // Matching runs on normalized copies of both strings, while spans go onto the original
        // text, so match offsets are assumed to line up with the original characters.
        String formattedText = TextNormalizer.normalize(text);
        String formattedKey = TextNormalizer.normalize(keyword);

        SpannableString stylishText = new SpannableString(text);
        //Case Insensitive
        if (TextMatchUtil.containsIgnoreCase(formattedText, formattedKey)) {
            int sourceTextLength = text.length();
            // The key is quoted so regex characters in it match literally; each non-overlapping
            // match gets its own color span.
            Pattern pattern = Pattern.compile(Pattern.quote(formattedKey), Pattern.UNICODE_CASE
                    | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(formattedText);

            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // The searched string can be longer than the original, so the end is clamped to
                // keep setSpan in range; e.g. a match ending at 12 in an 11-character text is cut
                // to end 11.
                if (end > sourceTextLength) {
                    end = sourceTextLength;
                }
                stylishText.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return stylishText;
    }

    public static void startActivityNewTask(Context context, Intent intent) {
        // CLEAR_TASK only takes effect together with NEW_TASK: the target's existing task is
        // cleared and the activity becomes its root. NEW_TASK also lets a non-Activity context
        // start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name answers false without asking PackageManager; a missing package is
        // logged and also answers false.
        if (TextUtils.isEmpty(packageName)) return false;
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("Util", "NameNotFound " + packageName);
            return false;
        }
        return pkgInfo != null;
    }

    /**
     * 跳转页面
     */
    public static void openUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri) || context == null) {
            return;
        }
        Intent intent = null;
        try {
            // If parsing fails, intent stays null and the availability check decides whether to
            // fall back to an ACTION_VIEW intent built from the raw string.
            intent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {

        }
        boolean isSupport = IntentSupportChecker.isIntentAvailable(context, intent);
        try {
            if (isSupport) {
                IntentUtils.startActivitySafely(context, intent);
            } else {
                // Fallback: the raw string is handed to whatever activity handles ACTION_VIEW for
                // that Uri; an ActivityNotFoundException here is swallowed by the catch below.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                IntentUtils.startActivitySafely(context, intent);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    public static int getVersionCode(Context context) {
        try {
            String packageName = context.getPackageName();
            // Any failure, including a missing package, yields 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isActivityDestroyed(Context context) {
        // Only an Activity can be finishing or destroyed; any other Context, such as the
        // application, counts as alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        } else {
            return false;
        }
    }

    public static void openCabSettings(Context context, String settingType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CabSettingActivity.class);
        // A non-Activity context needs NEW_TASK to start an activity; CLEAR_TASK then empties any
        // task the settings screen already had.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra(CabSettingActivity.settingTypeKey, settingType);
        context.startActivity(intent);
    }

    public static void sendUpdateScreenBroadcast(Context context, String cardKey) {
        "sendUpdateScreenBroadcast context=".concat(String.valueOf(context));
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher");
        intent.putExtra("isFromSetting", true);
        intent.putExtra("cardKey", cardKey);
        // LocalBroadcastManager delivers only to receivers registered with it in this process, so
        // system-wide receivers never see this action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static long getPackageVersionCode(Context context, String packageName){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // The int versionCode widens to long; -1 marks an unknown package, unlike
            // getVersionCode, which uses 0 on failure.
            if (packageInfo != null) {
                return packageInfo.versionCode;
            } else{
                return -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return -1;
    }
}
