/*
 * Opens a search screen and returns a code for which one started. getSearchActivityKey first tries
 * a remote-configured URI through startSearchByUri. If that fails, it uses the MIUI browser search
 * on MIUI systems and Google search elsewhere, and Google search itself falls back to a default
 * browser. The codes are the config's key, 2 for the browser search action, 1 for Google search, 3
 * for the default browser and -1 when nothing started. Each launch sets FLAG_ACTIVITY_NEW_TASK, so
 * a non-activity context can start it.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.config.RemoteConfig;

import java.net.URISyntaxException;
import java.util.List;

public final class GlobalSearchManager {
    public static final String TAG = "GlobalSearchManager";
    public static final String MI_BROWSER_BOX_PACKAGE_NAME = "com.android.browser";
    public static final String GOOGLE_SEARCH_BOX_PACKAGE_NAME = "com.google.android.googlequicksearchbox";
    /**
     * This is the flattened form package/.Class. ComponentName.unflattenFromString expands the
     * leading dot to the package name.
     */
    public static final String GOOGLE_SEARCH_BOX_CLASS_NAME = GOOGLE_SEARCH_BOX_PACKAGE_NAME+"/.SearchActivity";

    public static int getSearchActivityKey(Context ctx) {
        int searchKey = -1;
        // The config JSON is mapped to SearchConfig. It is used only when url is non-empty and key
        // is non-negative, so -1 still means that nothing was launched.
        String searchConfig = RemoteConfig.mInstance.getString("common_search_config");
        if (!TextUtils.isEmpty(searchConfig)) {
            SearchConfig search = JsonUtils.fromJson(searchConfig, SearchConfig.class);
            if (search != null
                    && !TextUtils.isEmpty(search.url)
                    && search.key >= 0) {
                if (startSearchByUri(ctx,search.url, search.pkg)) {
                    searchKey = search.key;
                }
            }
        }
        // This is reached when the config is absent or invalid, or its launch failed.
        if (searchKey == -1) {
            if (SystemUtil.isMiuiSystem()) {
                return startXiaomiBrowser(ctx);
            } else {
                return startGoogleSearch(ctx);
            }
        }
        return searchKey;
    }

    /**
     * Returns false for an empty name, or when the package manager throws NameNotFoundException.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pkgMgr = context.getApplicationContext().getPackageManager();
        try {
            PackageInfo info = pkgMgr.getPackageInfo(packageName, 0);
            return info != null;
        }catch (PackageManager.NameNotFoundException e) {
            // not found
            Log.e(TAG, "isInstall: ");
        }
        return false;
    }

    /**
     * Returns false for an empty uri or a null context, or when the final startActivity throws
     * ActivityNotFoundException. Otherwise it returns true after starting an activity.
     */
    private static boolean startSearchByUri(Context ctx, final String uri, String pkg) {
        if (!TextUtils.isEmpty(uri) && ctx != null) {
            Intent intent = null;
            try {
                // A URI that fails to parse leaves intent null, which later sends control to the
                // plain ACTION_VIEW branch.
                intent = Intent.parseUri(uri, 0);
                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, "startSearchActivityByUri: ");
            }
            boolean canHandleIntent = false;
            if (intent != null) {
                ResolveInfo info = ctx.getPackageManager().resolveActivity(intent, 0);
                if (info != null) {
                    canHandleIntent = true;
                }
            }
            try {
                // The parsed intent is launched directly only when it resolves to an activity and
                // a package was given. Otherwise the raw URI is opened as an ACTION_VIEW intent.
                if (canHandleIntent && !TextUtils.isEmpty(pkg)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(uri);
                    intent.setData(data);
                    if (SystemUtil.isMiuiSystem()) {
                        intent.setPackage(MI_BROWSER_BOX_PACKAGE_NAME);
                    } else if (isPackageInstalled(ctx, "com.android.chrome")) {
                        intent.setPackage("com.android.chrome");
                    }
                    List<ResolveInfo> aInfos = ctx.getPackageManager().queryIntentActivities(intent, 0);
                    // When more than one activity still matches, the intent is pinned to the
                    // package of the first system app in the list. If there is no system app, it
                    // is left as is.
                    if (aInfos != null && aInfos.size() > 1) {
                        for (ResolveInfo aInfo : aInfos) {
                            if (isSystemApp(aInfo)) {
                                intent.setPackage(aInfo.activityInfo.packageName);
                                break;
                            }
                        }
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "startSearchActivityByUri: ");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private static boolean isSystemApp(ResolveInfo aInfo) {
        // FLAG_SYSTEM is set for apps installed in the system image.
        if ((aInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
            return true;
        }
        return false;
    }

    /**
     * Fires the browser search action in com.android.browser. Any exception, not only a missing
     * activity, falls through to startGoogleSearch, so this returns 2, 1, 3 or -1.
     */
    private static int startXiaomiBrowser(Context context) {
        try {
            Intent intent = new Intent("com.android.browser.browser_search");
            intent.setPackage("com.android.browser");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 2;
        } catch (Exception e) {
            Log.e(TAG, "startXiaomiBroswer");
            // default
            return startGoogleSearch(context);
        }
    }

    private static int startGoogleSearch(Context context) {
        try {
            ComponentName cn = ComponentName.unflattenFromString(GOOGLE_SEARCH_BOX_CLASS_NAME);
            Intent intent = new Intent();
            Intent queryIntent = new Intent();
            queryIntent.setComponent(cn);
            // The component is queried before launching, so an absent Google app leads to the
            // default browser. CLEAR_TASK together with NEW_TASK clears any existing task of that
            // activity first.
            List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(queryIntent, 0);
            if (info.size() == 0) {
                return startDefaultBrowser(context);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(cn);
            context.startActivity(intent);
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "startGoogleSearchBox: ");
            return startDefaultBrowser(context);
        }
    }

    private static int startDefaultBrowser(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The bare https URI only serves to list activities that can view web links. Chrome is
            // preferred when it is installed.
            intent.setData(Uri.parse("https://"));
            if (isPackageInstalled(context,"com.android.chrome")) {
                intent.setPackage("com.android.chrome");
            }
            List<ResolveInfo> aInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo sysBrowser = null;
            // With several candidates, the first system app wins. Otherwise the first entry is
            // used.
            if (aInfos != null && aInfos.size() > 0) {
                if (aInfos.size() > 1) {
                    for (ResolveInfo aInfo : aInfos) {
                        if (isSystemApp(aInfo)) {
                            sysBrowser = aInfo;
                            break;
                        }
                    }
                }
                if (sysBrowser == null) {
                    sysBrowser = aInfos.get(0);
                }
            }
            // The chosen browser is started by component alone, with no action or URI. If no
            // candidate was found, any exception from startActivity returns -1.
            Intent browIntent = new Intent();
            if (sysBrowser != null) {
                browIntent.setComponent(new ComponentName(sysBrowser.activityInfo.packageName, sysBrowser.activityInfo.name));
            }
            browIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browIntent);
            return 3;
        } catch (Exception e) {
            Log.e(TAG, "startDefaultSystemBrowser: ");
            return -1;
        }
    }

    @Keep
    public static class SearchConfig {
        public int key;
        public String pkg;
        public String url;
    }
}
