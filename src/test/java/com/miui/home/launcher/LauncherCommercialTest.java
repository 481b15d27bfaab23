/*
 * Drives a launcher started through CommercialHost against four partner integrations and checks
 * what each one receives or starts. These are the overlay service's binding and scroll exchange
 * with the workspace, lock-screen wallpaper requests served from a content provider, the
 * notification-access guide on a hotseat icon, and the shortcut provider the assistant reads. Each
 * test registers its fake service, provider or shortcut through Robolectric's shadows. It then
 * polls with CommercialHost.idleUntil until the asynchronous effect shows. tearDown stops the host
 * after every test, so the next one starts a fresh launcher.
 */
package com.miui.home.launcher;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.launcher.utils.PortableUtilsInRom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LockWallpaperProvider;
import standin.OverlayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's outside partners: the minus-one overlay, the lock-screen wallpaper, the notification guide, the assistant's shortcuts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LauncherCommercialTest {
    /**
     * Settings provider URI that currentWallpaper queries for the stored wallpaper description.
     */
    private static final String PREFERENCE = "content://com.mi.android.globallaunches.launcher.settings/preference";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, because JUnit always calls @After methods.
        CommercialHost.stop();
    }

    /** The overlay app binds, follows the workspace's scroll and moves the workspace with its own. */
    @Test
    public void overlayFollowsTheWorkspaceAndMovesIt() throws Exception {
        // OverlayService records calls and attach arguments in static fields, so entries from an
        // earlier test must be cleared first.
        OverlayService.reset();
        // The data URI carries the app's package and uid, plus v=7 and cv=9; the shadow returns
        // the binder only for a bind intent matching this one.
        Intent bind = new Intent("com.android.launcher3.WINDOW_OVERLAY").setPackage("com.mi.android.globalminusscreen")
                .setData(Uri.parse("app://" + app.getPackageName() + ":" + Process.myUid()).buildUpon()
                        .appendQueryParameter("v", "7").appendQueryParameter("cv", "9").build());
        ComponentName component = new ComponentName("com.mi.android.globalminusscreen", OverlayService.class.getName());
        ServiceInfo info = shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        info.metaData = new Bundle();
        // The declared API version, 7, matches the v=7 query parameter of the bind intent.
        info.metaData.putInt("service.api.version", 7);
        IntentFilter filter = new IntentFilter("com.android.launcher3.WINDOW_OVERLAY");
        filter.addDataScheme("app");
        // With this filter, package-manager queries for the overlay action with the app scheme
        // resolve to the service.
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, filter);
        // The binder comes from a separate OverlayService instance; the test still sees its calls
        // because they are recorded in static fields.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, new OverlayService().onBind(bind));
        // the minus-one screen is the overlay app's, not the launcher's own (in this application's preferences)
        DefaultPrefManager.sInstance.updateSharePreference();
        DefaultPrefManager.sInstance.setPersonalAssistantSwitch(false);

        Launcher launcher = CommercialHost.start();
        CommercialHost.idleUntil(() -> OverlayService.calls.contains("windowAttached2"));
        // The client options sent at attach must be exactly 15.
        assertEquals(15, OverlayService.attachArgs.getInt("client_options"));
        Workspace workspace = launcher.workspace;
        // Scrolling left by half the workspace width must reach the overlay as progress 0.5
        // (width/2 divided by width).
        workspace.scrollTo(-workspace.getWidth() / 2, 0);
        assertTrue(OverlayService.calls.contains("startScroll"));
        assertTrue(OverlayService.calls.contains("onScroll 0.5"));
        // The launcher answers by translating the workspace the same half width, so translationX
        // reaches width/2.
        CommercialHost.idleUntil(() -> workspace.getTranslationX() == workspace.getWidth() / 2f);
        // The overlay reports a full scroll of 1, after which the launcher must mark the overlay
        // fully shown.
        OverlayService.scrollTo(1f);
        CommercialHost.idleUntil(() -> launcher.isOverlayFullyShown);
    }

    /**
     * May return null before any wallpaper is stored, which is why the first wait wraps it in
     * String.valueOf.
     */
    private String currentWallpaper() {
        return PortableUtilsInRom.getCurrentWallpaperInfo(app, PREFERENCE);
    }

    /** The keyguard's request: the theme provider's next wallpaper goes on the lock screen; a preview starts its activity. */
    @Test
    public void lockScreenTakesTheProvidersNextWallpaper() throws Exception {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Launcher launcher = CommercialHost.start();
        Robolectric.setupContentProvider(LockWallpaperProvider.class, ThemeUtils.DEFAULT_AUTHORITY);
        app.sendBroadcast(new Intent("android.miui.REQUEST_LOCKSCREEN_WALLPAPER"));
        // the launcher takes the next request once this one is done
        CommercialHost.idleUntil(() -> String.valueOf(currentWallpaper()).endsWith("/wallpaper/0\"}") && !launcher.isWallpaperDialogShown);
        // The provider's wallpaper must actually be set for the lock-screen flag, not only
        // recorded in the settings.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK));
        app.sendBroadcast(new Intent("android.miui.REQUEST_LOCKSCREEN_WALLPAPER"));
        // A second request advances to the provider's next wallpaper, index 1.
        CommercialHost.idleUntil(() -> currentWallpaper().endsWith("/wallpaper/1\"}"));

        // With a showTime extra, the request must open a preview instead of setting a wallpaper.
        app.sendBroadcast(new Intent("android.miui.REQUEST_LOCKSCREEN_WALLPAPER").putExtra("showTime", 42L));
        Intent[] preview = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in preview[0] for the
        // assertions.
        CommercialHost.idleUntil(() -> (preview[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LockWallpaperProvider.PREVIEW_COMPONENT, preview[0].getComponent().flattenToString());
        assertEquals(42L, preview[0].getLongExtra("showTime", 0));
        // The preview carries the third wallpaper the provider served, index 2.
        assertTrue(preview[0].getStringExtra("wallpaperInfos").contains("/wallpaper/2"));
    }

    /** Off the phone maker's ROM a hotseat icon gets the guide's "1"; its dialog leads to the listener settings. */
    @Test
    public void notificationGuideLeadsToListenerSettings() throws Exception {
        Launcher launcher = CommercialHost.start();
        ShortcutIcon phone = null;
        // Every hotseat child's tag is cast to ShortcutInfo2; the icon flagged for the tip is kept
        // for the tap below.
        for (int i = 0; i < launcher.hotSeats.getChildCount(); i++) {
            ShortcutInfo2 item = (ShortcutInfo2) launcher.hotSeats.getChildAt(i).getTag();
            if (item.needsNotificationTip) {
                phone = (ShortcutIcon) launcher.hotSeats.getChildAt(i);
                assertEquals("1", item.message);
                assertEquals("com.android.dialer", item.getPackageName());
            }
        }
        // If no icon carries the tip, phone stays null and the tap cannot open the guide's dialog.
        DrawerHost.tap(launcher, phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DrawerHost.tap(dialog, dialog.findViewById(R.id.btn_ok));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // Accepting the guide clears the preference, so the tip is not shown again.
        assertFalse(DefaultPrefManager.sInstance.isNeedToShowNotificationTips());
        // Returning from settings makes the launcher report the outcome in a toast; either message
        // is accepted, because the result depends on the access the environment reports.
        CommercialHost.controller.pause().resume();
        String result = ShadowToast.getTextOfLatestToast();
        assertTrue(result, app.getString(R.string.set_notification_access_successfully).equals(result)
                || app.getString(R.string.set_notification_access_failed).equals(result));
    }

    /** The assistant's shortcut card gets each app's shortcuts through the bridge and starts one. */
    @Test
    public void shortcutBridgeServesTheAssistant() throws Exception {
        CommercialHost.start();
        // A context of the dialer's package makes the built shortcut belong to that package.
        Context dialer = app.createPackageContext("com.android.dialer", 0);
        ShortcutInfo call = new ShortcutInfo.Builder(dialer, "call")
                .setShortLabel("New call").setActivity(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"))
                .setIntent(new Intent(Intent.ACTION_DIAL)).build();
        // published as a dynamic shortcut: the system flags it so (FLAG_DYNAMIC)
        ReflectionHelpers.callInstanceMethod(call, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 1));
        // the home app may read other apps' shortcuts
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).setHasShortcutHostPermission(true);
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addDynamicShortcut(call);
        // the model hears of the new shortcut and the launcher rebuilds the bridge's shortcuts
        CommercialHost.idleUntil(() -> AssistHolderController.getInstance().getCallback() != null && "New call".equals(
                AssistHolderController.getInstance().getCallback().getShortcutTitle("com.android.dialer", "call", Process.myUserHandle())));
        // The provider the launcher registered is also the one the assistant uses for titles,
        // bitmaps and starts.
        ShortcutsProvider provider = AssistHolderController.getInstance().getCallback();
        assertNotNull(provider.getShortcutBitmap("com.android.dialer", "call", Process.myUserHandle()));
        provider.startShortcut(app, "com.android.dialer", "call", Process.myUserHandle());
        // Starting the shortcut must launch its own intent, ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    }
}
