/*
 * Supplies fixed MIUI preview components and fills the calendar, dialer and messaging slots from
 * intent resolution when their preset activity is not installed. The arrays are static and changed
 * in place, so a replacement stays for later calls. Callers receive the static array itself, not a
 * copy. A resolved replacement can be null, and the fill methods skip null slots.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.miui.home.launcher.util.LauncherUtils2;

public final class MiuiIconPackManager extends IconPackManager {
    private static final ComponentName[] miuiPrimaryComponents = new ComponentName[]{new ComponentName("com.miui.weather2", "com.miui.weather2.ActivityWeatherMain"), new ComponentName("com.android.calendar", "com.android.calendar.homepage.AllInOneActivity"), new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), new ComponentName("com.android.settings", "com.android.settings.MainSettings"), new ComponentName("com.miui.player", "com.miui.player.ui.MusicBrowserActivity")};
    private static final ComponentName[] miuiSecondaryComponents = new ComponentName[]{new ComponentName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer"), new ComponentName("com.android.mms", "com.android.mms.ui.MmsTabActivity"), new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), new ComponentName("com.miui.gallery", "com.miui.gallery.activity.HomePageActivity"), new ComponentName("com.android.camera", "com.android.camera.Camera")};

    @Override
    protected final ComponentName[] getPrimaryComponents() {
        // Slot 1 is the calendar; it is replaced by whatever handles the "insert event" intent.
        if (!IconPackManager.isInstalled(miuiPrimaryComponents[1])) {
            Intent intent = new Intent("android.intent.action.INSERT");
            intent.setType("vnd.android.cursor.item/event");
            miuiPrimaryComponents[1] = LauncherUtils2.resolveComponent(intent);
        }

        return miuiPrimaryComponents;
    }

    @Override
    protected final ComponentName[] getSecondaryComponents() {
        // Slot 0 is the dialer and is replaced by the handler of the DIAL intent.
        if (!IconPackManager.isInstalled(miuiSecondaryComponents[0])) {
            miuiSecondaryComponents[0] =
                    LauncherUtils2.resolveComponent(new Intent("android.intent.action.DIAL"));
        }

        // Slot 1 is messaging and is replaced by the handler of sending to an smsto: address.
        if (!IconPackManager.isInstalled(miuiSecondaryComponents[1])) {
            final Uri parse = Uri.parse("smsto:");
            miuiSecondaryComponents[1] =
                    LauncherUtils2.resolveComponent(new Intent("android.intent.action.SENDTO", parse));
        }

        return miuiSecondaryComponents;
    }
}
