package com.miui.msa.internal.adjump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens what a clicked ad leads to.
 */
public final class AdJumpHandlerUtils {
    private static final int TARGET_TYPE_APP = 2;

    private AdJumpHandlerUtils() {
    }

    /**
     * In this order: a deep link (a landing page that is not http or https) when an app handles
     * it; for an app ad (target type 2), the app's page in a market, the one named by jumpControl
     * when it is installed; else the landing page in the browser. Returns false when there is
     * nothing to open.
     */
    public static boolean handleJumpAction(Context context, AdInfoBean info, String jumpControl) {
        String url = info.landingPageUrl;
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        boolean web = uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
        if (uri != null && !web) {
            Intent deepLink = new Intent(Intent.ACTION_VIEW, uri);
            if (deepLink.resolveActivity(context.getPackageManager()) != null) {
                return start(context, deepLink);
            }
        }
        if (info.targetType == TARGET_TYPE_APP && !TextUtils.isEmpty(info.downloadPackageName)) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.downloadPackageName));
            if (!TextUtils.isEmpty(jumpControl) && isInstalled(context, jumpControl)) {
                market.setPackage(jumpControl);
            }
            if (market.resolveActivity(context.getPackageManager()) != null || !web) {
                return start(context, market);
            }
        }
        return web && start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
