/*
 * Unit tests that run workspace pieces under Robolectric with MainApplication as the application,
 * each building its subject from the application context rather than a running launcher. They
 * cover: the grid and icon size a device profile picks, a pager's screen rotation while scrolling
 * and at rest, delayed accessibility announcements, placement and new-install dots driven by a
 * provision provider, and parsing a free-style scene file. Tests share no state beyond the context
 * and a per-test temporary folder.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.miui.home.launcher.indicator.international.InternationalIndicatorController;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.upsidescene.data.FreeStyleAppComponentProvider;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteDataFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import standin.ProvisionProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workspace's parts that run without the launcher: grid, effects, announcer, new-install dots, scene file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WorkspaceViewsTest {
    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards, so the scene
     * file written below never outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so this is read again for each test from the
     * application Robolectric set up.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceProfileTakesGridAndIconSizeFromTheProfiles() {
        DeviceProfile2 profile = new DeviceProfile2(context);
        // the three profiles of xml/device_profiles: 5x4, 6x4, 6x5, icons 48 to 56 dp
        assertTrue(profile.numRows == 5 || profile.numRows == 6);
        assertTrue(profile.numColumns == 4 || profile.numColumns == 5);
        assertTrue(profile.iconSize >= 48f && profile.iconSize <= 56f);
        // no partner app here: the profile's values stand
        assertNull(Partner.get(context.getPackageManager()));
        assertNotNull(profile.portraitProfile);
    }

    @Test
    public void cubeEffectTurnsScreensWhileScrollingAndRestoresThemAtRest() {
        // Three plain child views, measured and laid out at 400x600, give pages one width apart,
        // so page i rests at scroll x = i * 400.
        ScreenView pager = new ScreenView(context, null);
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(context));
        }
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 600);
        pager.setScreenTransitionType(4);

        // Scrolling to 200 leaves the pager halfway between screen 0 (rest 0) and screen 1 (rest
        // 400), so both pages are in transit and both must show a nonzero Y rotation.
        pager.scrollTo(200, 0);
        assertNotEquals(0f, pager.getScreen(0).getRotationY(), 0.01f);
        assertNotEquals(0f, pager.getScreen(1).getRotationY(), 0.01f);

        // Settling on screen 1 must snap the scroll to 1 * 400 = 400 and put screen 0's rotation
        // back to zero.
        pager.setCurrentScreen(1);
        assertEquals(400, pager.getScrollX());
        assertEquals(0f, pager.getScreen(0).getRotationY(), 0.01f);
        assertEquals(1, pager.getCurrentScreenIndex());
    }

    @Test
    public void announcerSpeaksTheLastTextAfterAPause() {
        // The shadow accessibility manager is switched on before the announcer is created, so
        // every call below runs with accessibility enabled.
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        View view = new View(context);
        AccessibilityAnnouncer announcer = AccessibilityAnnouncer.create(view);
        assertNotNull(announcer);
        // Two announcements arrive back to back; after 600 ms of main-looper time only the second
        // text may be the view's content description, so the earlier one must have been replaced.
        announcer.announce("first");
        announcer.announce(context.getString(com.miui.home.R.string.announce_for_edit_mode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(context.getString(com.miui.home.R.string.announce_for_edit_mode), view.getContentDescription());
    }

    @Test
    public void provisionRowsArePlacedAndNewComponentsDotted() {
        // the setup wizard's provider, known to the package manager as on a device
        ProviderInfo provision = new ProviderInfo();
        provision.authority = ProvisionProvider.AUTHORITY;
        provision.name = ProvisionProvider.class.getName();
        provision.packageName = "com.android.provision";
        // Registering the provider info with the shadow package manager and then building the
        // provider with the same info lets lookups by its authority reach the instance created
        // here.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provision);
        Robolectric.buildContentProvider(ProvisionProvider.class).create(provision);
        // Only this app is installed, so exactly one placement row is expected below.
        ModelTestApps.install("com.example.preinstalled.notes", "com.example.preinstalled.notes.MainActivity", "Notes");
        InternationalIndicatorController controller = InternationalIndicatorController.InstanceHolder.getInstance();
        controller.initialize(true);
        // After initialize(true) the controller must expose this indicator color and allow
        // indicators on folders.
        assertEquals(Color.parseColor("#FF3D7BF7"), controller.indicatorColor);
        assertTrue(controller.canFolderShowIndicator);

        // The launcher database is opened through its helper, and the single screen id 1 is the
        // only screen offered for placement.
        SQLiteDatabase db = new LauncherProvider.DatabaseHelper(context).getWritableDatabase();
        ArrayList<Long> screens = new ArrayList<>();
        screens.add(1L);
        // the installed app gets a row; the one that is not installed does not
        assertEquals(1, controller.updateInstallPositions(db, screens));

        AppInfo notes = new AppInfo();
        notes.componentName = new ComponentName("com.example.preinstalled.notes", "com.example.preinstalled.notes.MainActivity");
        // A new-install time of now marks the app as just installed; passed in the shortcut set
        // with an empty first list, its component must still be among the dotted ones.
        notes.newInstallTime = System.currentTimeMillis();
        HashSet<AppInfo> shortcuts = new HashSet<>();
        shortcuts.add(notes);
        assertTrue(controller.getIndicatorComponents(new ArrayList<>(), shortcuts).contains(notes.componentName));
    }

    @Test
    public void freeStyleFileGivesPagesOfSprites() throws Exception {
        File file = folder.newFile("description.json");
        // Two 1080x1920 screens: the first holds an app sprite whose component string has package
        // com.example and a sprite of type 3, the second has no sprites.
        Files.write(file.toPath(), ("{\"defaultScreen\":1,\"screens\":[{\"width\":1080,\"height\":1920,\"sprites\":["
                + "{\"x\":10,\"y\":20,\"type\":1,\"component\":\"com.example/.Main\",\"drawable\":\"app\"},"
                + "{\"x\":30,\"y\":40,\"type\":3}]},{\"width\":1080,\"height\":1920}]}").getBytes(StandardCharsets.UTF_8));
        FreeStyle style = FreeStyle.load(file);
        assertEquals(2, style.screens.size());
        // defaultScreen 1 in the file must come back unchanged as the scene's default screen
        // index.
        assertEquals(1, style.getSceneInfo().defaultScreenIndex);
        SpriteData app = style.screens.get(0).sprites.get(0);
        assertEquals(FreeStyleAppComponentProvider.TYPE_APP, app.getAppComponent().type);
        assertEquals("com.example", ((SpriteDataFactory.AppFunctionData) app.getFunctionData()).component.getPackageName());
        // The second sprite, declared with type 3, must load with the drawer function type.
        assertEquals(SpriteDataFactory.FUNCTION_DRAWER, style.screens.get(0).sprites.get(1).getFunctionData().type);
        // Loading a file that does not exist yields null instead of throwing.
        assertNull(FreeStyle.load(new File(folder.getRoot(), "missing.json")));
    }
}
