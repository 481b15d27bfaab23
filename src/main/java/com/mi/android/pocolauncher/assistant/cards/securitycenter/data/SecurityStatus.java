/*
 * Holds the one shared security-card state and offers static helpers that read security values
 * from secure settings and a content provider. getInstance creates the holder lazily and keeps the
 * application context. The card view reads that context and writes the mutable state code. On
 * first creation the constructor seeds "sc_time", which the card's two-day check measures from.
 * Further helpers return the optimization score, the garbage size and the virus flag, and launch
 * the cleaner.
 */
package com.mi.android.pocolauncher.assistant.cards.securitycenter.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import miui.provider.ExtraSettings;
import miui.text.ExtraTextUtils;

public class SecurityStatus {

    public Context context;
    private static SecurityStatus instance;
    /**
     * Compared with getGarbageSize, which counts in units of 1,024,000 bytes, so 100 means about
     * 102,400,000 bytes.
     */
    public static final Long GARBAGE_THRESHOLD = 100L;

    /**
     * Keeps the application context, not the caller's, because the instance outlives any one view.
     * It writes the scan time only when none is stored yet (value 0).
     */
    private SecurityStatus(Context context) {
        this.context = context.getApplicationContext();
        if (PrefsUtil.getLong("sc_time", 0L) == 0L) {
            saveScanTime();
        }
    }

    /**
     * Only the context of the first call is used; later callers get the same instance whatever
     * context they pass.
     */
    public static SecurityStatus getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurityStatus.class) {
                if (instance == null) {
                    instance = new SecurityStatus(context);
                }
            }
        }
        return instance;
    }


    /**
     * Also called on every card tap, which restarts the two-day window that loadData checks.
     */
    public static void saveScanTime() {
        PrefsUtil.putLong("sc_time", System.currentTimeMillis());
    }

    /* 0:绿色 1:优化 2:垃圾 4:病毒 */
    public int state = 0;


    /**
     * Integer division: a raw setting of 250,000,000 bytes gives 244. A missing setting (default
     * 0) or any exception gives 0.
     */
    public static long getGarbageSize(Context paramContext) {
        try {
            int i = ExtraSettings.Secure.getInt(paramContext.getContentResolver(), "key_garbage_danger_in_size", 0);
            return i / 1024000L;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Formats the same raw byte count without scaling. Unlike getGarbageSize, it catches no
     * exception.
     */
    public static String getGarbageSizeText(Context paramContext) {
        int i = ExtraSettings.Secure.getInt(paramContext.getContentResolver(), "key_garbage_danger_in_size", 0);
        return ExtraTextUtils.formatShortFileSize(paramContext, 1L * i);
    }

    /**
     * A null context does nothing. The cleanup action and extra go to the first package when
     * AppUtil reports it installed, and to the second package otherwise.
     */
    public static void openCleaner(Context paramContext) {
        if (paramContext != null) {
            boolean installed = AppUtil.isPackageInstalled(paramContext, "com.miui.cleaner");

            Intent intent = new Intent();
            intent.setAction("miui.intent.action.GARBAGE_CLEANUP");
            intent.putExtra("enter_homepage_way", "poco_vault");
            intent.setPackage(installed ? "com.miui.cleaner" : "com.miui.cleanmaster");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtil.startActivityNewTask(paramContext, intent);
        }
    }

    /**
     * getInt without a default throws when the setting is absent, and the score then stays 100.
     * That is above the card's cutoff of 75, so a missing score never triggers the optimize state.
     */
    public static int getOptimizationScore(Context context) {
        int score = 100;
        try {
            score = ExtraSettings.Secure.getInt(context.getContentResolver(), "key_score_in_security");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return score;
    }

    /**
     * Calls the provider method "callPreference". It returns true only when a bundle comes back
     * with a non-zero "key_pay_safety_status". The local named hasVirus holds the clean case, and
     * its negation is returned. Any exception, for example an unreachable provider, returns false.
     */
    public static boolean hasVirus(Context context) {
        boolean hasVirus;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("key", "key_pay_safety_status");
            bundle.putInt("default", 0);
            bundle = context.getContentResolver().call(Uri.parse("content://com.miui.securitycenter.remoteprovider"), "callPreference", "GET", bundle);
            hasVirus = (bundle == null || bundle.getInt("key_pay_safety_status", 0) == 0);
            new StringBuilder("hasVirus: ").append(!hasVirus);
            return !hasVirus;
        } catch (Exception e) {
            return false;
        }
    }

}
