/*
 * Checks two icon paths under Robolectric with native graphics. In the first test, an app named in
 * the icon pack's name table loads as a bitmap, and the badging step redraws it at the model's
 * icon size. In the second, the colour grouping of app icons reports the set of colour types it
 * found and stores each app's type. setUp clears the core singleton first, so each test builds its
 * loader and model afresh.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.graphics.IconDecorator;
import com.miui.home.launcher.graphics.LauncherIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Icons of the apps: the applied icon pack's, drawn at the launcher's icon size, and their main colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {
    /**
     * The Robolectric application; its own package and resources also serve as the icon pack
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the core of an earlier test's application stays in its static field
        LauncherCore.instance = null;
    }

    @Test
    public void appliedIconPackGivesTheAppsIconDrawnAtIconSize() {
        ComponentName notes = ModelTestApps.install("com.example.notes", "com.example.notes.Main", "Notes").getComponentName();
        // Taken from a core built after setUp's reset, so the pack fields set next start from a
        // new loader.
        IconLoader iconLoader = LauncherCore.getInstance(context).widgetModel;
        DefaultPrefManager.sInstance.putBoolean("apply_icon_pack", true);
        // the pack's names as the loader reads them from its appfilter
        iconLoader.iconPackCache.iconPackPackage = context.getPackageName();
        iconLoader.iconPackCache.iconPackResources = context.getResources();
        // The key is the component's toString form, the same form loadAppIcon has to look the app
        // up by.
        iconLoader.iconPackCache.iconNameMap.put(notes.toString(), "icon_folder");

        Drawable icon = iconLoader.loadAppIcon(notes, Process.myUserHandle());
        assertTrue(icon instanceof BitmapDrawable);
        Bitmap bitmap = LauncherIcons.createBadgedIconBitmap(icon, Process.myUserHandle(), context, 28);
        // The badged bitmap's width must equal the model's iconSize, which the cast truncates to a
        // whole pixel.
        assertEquals((int) LauncherCore.getInstance(context).model.iconSize, bitmap.getWidth());
    }

    @Test
    public void colourFilterSortsAppsByTheirIconsMainColour() {
        AppInfo red = new AppInfo();
        red.componentName = new ComponentName("com.example.red", "com.example.red.Main");
        // Flat colour drawables give each icon one unmistakable main colour.
        red.setIcon(new ColorDrawable(Color.RED));
        AppInfo grey = new AppInfo();
        grey.componentName = new ComponentName("com.example.grey", "com.example.grey.Main");
        grey.setIcon(new ColorDrawable(Color.GRAY));
        ArrayList<AppInfo> apps = new ArrayList<>();
        apps.add(red);
        apps.add(grey);

        // A one-element array lets the lambda store the result, since it may only capture
        // effectively final locals.
        TreeSet<Integer>[] types = new TreeSet[1];
        IconDecorator.getColorTypes(apps).subscribe(found -> types[0] = found);
        // Bounds the wait to 5 s; if no result arrives, types[0] stays null and the first
        // assertion throws.
        long end = System.currentTimeMillis() + 5000;
        while (types[0] == null && System.currentTimeMillis() < end) {
            // Runs main-looper tasks, so a result posted back to the main thread reaches the
            // subscriber.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Compared through the TreeSet's string form, which lists the types in ascending order.
        assertEquals("[0, 1, 6]", types[0].toString());
        // Each app's type is stored per component key under "icon_color_type"; 0 is the default
        // read back when nothing was stored.
        assertEquals(Integer.valueOf(1), AppDataStorage.INSTANCE.getValue(red.getComponentKey(), "icon_color_type", 0));
    }
}
