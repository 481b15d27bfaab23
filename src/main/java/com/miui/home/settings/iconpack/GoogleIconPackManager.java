/*
 * Chooses the five primary and five secondary apps whose icons preview an icon pack on devices
 * that are not MIUI. For each set, resolveAll first asks the system which activity handles each of
 * five intents. If any slot is still empty, it tries a fixed preferred component for that slot,
 * provided it is installed. Any gaps left after that are filled from a shared, consumable pool of
 * installed candidate apps. The pool is static and shrinks as entries are used, so whichever set
 * is resolved first gets the first candidates.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.miui.home.launcher.util.LauncherUtils2;

import java.util.ArrayList;

public final class GoogleIconPackManager extends IconPackManager {
    /**
     * Preferred components indexed like the slots of resolvePrimary: clock, calendar, app market,
     * settings, calculator.
     */
    private static final ComponentName[] googlePrimaryComponents = new ComponentName[]{new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock"), new ComponentName("com.google.android.calendar", "com.google.android.calendar.AllInOneCalendarActivity"), new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), new ComponentName("com.android.settings", "com.android.settings.Settings"), new ComponentName("com.google.android.calculator", "com.android.calculator2.Calculator")};
    /**
     * Preferred components indexed like the slots of resolveSecondary: dialer, messaging, browser,
     * photos, camera.
     */
    private static final ComponentName[] googleSecondaryComponents = new ComponentName[]{new ComponentName("com.google.android.dialer", "com.google.android.dialer.extensions.GoogleDialtactsActivity"), new ComponentName("com.google.android.apps.messaging", "com.google.android.apps.messaging.ui.ConversationListActivity"), new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), new ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity"), new ComponentName("com.android.camera", "com.android.camera.Camera")};
    /**
     * Fallback pool, consumed in this order once role-based and preferred lookups leave slots
     * empty.
     */
    private static final ComponentName[] candidateComponents = new ComponentName[]{new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"), new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"), new ComponentName("com.google.android.music", "com.android.music.activitymanagement.TopLevelActivity"), new ComponentName("com.google.android.youtube", "com.google.android.apps.youtube.app.WatchWhileActivity"), new ComponentName("com.google.android.videos", "com.google.android.apps.play.movies.mobile.usecase.home.RootActivity")};
    /**
     * Null until nextInstalledCandidate first builds it; after that it is shared by both sets and
     * loses its head entry each time a slot takes it.
     */
    private static ArrayList<ComponentName> installedCandidates;

    /**
     * Writes into the caller's array, one slot per role, using the activity that
     * LauncherUtils2.resolveComponent returns for each intent. Slots that did resolve stay filled
     * even when the result is false, so later stages only patch the empty ones.
     */
    private static boolean resolvePrimary(ComponentName[] componentNames) {
        ComponentName[] comps = componentNames;
        /* calendar */
        Intent intent = new Intent("android.intent.action.INSERT");
        // The calendar is found through its "insert event" intent, and that intent is resolved
        // into slot 1 below.
        intent.setType("vnd.android.cursor.item/event");
        /* Alarm */
        comps[0] = LauncherUtils2.resolveComponent(new Intent("android.intent.action.SET_ALARM"));
        /* Calendar */
        comps[1] = LauncherUtils2.resolveComponent(intent);

        /* App market */
        Intent intent2 = new Intent();
        intent2.setAction("android.intent.action.MAIN");
        intent2.addCategory("android.intent.category.APP_MARKET");
        comps[2] = LauncherUtils2.resolveComponent(intent2);
        /* Settings */
        comps[3] = LauncherUtils2.resolveComponent(new Intent("android.settings.SETTINGS"));
        /* Calculator */
        Intent intent3 = new Intent("android.intent.action.MAIN");
        intent3.addCategory("android.intent.category.APP_CALCULATOR");
        comps[4] = LauncherUtils2.resolveComponent(intent3);

        // A single unresolved role makes the result false, but the partly filled array is kept.
        for (ComponentName c : comps) {
            if (c == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same pattern as resolvePrimary: dial, send to an smsto: address, open a browsable http link,
     * pick from external images, and capture an image.
     */
    private static boolean resolveSecondary(ComponentName[] componentNames) {
        ComponentName[] comps = componentNames;
        comps[0] = LauncherUtils2.resolveComponent(new Intent("android.intent.action.DIAL"));
        final Uri parse = Uri.parse("smsto:");
        comps[1] = LauncherUtils2.resolveComponent(new Intent("android.intent.action.SENDTO", parse));
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        // A bare http URI lets any browser match the VIEW intent.
        intent.setData(Uri.parse("http://"));
        comps[2] = LauncherUtils2.resolveComponent(intent);
        comps[3] = LauncherUtils2.resolveComponent(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        comps[4] = LauncherUtils2.resolveComponent(new Intent("android.media.action.IMAGE_CAPTURE"));

        for (ComponentName c : comps) {
            if (c == null) {
                return false;
            }
        }

        return true;
    }

    private static boolean isFullArray(ComponentName[] componentNames) {
        // resolveAll always allocates five slots, so this only rejects arrays of another size.
        return componentNames.length == 5;
    }

    /**
     * Flag 0 selects the primary roles and 1 the secondary roles; any other value returns false
     * and leaves the array untouched.
     */
    private static boolean resolveComponents(ComponentName[] componentNames, int flag) {
        if (!isFullArray(componentNames)) {
            return false;
        }

        switch (flag) {
        case 0:
            return resolvePrimary(componentNames);
        case 1:
            return resolveSecondary(componentNames);
        default:
            return false;
        }
    }

    /**
     * Example: if no app answers the calculator intent, slot 4 stays null. fillFromDefaults then
     * tries the preferred calculator. If that is not installed either, fillFromInstalled gives the
     * slot the first installed candidate, such as the maps app.
     */
    private static ComponentName[] resolveAll(int which) {
        ComponentName[] componentNames = new ComponentName[5];
        if (resolveComponents(componentNames, which)) {
            return componentNames;
        }
        if (fillFromDefaults(componentNames, which)) {
            return componentNames;
        }
        // The array can still hold nulls once the pool runs dry; fillPrimaryItems and
        // fillSecondaryItems skip null slots.
        return fillFromInstalled(componentNames);
    }

    private static boolean fillFromDefaults(ComponentName[] componentNames, int which) {
        // Preferred components are matched by index, so each one can only fill the slot for its
        // own role.
        ComponentName[] defaults = which == 0 ? googlePrimaryComponents : googleSecondaryComponents;

        boolean success = true;
        for (int i = 0; i < 5; ++i) {
            if (componentNames[i] == null) {
                if (IconPackManager.isInstalled(defaults[i])) {
                    componentNames[i] = defaults[i];
                } else {
                    componentNames[i] = null;
                    // One uninstalled preference is enough to send resolveAll on to the candidate
                    // pool.
                    success = false;
                }
            }
        }

        return success;
    }

    private static ComponentName[] fillFromInstalled(ComponentName[] componentNames) {
        for (int i = 0; i < 5; ++i) {
            // Looks at the head of the pool on every pass but removes it only when it fills an
            // empty slot, so slots that are already filled do not use up candidates.
            ComponentName candidate = GoogleIconPackManager.nextInstalledCandidate();
            if (componentNames[i] == null && candidate != null) {
                componentNames[i] = candidate;
                GoogleIconPackManager.removeFirstCandidate();
            }
        }

        return componentNames;
    }

    /**
     * Keeps the order of candidateComponents, so earlier entries are used first.
     */
    private static void loadInstalledCandidates() {
        installedCandidates = new ArrayList<ComponentName>();
        for (ComponentName component : candidateComponents) {
            if (IconPackManager.isInstalled(component)) {
                installedCandidates.add(component);
            }
        }
    }

    /**
     * Returns the head without removing it and builds the pool on the first call; null means no
     * candidate is installed.
     */
    private static ComponentName nextInstalledCandidate() {
        if (installedCandidates == null)
            loadInstalledCandidates();
        if (installedCandidates.size() > 0)
            return installedCandidates.get(0);
        else
            return null;
    }

    /**
     * The size check keeps the call harmless on an empty pool.
     */
    private static void removeFirstCandidate() {
        if (installedCandidates.size() > 0)
            installedCandidates.remove(0);
    }

    @Override
    protected final ComponentName[] getPrimaryComponents() {
        // Resolves again on every call; IconPackManager keeps the first result in its
        // primaryComponents field.
        return GoogleIconPackManager.resolveAll(0);
    }

    @Override
    protected final ComponentName[] getSecondaryComponents() {
        return GoogleIconPackManager.resolveAll(1);
    }
}
