package io.branch.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One link of a search answer: title, description, imageUrl the image address, appName and
 * appIconUrl the app's name and icon address, uri the link into the app, packageName the app's
 * package, webUrl the web address, shortcutId the app shortcut it opens, ad whether it is an ad,
 * clickUrl where a tap is reported.
 */
public final class BranchLinkResult {
    public final String title;
    public final String description;
    public final String imageUrl;
    public final String appName;
    public final String appIconUrl;
    public final String uri;
    public final String packageName;
    public final String webUrl;
    final String shortcutId;
    final boolean ad;
    final String clickUrl;

    private BranchLinkResult(JSONObject json, BranchAppResult app) {
        title = json.optString("title");
        description = json.optString("description");
        imageUrl = opt(json, "image_url");
        appName = app.name;
        appIconUrl = app.iconUrl;
        uri = opt(json, "uri");
        packageName = app.packageName;
        webUrl = opt(json, "web_url");
        shortcutId = opt(json, "shortcut_id");
        ad = json.optBoolean("is_ad");
        clickUrl = opt(json, "click_url");
    }

    /**
     * The text under key, or null when it is missing or empty.
     */
    static String opt(JSONObject json, String key) {
        String value = json.optString(key);
        return value.isEmpty() ? null : value;
    }

    static BranchLinkResult fromJson(JSONObject json, BranchAppResult app) {
        return new BranchLinkResult(json, app);
    }

    /**
     * True for an ad.
     */
    public final boolean isAd() {
        return ad;
    }

    /**
     * The id of the app shortcut this link opens, or null for none.
     */
    public final String getShortcutId() {
        return TextUtils.isEmpty(shortcutId) ? null : shortcutId;
    }

    /**
     * Reports the tap to the service.
     */
    public final void reportClick() {
        SearchClient.reportClick(this);
    }

    /**
     * Opens the link in its app, when the app is installed and the link has an address.
     */
    public final boolean openInApp(Context context, boolean installed) {
        if (!installed || TextUtils.isEmpty(uri)) {
            return false;
        }
        return AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName));
    }

    /**
     * The fallbacks: with toStore, the app's page in the Play Store when the app is missing and the
     * store is there; else the web address in a browser.
     */
    public final boolean openInStoreOrWeb(Context context, boolean installed, boolean playStoreInstalled, boolean toStore) {
        if (toStore) {
            if (installed || !playStoreInstalled) {
                return false;
            }
            return AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .setPackage("com.android.vending"));
        }
        return !TextUtils.isEmpty(webUrl) && AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
    }
}
