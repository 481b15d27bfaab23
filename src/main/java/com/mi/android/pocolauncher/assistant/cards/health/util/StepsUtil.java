/*
 * Static helpers for the health card: they read the step summary from the health app's content
 * provider, map the cursor row into a StepInfo, and gate features by device region, step sensor
 * and a system feature flag. They also check whether a package is installed and launch intent or
 * market URIs. Most failures are logged or turned into null or false rather than thrown.
 */
package com.mi.android.pocolauncher.assistant.cards.health.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.pocolauncher.assistant.cards.health.model.StepInfo;
import com.mi.android.pocolauncher.assistant.util.LogUtil;

import miui.util.FeatureParser;

public class StepsUtil {
    private static final String TAG = StepsUtil.class.getSimpleName();
    private static final Uri STEPS_URI = Uri.parse("content://com.mi.health.provider.main/activity/steps");
    private static final Uri BRIEF_URI =
            Uri.parse("content://com.mi.health.provider.main/activity/steps/brief");

    /**
     * parseStepInfo reads these columns by position 0 to 6, so their order here must match the
     * getter indexes there.
     */
    private static String[] STEPS_COLUMNS = {
            "steps", "goal", "duration", "distance", "energy", "action_uri", "summary"};
    private static final HealthRegion[] REGIONS = {HealthRegion.INDIA, HealthRegion.SPAIN, HealthRegion.INDONESIA};
    private static String[] CODE_COLUMNS = {"code"};


    private StepsUtil() {
    }

    /**
     * Returns null when the query throws or the provider returns nothing; the caller owns a
     * returned cursor and must close it.
     */
    public static Cursor queryStepsCursor(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(BRIEF_URI, STEPS_COLUMNS, null,
                    null, "_id ASC");
        } catch (Exception e) {
            LogUtil.error(TAG, "failed to query steps " + e);
        }
        return cursor;
    }

    /**
     * Walks every row and overwrites the same StepInfo each time, so the last row wins, which is
     * the highest _id under the "_id ASC" sort. A null or empty cursor yields a default StepInfo,
     * and the cursor is left open.
     */
    public static StepInfo parseStepInfo(Cursor cursor) {
        StepInfo stepInfo = new StepInfo();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    stepInfo.setSteps(cursor.getInt(0));
                    stepInfo.setGoal(cursor.getInt(1));
                    stepInfo.setDuration(cursor.getInt(2));
                    stepInfo.setDistance(cursor.getFloat(3));
                    stepInfo.setEnergy(cursor.getFloat(4));
                    stepInfo.setActionUri(cursor.getString(5));
                    stepInfo.setSummary(cursor.getString(6));
                } while (cursor.moveToNext());
            }
        }
        return stepInfo;
    }


    public static enum HealthRegion {
        INDONESIA("ID"),
        INDIA("IN"),
        SPAIN("ES");

        private final String mRegionCode;

        private HealthRegion(String region) {
            this.mRegionCode = region;
        }

        /**
         * Exact, case-sensitive comparison; a null region never matches.
         */
        final boolean isSameRegionCode(String region) {
            return this.mRegionCode.equals(region);
        }
    }

    /**
     * True when the current region equals any code in REGIONS; the loop stops at the first match.
     */
    public static boolean isHealthRegionSupported() {
        String region = LocaleUtils.getRegion(SystemUtil.getNormalBaseContext());
        boolean isSupported = false;
        HealthRegion[] regions = REGIONS;

        for (HealthRegion r : regions) {
            isSupported = r.isSameRegionCode(region);
            if (isSupported) {
                break;
            }
        }
        return isSupported;
    }


    /**
     * Parses an intent-scheme URI with no flags. NEW_TASK is needed to start an activity from a
     * non-Activity context, and any exception, whether a parse error or a missing activity, is
     * logged and swallowed.
     */
    public static void startIntentUri(Context context, String actionUri) {
        try {
            Intent intent = Intent.parseUri(actionUri, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(TAG, " URISyntaxException : " + e);
        }
    }


    /**
     * The intent is limited to one market package; only ActivityNotFoundException is caught, so
     * other exceptions reach the caller.
     */
    public static void openMarketUrl(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage("com.xiaomi.mipicks");
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            LogUtil.error(TAG, " Activity Not Found : " + exception);
        }
    }

    /**
     * All three checks must pass: the isMiuiSystem check, a step-detector sensor, and the
     * "support_steps_provider" feature flag. A null context or any exception yields false.
     */
    public static boolean isStepsSensorAvailable(Context context) {
        if (context == null || !SystemUtil.isMiuiSystem()) {
            return false;
        }
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (sensor == null) {
                return false;
            }
            return FeatureParser.getBoolean("support_steps_provider", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that case falls
     * through to return false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            "NameNotFound ".concat(String.valueOf(packageName));
        }
        return false;
    }
}
