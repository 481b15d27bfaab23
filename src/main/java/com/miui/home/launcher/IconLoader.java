/*
 * Finds the drawable to show for apps, activities and shortcuts. It tries an applied icon pack
 * first through IconPackCache, then the system's launcher and package data, then default icons,
 * and badges app icons for their user. The constructor takes a copy of the theme icon mask's
 * pixels once, so isCustomIcon can tell a real icon from a blank or bare-mask one. Icon pack state
 * moves one way: setHandler gives the work handler to this loader and to the cache, and
 * parseIconPack, on that handler's thread, stores the pack's package and resources in the cache
 * and loads its name map asynchronously. updateIconMap then swaps the map in and empties the
 * drawable cache.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.util.Log;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.graphics.IconDecorator;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.UserAppUtils;
import com.miui.home.settings.iconpack.IconPackManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import miui.content.res.IconCustomizer;

final public class IconLoader
{
    public final PackageManager packageManager;
    /**
     * Density 0 makes getDrawableForDensity use the density of the current configuration.
     */
    private final int defaultDensity;
    private int maskHeight;
    /**
     * ARGB pixels of the theme mask in row-major order; they stay null off MIUI or without a mask,
     * which makes isCustomIcon accept every icon.
     */
    private int[] maskPixels;
    private int maskWidth;
    static Drawable placeholderIcon;
    private int maskCornerPixel;
    private int maskCenterPixel;
    private LocaleInfo localeInfo;
    public HashSet<String> loadedPackages;
    public Drawable defaultActivityIcon;
    public final Context context;
    IconPackCache iconPackCache;
    /**
     * Shared by all instances; filled on the first getFolderIcon call and reused after that.
     */
    static Drawable folderIcon;
    /**
     * One badged default icon per user, filled lazily while holding this object's lock.
     */
    private final HashMap<UserHandle, Bitmap> badgeBitmaps;
    private Handler workHandler;

    public IconLoader(Context context) {
        this.badgeBitmaps = new HashMap<>();
        this.loadedPackages = new HashSet<>();
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        this.defaultActivityIcon = this.packageManager.getDefaultActivityIcon();
        this.defaultDensity = 0;
        this.loadedPackages = new HashSet<>();
        Bitmap bitmap;
        if (LauncherUtils2.isMiui()) {
            bitmap = IconCustomizer.getRawIcon("icon_mask.png");
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            this.maskWidth = bitmap.getWidth();
            this.maskHeight = bitmap.getHeight();
            this.maskPixels = new int[(this.maskWidth * this.maskHeight)];
            bitmap.getPixels(this.maskPixels, 0, this.maskWidth, 0, 0, this.maskWidth, this.maskHeight);
            // Index (w*h)/2 + w/2 picks the middle pixel: for a 4 x 4 mask that is 8 + 2 = 10, row
            // 2, column 2.
            this.maskCenterPixel = this.maskPixels[((this.maskWidth * this.maskHeight) / 2 + this.maskWidth / 2)];
            this.maskCornerPixel = this.maskPixels[0];
        }
        this.localeInfo = new LocaleInfo();
        this.iconPackCache = new IconPackCache();
    }

    public static final Drawable getFolderIcon(Context context) {
        if (IconLoader.folderIcon != null) {
            return IconLoader.folderIcon;
        }
        // On MIUI the theme's raw folder icon wins and the bundled drawable is only a fallback;
        // either result stays cached in the static field.
        if (LauncherUtils2.isMiui()) {
            folderIcon = IconCustomizer.getRawIconDrawable("icon_folder.png"); if (folderIcon == null) { folderIcon = context.getResources().getDrawable(R.drawable.icon_folder); } return folderIcon;
        }
        IconLoader.folderIcon = context.getResources().getDrawable(R.drawable.icon_folder);
        return IconLoader.folderIcon;
    }

    /**
     * Never returns null: a missing resource or a failed retry ends at the system default app
     * icon.
     */
    private Drawable loadDrawableForDensity(Resources resources, int resId) {
        Drawable drawable = null;
        try {
            drawable = resources.getDrawableForDensity(resId, this.defaultDensity);
        } catch (Resources.NotFoundException e) {
            drawable = null;
        } catch (ArithmeticException e2) {
            try {
                drawable = resources.getDrawableForDensity(resId, 480);
            } catch (Exception e4) {
                drawable = null;
            }
        }
        return drawable != null ? drawable : getDefaultAppIcon();
    }

    /**
     * Leaves the item unchanged when the pack has no icon for its component; otherwise it replaces
     * the icon and then decorates it.
     */
    private static void applyIconPack(ShortcutInfo2 info, String packageName, HashMap iconPackMap) {
        IconPackManager.getInstance();
        Drawable drawable = IconPackManager.loadIcon(info.componentName, packageName, iconPackMap);
        if (drawable != null) {
            info.setIcon(drawable);
            IconDecorator.decorate(info);
        }
    }

    /**
     * Acts only when a pack is applied and force is false; the icon changes inside the success
     * callback once the map arrives, and a failed load is only logged.
     */
    public static void applyIconPackIfNeeded(ShortcutInfo2 info, boolean force) {
        if (IconPackManager.isIconPackApplied() && !force) {
            String packageName = IconPackManager.getIconPackPackageName();
            IconPackManager.getInstance().loadIconMapAsync(packageName).subscribe(iconPackMap -> applyIconPack(info, packageName, iconPackMap), error -> logError(error));
        }
    }

    private static void logError(Throwable throwable) {
        Log.e("Launcher.IconLoader", new StringBuilder("msg:").append(throwable.getMessage()).toString(), throwable);
    }

    /**
     * Shows a short toast from string resources; the error passed in is neither shown nor logged.
     */
    private void showParseError(Throwable e) {
        Toast.makeText(this.context, this.context.getResources().getString(R.string.icon_pack_parse_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * The drawable cache is cleared together with the map swap, so drawables looked up under the
     * previous map are not served for the new one.
     */
    private void updateIconMap(HashMap iconMap) {
        IconPackCache iconPackCache = this.iconPackCache;
        iconPackCache.iconNameMap = iconMap;
        iconPackCache.drawableCache.clear();
    }

    /**
     * Compares the icon with the theme's icon mask; false means the icon is empty
     * or identical to the mask.
     */
    private boolean isCustomIcon(Drawable iconDrawable) {
        // Anything that cannot be checked counts as custom: a drawable that is not a bitmap, an
        // unsupported device, or no mask.
        if (!(iconDrawable instanceof BitmapDrawable) || !Launcher.isDeviceSupported() || this.maskPixels == null) {
            return true;
        }
        try {
            int width = iconDrawable.getIntrinsicWidth();
            int height = iconDrawable.getIntrinsicHeight();
            int i;
            // Only icons of exactly the mask's size are compared; any other size counts as custom.
            if (width == this.maskWidth && height == this.maskHeight) {
                Bitmap bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                // All four corners must equal the mask's top-left pixel before the fuller checks
                // run.
                if (bitmap.getPixel(0, 0) == this.maskCornerPixel && bitmap.getPixel(width - 1, 0) == this.maskCornerPixel && bitmap.getPixel(0, height - 1) == this.maskCornerPixel && bitmap.getPixel(width - 1, height - 1) == this.maskCornerPixel) {
                    int center = bitmap.getPixel(width / 2, height / 2);
                    // The center must match the mask's center or be fully transparent (0).
                    if (center == this.maskCenterPixel || center == 0) {
                        int[] pixels = new int[(width * height)];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        boolean empty = true;
                        i = 0;
                        // An entirely transparent middle row makes the icon count as empty.
                        while (i < width) {
                            if (pixels[((height / 2) * width) + i] != 0) {
                                empty = false;
                                break;
                            }
                            i++;
                        }
                        if (empty) {
                            return false;
                        }
                        // The indexes line up because width and height equal the mask's; a single
                        // differing pixel is enough to call the icon custom.
                        for (int col = 0; col < width; col++) {
                            for (int row = 0; row < height; row++) {
                                if (pixels[(row * width) + col] != this.maskPixels[(row * width) + col]) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                    return true;
                }
                return true;
            }
            return true;
        } catch (Exception e) {}
        return true;
    }

    private Drawable getDefaultAppIcon() {
        // Loads the platform's default app icon, going through the same density fallback as other
        // resources.
        return loadDrawableForDensity(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }


    /**
     * Builds the badge bitmap once per UserHandle from the default app icon; synchronized so
     * concurrent callers do not build the same entry twice.
     */
    public final synchronized Bitmap getBadgeBitmap(UserHandle userHandle) {
        if (!this.badgeBitmaps.containsKey(userHandle)) {
            this.badgeBitmaps.put(userHandle, LauncherIcons.createBadgedIconBitmap(getDefaultAppIcon(), userHandle, this.context, 26));
        }
        return this.badgeBitmaps.get(userHandle);
    }

    public final Drawable loadActivityIcon(ComponentName component, ResolveInfo resolveInfo) {
        // A null component or resolve info gives null, not a default icon.
        if (resolveInfo == null || component == null) {
            return null;
        }
        Drawable icon = resolveInfo.activityInfo.loadIcon(this.packageManager);
        // Off MIUI the icon is returned as loaded; on MIUI a blank or bare-mask icon clears the
        // package's customized icon, and the icon is loaded once more without another check.
        if (isCustomIcon(icon) || !LauncherUtils2.isMiui()) {
            return icon;
        }
        LauncherUtils2.clearCustomizedIcon(component.getPackageName());
        return resolveInfo.activityInfo.loadIcon(this.packageManager);
    }

    public final Drawable loadAppIcon(ComponentName targetComponent, UserHandle userHandle) {
        if (targetComponent == null) {
            return null;
        }
        // With an icon pack applied, its icon for the component comes first.
        Drawable packIcon = IconPackManager.isIconPackApplied() ? this.iconPackCache.loadIcon(targetComponent) : null;
        if (packIcon != null) {
            return UserAppUtils.getBadgedIcon(this.context, packIcon, userHandle);
        }
        // With no pack icon, the exact component is looked for among the package's launcher
        // activities for this user; another activity of the same package is not used.
        List<LauncherActivityInfo> activities = LauncherAppsCompat.getInstance(this.context).getActivityList(targetComponent.getPackageName(), userHandle);
        Drawable drawable = null;
        for (LauncherActivityInfo info : activities) {
            if (targetComponent.equals(info.getComponentName())) {
                // Density 0 asks for the default density.
                drawable = info.getIcon(0);
                break;
            }
        }
        // Falls back to the application icon, then to the default activity icon, so the result is
        // not null; every path is badged for the user.
        if (drawable == null) {
            ApplicationInfo res = LauncherAppsCompat.getInstance(this.context).getApplicationInfo(targetComponent.getPackageName(), 8388608, userHandle);
            if (res != null) {
                drawable = res.loadIcon(this.packageManager);
            }
        }
        if (drawable == null) {
            drawable = this.defaultActivityIcon;
        }

        return UserAppUtils.getBadgedIcon(this.context, drawable, userHandle);
    }


    /**
     * Tries the resolved activity's icon, then its application icon, then the default activity
     * icon; an intent that resolves to nothing also gets the default.
     */
    public final Drawable loadShortcutIcon(Intent shortcutIntent, int shape, UserHandle userHandle) {
        LauncherActivityInfo resolved = LauncherAppsCompat.getInstance(this.context).resolveActivity(shortcutIntent, userHandle);
        Drawable icon = null;
        if (resolved != null) {
            if ((icon = resolved.getIcon(0)) == null) {
                icon = resolved.getApplicationInfo().loadIcon(this.context.getPackageManager());
            }
            if (icon == null) {
                return this.defaultActivityIcon;
            }
        }
        if (icon == null) {
            return this.defaultActivityIcon;
        }
        // Shape 1 on MIUI passes the icon through IconCustomizer; any other shape, or any device
        // not on MIUI, gets it unchanged.
        if (shape != 1 || !LauncherUtils2.isMiui()) {
            return icon;
        }
        return IconCustomizer.generateShortcutIconDrawable(icon);
    }

    /**
     * A package whose resources cannot be loaded, or an activity without an icon resource, gets
     * the system default app icon.
     */
    public final Drawable loadActivityInfoIcon(ActivityInfo activityInfo) {
        Resources resources = null;
        try {
            resources = this.packageManager.getResourcesForApplication(activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (resources != null) {
            int iconRes = activityInfo.getIconResource();
            if (iconRes != 0) {
                return loadDrawableForDensity(resources, iconRes);
            }
        }
        return getDefaultAppIcon();
    }

    /**
     * Resets the applied pack when its package is no longer installed; it does not reload any
     * icons itself.
     */
    public final void refreshIconPack() {
        if (IconPackManager.isIconPackApplied()) {
            String iconPackPackage = IconPackManager.getIconPackPackageName();
            if (!LauncherUtils2.isPackageInstalled(this.context, iconPackPackage)) {
                IconPackManager.getInstance();
                IconPackManager.resetIconPack();
            }
        }
    }

    /**
     * Must run before parseIconPack or loadIconAsync; it also gives the cache the scheduler it
     * posts work through.
     */
    public final void setHandler(Handler workHandler) {
        this.workHandler = workHandler;
        this.iconPackCache.setHandler(workHandler);
    }

    final void checkWorkThread() {
        // Compares loopers, so it fails on any thread other than the work handler's; with no
        // handler set it throws NullPointerException instead.
        if (Looper.myLooper() != this.workHandler.getLooper()) {
            throw new RuntimeException("the method must run on work thread");
        }
    }

    public final void parseIconPack() {
        checkWorkThread();
        if (IconPackManager.isIconPackApplied()) {
            Log.i("Launcher.IconLoader", " parse icon resource..");
            String iconPackPkg = IconPackManager.getIconPackPackageName();
            Resources resources = null;
            try {
                // If the pack's context cannot be created, the error is printed and null resources
                // are stored.
                resources = this.context.createPackageContext(iconPackPkg, 2).getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Package and resources are stored before the map arrives; until updateIconMap runs,
            // the cache still holds the previous map and drawables.
            this.iconPackCache.iconPackPackage = iconPackPkg;
            this.iconPackCache.iconPackResources = resources;
            IconPackManager iconPackManager = IconPackManager.getInstance();
            // On success the map replaces the cache's map and clears its drawables; on failure a
            // toast is shown and the old map stays.
            iconPackManager.loadIconMapAsync(iconPackPkg).subscribe(hashMap -> updateIconMap(hashMap), error -> showParseError(error));
        }
    }
}
