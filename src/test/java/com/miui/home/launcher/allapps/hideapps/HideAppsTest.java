/*
 * Robolectric tests that drive the launcher's hidden-apps feature through synthesized touches, key
 * presses and fingerprint results, then check the stored state in HideAppsUtils, view visibility,
 * dialogs and started intents. Each test gets a fresh launcher from setUp and moves time forward
 * only by advancing the main looper with idle or DrawerHost.settle, so every wait is virtual time.
 * The draw helper sends a pattern through the launcher's window, while the fling helper sends a
 * horizontal swipe straight to the drawer view. The stored password is always the hash of PATTERN,
 * and showHiddenPage is the shared way into the drawer's hidden page.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.HomeIntentFactory;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.compat.FingerprintAuthenticator;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.PasswordHashUtils;
import com.miui.home.launcher.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hidden apps: reached by a swipe in the drawer, locked by a pattern or a fingerprint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class HideAppsTest {
    /** Down the left column and along the bottom row (a downward stroke the drawer must leave to the pattern). */
    private static final String PATTERN = "1478";

    /**
     * Recreated for every test by setUp, so no view state carries over between tests.
     */
    private Launcher launcher;
    private AllAppsContainerView drawer;

    /**
     * Order matters: the singleton is cleared before the launcher starts, so the authenticator
     * binds to this test's fingerprint manager, the one that fingerprints() configures.
     */
    @Before
    public void setUp() {
        // the authenticator is a singleton over the first application's fingerprint manager
        ReflectionHelpers.setStaticField(FingerprintAuthenticator.class, "sInstance", null);
        launcher = DrawerHost.start();
        drawer = launcher.allAppsContainer;
        // Set after start but before the first settle, so the tests work against the drawer with
        // its group switch off.
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(false);
        DrawerHost.settle();
    }

    /** A tap on the home screen's page indicator. */
    private void openDrawer() {
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
    }

    /**
     * Runs every main-looper task due within the next millis of virtual time, including delayed
     * animation steps and posted callbacks.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Draws the cells (1 to 9, rows top down) on the grid with one finger, through the launcher's window. */
    private void draw(LockPatternView grid, String cells) {
        // Width and height of one grid cell, taking the pattern view as a 3 by 3 grid of equal
        // cells.
        float w = grid.getWidth() / 3f;
        float h = grid.getHeight() / 3f;
        int[] at = new int[2];
        // Window coordinates are needed because the events go to the launcher's
        // dispatchTouchEvent, not to the grid itself.
        grid.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Runs one step past the last cell so the UP lands on the final cell again; "1478" gives
        // DOWN on 1, MOVE on 4, 7 and 8, then UP on 8, five events in all.
        for (int i = 0; i <= cells.length(); i++) {
            // Maps '1'..'9' to 0..8; cell 4 is index 3, so column 3 % 3 = 0 and row 3 / 3 = 1.
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart; each is aimed at a cell centre, for index 3 that is x =
            // at[0] + w * 0.5 and y = at[1] + h * 1.5.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action,
                    at[0] + w * (cell % 3 + 0.5f), at[1] + h * (cell / 3 + 0.5f), 0);
            launcher.dispatchTouchEvent(event);
            // Each obtained event is recycled right after dispatch.
            event.recycle();
        }
    }

    /**
     * Coordinates are local to the view, since the events go straight to its dispatchTouchEvent; y
     * stays on the view's vertical middle.
     */
    private static void fling(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Eight steps give nine events (DOWN, seven MOVEs, UP), 8 ms apart, 64 ms for the whole
        // swipe.
        int steps = 8;
        for (int i = 0; i <= steps; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x moves linearly; from 0.2 to 0.8 of a 1000-pixel width, step 4 is at 200 + 600 * 4
            // / 8 = 500.
            MotionEvent event = MotionEvent.obtain(down, down + 8 * i, action, fromX + (toX - fromX) * i / steps, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Returns the first descendant of the given type; the assertion message names the type when
     * none is found.
     */
    private <T extends View> T in(View root, Class<T> type) {
        List<T> found = DrawerHost.find(root, type);
        assertFalse(type.getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    /** The drawer's hidden page, opened by the double fling right; with a password it starts locked. */
    private HideAppsContainerView showHiddenPage(boolean withPassword) throws Exception {
        // The hash is saved before the drawer opens, so the page shows the lock rather than the
        // password guide.
        if (withPassword) {
            HideAppsUtils.savePassword(PasswordHashUtils.hash(PATTERN));
        }
        openDrawer();
        // closing the drawer resets its hidden page to the lock (or the password guide)
        DrawerHost.back(launcher);
        // The second opening is what brings up the drag guide that the next line dismisses.
        openDrawer();
        // the second opening's drag guide goes with a tap beside its icon
        DrawerHost.tap(launcher, in(drawer, TapTargetView.class));
        // One fling alone leaves the page hidden (see the first test); the second one opens it.
        int width = drawer.getWidth();
        fling(drawer, width * 0.2f, width * 0.8f);
        fling(drawer, width * 0.2f, width * 0.8f);
        // Gives the page's slide-in time to finish before the caller touches it.
        idle(1100);
        return drawer.hideAppsContainerView;
    }

    /** The dialog that holds the view, once the launcher's background check has shown it. */
    private static Dialog dialogWith(int viewId) {
        // The timeout uses the wall clock, while each poll advances the looper by 10 ms of virtual
        // time.
        long end = System.currentTimeMillis() + 5000;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Keeps polling until the latest dialog holds the view, because an earlier dialog may
        // still be the latest one.
        while ((dialog == null || dialog.findViewById(viewId) == null) && System.currentTimeMillis() < end) {
            idle(10);
            dialog = ShadowDialog.getLatestDialog();
        }
        // Fails the test if the wait ran out without the view appearing.
        assertNotNull(dialog.findViewById(viewId));
        return dialog;
    }

    /** A finger's tap on the dialog's view. */
    private static void tapIn(Dialog dialog, int viewId) {
        DrawerHost.tap(dialog, dialog.findViewById(viewId));
    }

    /**
     * Unlike dialogWith, does not wait; the dialog must already be shown by the preceding tap or
     * pattern.
     */
    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Without a stored password the page opens on its guide, page index 2, and one left fling
     * hides it again.
     */
    @Test
    public void doubleFlingRightOpensThePasswordGuideAndALeftFlingClosesIt() throws Exception {
        openDrawer();
        int width = drawer.getWidth();
        fling(drawer, width * 0.2f, width * 0.8f);
        // After the first fling only; the hidden page needs two right flings in a row.
        assertFalse(drawer.hideViewActive);
        fling(drawer, width * 0.2f, width * 0.8f);
        idle(1100);
        assertTrue(drawer.hideViewActive);
        HideAppsContainerView page = drawer.hideAppsContainerView;
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(2, page.currentPage);

        fling(drawer, width * 0.8f, width * 0.2f);
        idle(1100);
        assertFalse(drawer.hideViewActive);
        assertEquals(View.GONE, page.getVisibility());
    }

    /**
     * showContainer(0, null) opens the set-password page in the placeholder; a pattern is stored
     * only after it is drawn twice the same way and the footer button is tapped.
     */
    @Test
    public void aPatternDrawnTwiceIsStoredAsItsHashAndTooShortOnesAreRefused() throws Exception {
        launcher.hideAppsPlaceHolder.showContainer(0, null);
        idle(500);
        HideAppsSetPasswordContainerView page = in(launcher.hideAppsPlaceHolder, HideAppsSetPasswordContainerView.class);
        LockPatternView grid = in(page, LockPatternView.class);
        TextView header = page.findViewById(R.id.hide_apps_unlock_title);

        // Three cells are fewer than the four the header asks for, so the header shows the
        // too-short text with quantity 4.
        draw(grid, "123");
        assertEquals(launcher.getResources().getQuantityString(R.plurals.lockpattern_recording_incorrect_too_short, 4, 4),
                header.getText().toString());
        draw(grid, PATTERN);
        // Lets the first recording's delayed change to the confirm prompt run before the header is
        // read.
        idle(600);
        assertEquals(launcher.getString(R.string.lockpattern_need_to_confirm), header.getText().toString());
        // A different second pattern is refused with the wrong-pattern text and does not replace
        // the first recording.
        draw(grid, "1235");
        assertEquals(launcher.getString(R.string.lockpattern_need_to_unlock_wrong), header.getText().toString());
        draw(grid, PATTERN);
        assertEquals(launcher.getString(R.string.lockpattern_pattern_confirmed_header), header.getText().toString());
        // Still nothing stored after a matching confirmation; only the footer tap saves.
        assertFalse(HideAppsUtils.hasPassword());

        DrawerHost.tap(launcher, page.findViewById(R.id.footerRightButton));
        assertEquals(PasswordHashUtils.hash(PATTERN), HideAppsUtils.getPassword());
        idle(1000);
        // The placeholder hides itself after the save, once its animation has run.
        assertEquals(View.GONE, launcher.hideAppsPlaceHolder.getVisibility());
    }

    /**
     * The guide is opened and flung away first, so the hidden page is inactive when the password
     * gets set.
     */
    @Test
    public void aPasswordSetAfterTheGuideWasFlungAwayShowsTheHiddenPageInPlace() throws Exception {
        openDrawer();
        int width = drawer.getWidth();
        fling(drawer, width * 0.2f, width * 0.8f);
        fling(drawer, width * 0.2f, width * 0.8f);
        idle(1100);
        fling(drawer, width * 0.8f, width * 0.2f);
        idle(1100);
        assertFalse(drawer.hideViewActive);

        launcher.hideAppsPlaceHolder.showContainer(0, null);
        idle(500);
        HideAppsSetPasswordContainerView page = in(launcher.hideAppsPlaceHolder, HideAppsSetPasswordContainerView.class);
        LockPatternView grid = in(page, LockPatternView.class);
        draw(grid, PATTERN);
        idle(600);
        // Second drawing of the same pattern confirms it; the tap below saves it.
        draw(grid, PATTERN);
        DrawerHost.tap(launcher, page.findViewById(R.id.footerRightButton));
        idle(1000);
        assertTrue(drawer.hideViewActive);
        assertEquals(View.VISIBLE, drawer.hideAppsContainerView.getVisibility());
        // Zero translation means the page is in its resting place, not partway through a slide.
        assertEquals(0f, drawer.hideAppsContainerView.getTranslationX(), 0f);
    }

    /**
     * A wrong pattern must leave the content hidden and give every kind of feedback: text, shake
     * animation, vibration and the grid's Wrong mode.
     */
    @Test
    public void theStoredPatternUnlocksAndAWrongOneShakesAndVibrates() throws Exception {
        HideAppsContainerView page = showHiddenPage(true);
        HideAppsUnlockContainerView lock = page.findViewById(R.id.hide_apps_unlock_container_view);
        LockPatternView grid = in(lock, LockPatternView.class);
        TextView footer = lock.findViewById(R.id.footerText);

        // Draws along the bottom row and back to the top-left cell, a pattern other than PATTERN.
        draw(grid, "7891");
        assertEquals(launcher.getString(R.string.lockpattern_access_need_to_unlock_wrong_pattern), footer.getText().toString());
        assertNotNull(footer.getAnimation());
        assertTrue(shadowOf(launcher.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(LockPatternView.DisplayMode.Wrong, grid.getDisplayMode());
        assertFalse(page.isContentShowing());

        // The same grid takes a new attempt straight after the wrong one, with no idle in between.
        draw(grid, PATTERN);
        assertTrue(page.isContentShowing());
        assertEquals(View.VISIBLE, page.contentContainer.getVisibility());
    }

    private static ShadowFingerprintManager fp(FingerprintManager manager) {
        return Shadow.extract(manager);
    }

    /**
     * Grants the permission, turns on the system feature, and gives the application context's
     * manager hardware and one enrolled fingerprint, so the launcher sees a usable sensor.
     */
    private FingerprintManager fingerprints() {
        shadowOf(launcher.getApplication()).grantPermissions("android.permission.USE_FINGERPRINT");
        shadowOf(launcher.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager manager = launcher.getApplicationContext().getSystemService(FingerprintManager.class);
        fp(manager).setIsHardwareDetected(true);
        fp(manager).setDefaultFingerprints(1);
        return manager;
    }

    @Test
    public void aMatchingFingerprintOpensTheHiddenAppsAndAStrangeOneIsTold() throws Exception {
        FingerprintManager manager = fingerprints();
        // Turned on before the page is shown, so the locked page listens for fingerprints from the
        // start.
        HideAppsUtils.setFingerprintState(true);
        HideAppsContainerView page = showHiddenPage(true);
        TextView footer = page.findViewById(R.id.footerText);

        fp(manager).authenticationFails();
        // The shadow's result reaches the launcher through the main looper, hence the short idle.
        idle(10);
        assertEquals(launcher.getString(R.string.lockpattern_access_need_to_unlock_wrong_fingerprint), footer.getText().toString());
        fp(manager).authenticationSucceeds();
        idle(10);
        assertTrue(page.isContentShowing());
    }

    @Test
    public void thePasswordGuideOffersFingerprintFirstAndThenThePattern() throws Exception {
        FingerprintManager manager = fingerprints();
        HideAppsContainerView page = showHiddenPage(false);
        assertEquals(2, page.currentPage);
        DrawerHost.tap(launcher, page.findViewById(R.id.btn_set_password));
        assertTrue(dialogWith(R.id.confirm_fingerprint_view_msg).isShowing());

        fp(manager).authenticationSucceeds();
        idle(500);
        assertTrue(HideAppsUtils.isFingerprintEnabled());
        assertFalse(latestDialog().isShowing());
        assertNotNull(in(launcher.hideAppsPlaceHolder, HideAppsSetPasswordContainerView.class));
    }

    @Test
    public void withoutEnrolledFingerprintsTheGuideLeadsToTheSystemSettingsAndBack() throws Exception {
        // With hardware but no enrolled fingerprint, the guide's dialog sends the user to the
        // system settings for a result, and an OK result turns fingerprint unlock on.
        fp(fingerprints()).setHasEnrolledFingerprints(false);
        HideAppsContainerView page = showHiddenPage(false);
        DrawerHost.tap(launcher, page.findViewById(R.id.btn_set_password));
        tapIn(dialogWith(R.id.txt_content), R.id.btn_ok);
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("com.android.settings.NewFingerprintActivity", settings.getComponent().getClassName());

        // Feeds the settings result back to the launcher as if the activity had returned.
        shadowOf(launcher).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        idle(500);
        assertTrue(HideAppsUtils.isFingerprintEnabled());
        assertNotNull(in(launcher.hideAppsPlaceHolder, HideAppsSetPasswordContainerView.class));
    }

    /**
     * Searches only the icons the recycler view has bound, matching by the package of the icon's
     * AppInfo tag; an app that is not listed fails the test.
     */
    private ShortcutIcon iconOf(RecyclerView list, String packageName) {
        for (ShortcutIcon icon : DrawerHost.find(list, ShortcutIcon.class)) {
            if (icon.getTag() instanceof AppInfo && packageName.equals(((AppInfo) icon.getTag()).getPackageName())) {
                return icon;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }

    /**
     * Packages in the drawer's alphabetical list order, the order the assertions compare against.
     */
    private List<String> drawerPackages() {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : drawer.getAlphabeticalAppsList().appsByAZ) {
            packages.add(app.getPackageName());
        }
        return packages;
    }

    private boolean onHomeScreen(String packageName) {
        for (ShortcutInfo2 item : launcher.getItemsSnapshot()) {
            if (packageName.equals(item.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** A home-screen shortcut of the app, written as the launcher keeps it and loaded again. */
    private void putOnHomeScreen(String packageName, String className) {
        // Uses the first screen by screenOrder; on an empty screens table it inserts screen 1 at
        // order 0 and places the shortcut there.
        long screen = 1;
        try (Cursor screens = launcher.getContentResolver().query(LauncherSettings.Screens.CONTENT_URI,
                new String[]{"_id"}, null, null, "screenOrder")) {
            if (screens.moveToFirst()) {
                screen = screens.getLong(0);
            } else {
                ContentValues first = new ContentValues();
                first.put("_id", screen);
                first.put("screenOrder", 0);
                launcher.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, first);
            }
        }
        ContentValues values = new ContentValues();
        values.put("itemType", 0);
        values.put("container", -100);
        values.put("screen", screen);
        values.put("cellX", 3);
        values.put("cellY", 3);
        values.put("spanX", 1);
        values.put("spanY", 1);
        // The shortcut's intent is the factory's home intent, pointed at the given activity and
        // stored as a URI string.
        values.put("intent", HomeIntentFactory.create().setClassName(packageName, className).toUri(0));
        launcher.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // Forces the launcher to load its database again, so the new row becomes a home-screen
        // item; settle lets the reload finish.
        LauncherCore.getInstance(launcher).launcherReceiver.forceReload();
        DrawerHost.settle();
    }

    /**
     * The right button opens the selection page, and a second tap closes it and applies the
     * choice; each icon tap flips that app between hidden and shown, so tapping a hidden app shows
     * it again.
     */
    private void toggleInSelection(HideAppsContainerView page, String... packageNames) {
        HideAppsContentContainerView content = page.contentContainer;
        DrawerHost.tap(launcher, content.findViewById(R.id.btn_right));
        DrawerHost.settle();
        assertTrue(content.isSelectPage());
        for (String packageName : packageNames) {
            // Only apps on the selection list's current page can be tapped this way.
            DrawerHost.tap(launcher, iconOf(content.selectView.normalContainer.getCurrentRecyclerView(), packageName));
        }
        DrawerHost.tap(launcher, content.findViewById(R.id.btn_right));
        DrawerHost.settle();
    }

    /** The home screen's menu (the MENU key, edit mode's Settings entry) and its hide-apps row, tapped. */
    private void tapHideAppsRow() {
        DrawerHost.openMenu(launcher);
        DrawerHost.tap(launcher, launcher.findViewById(R.id.menu_hide_apps));
    }

    /**
     * Hiding calculator and maps drops them from the drawer and the calculator's shortcut from the
     * home screen; showing the calculator again brings it back; switching the feature off from the
     * menu brings every app back.
     */
    @Test
    public void chosenAppsLeaveTheDrawerAndTheHomeScreenAndComeBackWhenUnchosenOrTheFeatureIsOff() throws Exception {
        String calculator = "com.android.calculator2";
        String maps = "com.google.android.apps.maps";
        putOnHomeScreen(calculator, calculator + ".Calculator");
        assertTrue(onHomeScreen(calculator));
        HideAppsContainerView page = showHiddenPage(true);
        draw(in(page, LockPatternView.class), PATTERN);
        DrawerHost.settle();
        assertTrue(page.isContentShowing());

        toggleInSelection(page, calculator, maps);
        // Two keys for the two chosen apps; after the next toggle only maps is left, one key.
        assertEquals(2, HideAppsUtils.getHiddenAppKeys().size());
        // in the drawer's order, by title (here the package name: no native graphics draw the labels)
        assertEquals(Arrays.asList("com.supercell.clashofclans", "com.whatsapp"), drawerPackages());
        assertFalse(onHomeScreen(calculator));
        assertEquals(2, page.getHideApps().size());

        toggleInSelection(page, calculator);
        assertEquals(1, HideAppsUtils.getHiddenAppKeys().size());
        // The calculator comes back at the front, since its package name sorts first.
        assertEquals(Arrays.asList(calculator, "com.supercell.clashofclans", "com.whatsapp"), drawerPackages());
        assertEquals(maps, page.getHideApps().get(0).getPackageName());

        // a left fling leaves the hidden page, BACK the drawer
        fling(drawer, drawer.getWidth() * 0.8f, drawer.getWidth() * 0.2f);
        idle(1100);
        // BACK here closes the drawer itself, as the hidden page was left by the fling.
        DrawerHost.back(launcher);
        assertFalse(launcher.isAppsStateVisible());
        tapHideAppsRow();
        draw(in(launcher.hideAppsPlaceHolder, LockPatternView.class), PATTERN);
        // OK in the dialog shown after the pattern confirms switching the feature off, which
        // returns maps as well.
        tapIn(latestDialog(), R.id.btn_ok);
        DrawerHost.settle();
        assertEquals(Arrays.asList(calculator, maps, "com.supercell.clashofclans", "com.whatsapp"), drawerPackages());
    }

    /**
     * Without a signed-in account, the forgot link's dialog leads to a mail intent; once an
     * account is signed in, the same link opens the reset page straight away.
     */
    @Test
    public void forgottenPatternIsResetThroughTheAccountOrAskedForByMail() throws Exception {
        HideAppsContainerView page = showHiddenPage(true);
        View forgot = page.findViewById(R.id.forgetPattern);
        DrawerHost.tap(launcher, forgot);
        tapIn(latestDialog(), R.id.btn_ok);
        Intent mail = shadowOf(launcher.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@launcher.example", mail.getDataString());

        signedInToTheRomAccount();
        DrawerHost.tap(launcher, forgot);
        // Short idle so the reset page is added before it is searched for.
        idle(100);
        HideAppsSetPasswordContainerView reset = in(launcher.hideAppsPlaceHolder, HideAppsSetPasswordContainerView.class);
        // the title switcher's texts (Robolectric's switcher does not tell the shown one from the next)
        List<String> titles = new ArrayList<>();
        for (TextView title : DrawerHost.find(reset.findViewById(R.id.tv_title), TextView.class)) {
            titles.add(title.getText().toString());
        }
        assertTrue(titles.toString(), titles.contains(launcher.getString(R.string.hide_apps_reset_password_title)));
    }

    /**
     * The tap on the forgot link arrives while the BACK-started slide is still running; the
     * placeholder must stay visible with the reset page in it.
     */
    @Test
    public void forgotTappedWhileTheSwitchOffPageSlidesAwayKeepsTheResetPage() throws Exception {
        HideAppsUtils.savePassword(PasswordHashUtils.hash(PATTERN));
        signedInToTheRomAccount();
        tapHideAppsRow();
        View forgot = launcher.hideAppsPlaceHolder.findViewById(R.id.forgetPattern);
        // BACK starts the page's slide away; the finger is quicker than the slide
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The forgot view was found before BACK, so it is tapped even though its page is on its
        // way out.
        DrawerHost.tap(launcher, forgot);
        idle(1000);
        assertEquals(View.VISIBLE, launcher.hideAppsPlaceHolder.getVisibility());
        assertNotNull(in(launcher.hideAppsPlaceHolder, HideAppsSetPasswordContainerView.class));
    }

    /** A V12 ROM with its account app, account verification on and an account signed in. */
    private void signedInToTheRomAccount() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        PackageInfo account = new PackageInfo();
        account.packageName = "com.xiaomi.account";
        shadowOf(launcher.getPackageManager()).installPackage(account);
        Settings.Secure.putInt(launcher.getContentResolver(), "hide_apps_account_verify", 1);
        shadowOf(AccountManager.get(launcher)).addAuthenticator("com.xiaomi");
        shadowOf(AccountManager.get(launcher)).addAccount(new Account("me", "com.xiaomi"));
    }

    /**
     * Cancel in the confirmation dialog closes the page and keeps the feature; OK turns the
     * feature off and clears the password and the hidden-app keys.
     */
    @Test
    public void switchingTheFeatureOffAsksThePatternThenClearsEverythingOnOk() throws Exception {
        HideAppsUtils.savePassword(PasswordHashUtils.hash(PATTERN));
        // With a stored password, the menu row opens the switch-off page, which asks for the
        // pattern.
        tapHideAppsRow();
        // the title and the footer are dark on the page's light background
        TextView title = launcher.hideAppsPlaceHolder.findViewById(R.id.headerText);
        assertEquals(launcher.getString(R.string.hide_apps_close_hide_apps_icon_title), title.getText().toString());
        assertEquals(launcher.getColor(R.color.alpha90black), title.getCurrentTextColor());
        assertEquals(launcher.getColor(R.color.alpha40black), ((TextView) launcher.hideAppsPlaceHolder.findViewById(R.id.footerText)).getCurrentTextColor());
        LockPatternView grid = in(launcher.hideAppsPlaceHolder, LockPatternView.class);
        draw(grid, PATTERN);
        // The dialog comes up from drawing the correct pattern; Cancel leaves everything stored.
        tapIn(latestDialog(), R.id.btn_cancel);
        idle(1000);
        assertEquals(View.GONE, launcher.hideAppsPlaceHolder.getVisibility());
        assertTrue(HideAppsUtils.isHideAppsEnabled());

        tapHideAppsRow();
        draw(in(launcher.hideAppsPlaceHolder, LockPatternView.class), PATTERN);
        // Same route again, this time confirmed with OK.
        tapIn(latestDialog(), R.id.btn_ok);
        idle(1000);
        assertFalse(HideAppsUtils.isHideAppsEnabled());
        assertNull(HideAppsUtils.getPassword());
        assertTrue(HideAppsUtils.getHiddenAppKeys().isEmpty());
        assertEquals(View.GONE, launcher.hideAppsPlaceHolder.getVisibility());
    }
}
