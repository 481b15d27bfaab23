package io.branch.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One link of a search answer: a title, b description, c image address, d and e the app's name and
 * icon address, f the link into the app, g the app's package, h the web address, i the app
 * shortcut it opens, j whether it is an ad, k where a tap is reported.
 */
public final class BranchLinkResult {
    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final String e;
    public final String f;
    public final String g;
    public final String h;
    final String i;
    final boolean j;
    final String k;

    private BranchLinkResult(JSONObject json, BranchAppResult app) {
        a = json.optString("title");
        b = json.optString("description");
        c = opt(json, "image_url");
        d = app.a;
        e = app.b;
        f = opt(json, "uri");
        g = app.c;
        h = opt(json, "web_url");
        i = opt(json, "shortcut_id");
        j = json.optBoolean("is_ad");
        k = opt(json, "click_url");
    }

    /**
     * The text under key, or null when it is missing or empty.
     */
    static String opt(JSONObject json, String key) {
        String value = json.optString(key);
        return value.isEmpty() ? null : value;
    }

    static BranchLinkResult a(JSONObject json, BranchAppResult app) {
        return new BranchLinkResult(json, app);
    }

    /**
     * True for an ad.
     */
    public final boolean a() {
        return j;
    }

    /**
     * The id of the app shortcut this link opens, or null for none.
     */
    public final String b() {
        return TextUtils.isEmpty(i) ? null : i;
    }

    /**
     * Reports the tap to the service.
     */
    public final void c() {
        SearchClient.reportClick(this);
    }

    /**
     * Opens the link in its app, when the app is installed and the link has an address.
     */
    public final boolean a(Context context, boolean installed) {
        if (!installed || TextUtils.isEmpty(f)) {
            return false;
        }
        return AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(f)).setPackage(g));
    }

    /**
     * The fallbacks: with toStore, the app's page in the Play Store when the app is missing and the
     * store is there; else the web address in a browser.
     */
    public final boolean a(Context context, boolean installed, boolean playStoreInstalled, boolean toStore) {
        if (toStore) {
            if (installed || !playStoreInstalled) {
                return false;
            }
            return AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + g))
                    .setPackage("com.android.vending"));
        }
        return !TextUtils.isEmpty(h) && AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(h)));
    }
}
