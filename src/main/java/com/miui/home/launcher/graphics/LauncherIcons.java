/*
 * Builds launcher icon bitmaps for apps and deep shortcuts, either restyled by the system icon
 * customizer or normalized through IconScaler, then stamps a smaller icon badge in the lower-right
 * corner. Non-customized rendering goes through drawIconToBitmap, which draws into a square bitmap
 * of the model's icon size using one shared Canvas; that method and drawBadge both synchronize on
 * the canvas. createBadgedIconBitmap wraps non-adaptive icons in an adaptive shell for apps
 * targeting API 26 or later, masks adaptive icons, and asks the package manager for a user badge
 * when the user is not the current one. Packages in a fixed set skip the corner badge.
 */
package com.miui.home.launcher.graphics;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.config.LauncherFlags;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.DeviceUtils;
import com.miui.home.launcher.util.UserAppUtils;
import com.miui.launcher.utils.MiuiSystemClassUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.content.res.IconCustomizer;

public final class LauncherIcons {
    /**
     * Scratch rect that saves and restores a drawable's bounds; it is touched only while the
     * sCanvas lock is held.
     */
    private static final Rect sTempBounds = new Rect();
    /**
     * Shared drawing surface. Every use synchronizes on it and detaches the target bitmap
     * afterwards.
     */
    private static final Canvas sCanvas = new Canvas();
    // Packages whose icons are not badged with their app icon
    private static final Set<String> sExcludedPackages = new HashSet<>();

    /**
     * BitmapDrawable built with no Resources. Both intrinsic dimensions report the bitmap's width,
     * and it is only used as input to getUserBadgedIcon.
     */
    static class FixedSizeBitmapDrawable extends BitmapDrawable {
        public FixedSizeBitmapDrawable(Bitmap bitmap) {
            super(null, bitmap);
        }

        @Override
        public int getIntrinsicHeight() {
            return getBitmap().getWidth();
        }

        @Override
        public int getIntrinsicWidth() {
            return getBitmap().getWidth();
        }
    }

    static {
        // Clears Paint.DITHER_FLAG (4) and sets Paint.FILTER_BITMAP_FLAG (2) for everything drawn
        // on the shared canvas, so scaled bitmaps are filtered.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(4, 2));
        sExcludedPackages.add("com.mi.android.globallaunches");
        sExcludedPackages.add("com.miui.securitycore");
        sExcludedPackages.add("com.funnypuri.client");
    }

    /**
     * Returns null when the context has no Launcher or the icon is null. Otherwise it takes the
     * base bitmap from the icon customizer when enabled, or from a normalized render. Unless the
     * package is excluded, it stamps the package's own icon, badged for the user, in the corner.
     */
    public static Bitmap createAppIcon(Context context, Drawable icon, String packageName, UserHandle user) {
        Launcher launcher = Launcher.fromContext(context);
        if (launcher == null) {
            return null;
        }
        if (icon == null) {
            return null;
        }
        Bitmap result;
        if (DeviceUtils.isIconStyleEnabled() && MiuiSystemClassUtil.sClassIconCustomizerExist) {
            result = DeviceUtils.drawableToBitmap(IconCustomizer.generateIconStyleDrawable(icon));
        } else if (icon == null) {
            result = launcher.iconCache.getBadgeBitmap(Process.myUserHandle());
        } else {
            result = createNormalizedIcon(icon, context);
        }
        if (sExcludedPackages.contains(packageName)) {
            return result;
        }
        IconLoader iconLoader = launcher.iconCache;
        Drawable d = null;
        if (!TextUtils.isEmpty(packageName)) {
            // Lookup order: the first launcher activity's icon, then the application icon, then
            // the loader's default activity icon.
            List<LauncherActivityInfo> activityInfo = LauncherAppsCompat.getInstance(iconLoader.context).getActivityList(packageName, user);
            if (!CollectionUtils2.isEmpty(activityInfo)) {
                LauncherActivityInfo info = activityInfo.get(0);
                d = info != null ? info.getIcon(0) : null;
            } else {
                ApplicationInfo info2 = LauncherAppsCompat.getInstance(iconLoader.context).getApplicationInfo(packageName, 8388608, user);
                if (info2 != null) {
                    d = info2.loadIcon(iconLoader.packageManager);
                }
            }
            if (d == null) {
                d = iconLoader.defaultActivityIcon;
            }
            d = UserAppUtils.getBadgedIcon(iconLoader.context, d, user);
        }
        return drawBadge(result, DeviceUtils.drawableToBitmap(d), context);
    }

    /**
     * Draws the badge scaled into a profile_badge_size square at the base's bottom-right corner,
     * changing the base bitmap in place and returning it. If either bitmap is null, the base is
     * returned untouched. Canvas.setBitmap rejects immutable bitmaps, so the base must be mutable.
     */
    private static Bitmap drawBadge(Bitmap baseIconBitmap, Bitmap badgeBitmap, Context context) {
        if (baseIconBitmap == null || badgeBitmap == null) {
            return baseIconBitmap;
        }
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.profile_badge_size);
        synchronized (sCanvas) {
            sCanvas.setBitmap(baseIconBitmap);
            sCanvas.drawBitmap(badgeBitmap, new Rect(0, 0, badgeBitmap.getWidth(), badgeBitmap.getHeight()), new Rect(baseIconBitmap.getWidth() - iconSize, baseIconBitmap.getHeight() - iconSize, baseIconBitmap.getWidth(), baseIconBitmap.getHeight()), new Paint(2));
            sCanvas.setBitmap(null);
        }
        return baseIconBitmap;
    }

    /**
     * A null user or the current process's user returns the bitmap unchanged. Otherwise a
     * BitmapDrawable result from the package manager is returned directly, and any other drawable
     * is re-rendered through createIconBitmap. A SecurityException falls back to the unbadged
     * bitmap.
     */
    private static Bitmap applyUserBadge(Bitmap bitmap, UserHandle userHandle, Context context) {
        if (userHandle == null || Process.myUserHandle().equals(userHandle)) {
            return bitmap;
        }
        FixedSizeBitmapDrawable drawable = new FixedSizeBitmapDrawable(bitmap);
        try {
            Drawable badged = context.getPackageManager().getUserBadgedIcon(drawable, userHandle);
            if (badged instanceof BitmapDrawable) {
                return ((BitmapDrawable) badged).getBitmap();
            }
            return createIconBitmap(badged, context);
        } catch (SecurityException e) {
            new StringBuilder("badge icon for user ex:").append(e.getMessage());
            return bitmap;
        }
    }

    /**
     * Non-adaptive icons render at scale 1. On O and later, an adaptive icon takes its scale from
     * getScaleFromPadding with empty padding and then gets the helper's mask applied to the
     * result.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        Bitmap bitmap;
        float scale = 1.0f;
        if (DeviceUtils.isAtLeastO() && (icon instanceof AdaptiveIconDrawable)) {
            scale = AdaptiveIconHelper.getScaleFromPadding(new RectF(0.0f, 0.0f, 0.0f, 0.0f));
        }
        bitmap = drawIconToBitmap(icon, context, scale);
        if (DeviceUtils.isAtLeastO() && (icon instanceof AdaptiveIconDrawable)) {
            return AdaptiveIconHelper.getInstance(context).applyMask(bitmap);
        }
        return bitmap;
    }

    /**
     * Renders the drawable centered in a new ARGB_8888 square of the model's icon size, fitted to
     * its aspect ratio. Example: iconSize 144 with a 200×100 source gives a 144×72 box at x = 0, y
     * = 36. The whole body holds the sCanvas lock.
     */
    private static Bitmap drawIconToBitmap(Drawable drawable, Context context, float scale) {
        synchronized (sCanvas) {
            int iconSize = (int) LauncherCore.getInstance(MainApplication.getCurrentDelegate()).model.iconSize;
            int width = iconSize;
            int height = width;
            // A PaintDrawable is given the icon size as its intrinsic size. A bitmap without
            // density (0) gets the display metrics as its target density before its intrinsic size
            // is read.
            if (drawable instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) drawable;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && bitmap.getDensity() == 0) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = drawable.getIntrinsicWidth();
            int sourceHeight = drawable.getIntrinsicHeight();
            // An unknown intrinsic size fills the whole square.
            if (sourceWidth <= 0 || sourceHeight <= 0) {
                width = iconSize;
                height = width;
            } else if (sourceWidth > sourceHeight) {
                height = (int) (((float) width) / (((float) sourceWidth) / ((float) sourceHeight)));
            } else if (sourceHeight > sourceWidth) {
                width = (int) (((float) height) * (((float) sourceWidth) / ((float) sourceHeight)));
            }
            Bitmap iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = sCanvas;
            canvas.setBitmap(iconBitmap);
            int x = (iconSize - width) / 2;
            int y = (iconSize - height) / 2;
            sTempBounds.set(drawable.getBounds());
            if (DeviceUtils.isAtLeastO() && (drawable instanceof AdaptiveIconDrawable)) {
                // Adaptive icons are inset by the larger of about 1/96 of the icon size and the
                // smaller centering offset, and end at the larger fitted side. Example: iconSize
                // 144 with a square source gives gap max(1, 0) = 1 and bounds (1, 1, 144, 144).
                int gap = Math.max((int) (((float) iconSize) * 0.010416667f), Math.min(x, y));
                drawable.setBounds(gap, gap, Math.max(width, height), Math.max(width, height));
            } else {
                drawable.setBounds(x, y, x + width, y + height);
            }
            canvas.save();
            // Scaling about the square's center keeps a shrunk icon centered.
            canvas.scale(scale, scale, iconSize / 2, iconSize / 2);
            drawable.draw(canvas);
            canvas.restore();
            // Puts back the bounds the caller's drawable had before this render.
            drawable.setBounds(sTempBounds);
            canvas.setBitmap(null);
            return iconBitmap;
        }
    }

    /**
     * Debug mode uses scale 1. For apps targeting API 26 or later on O and later, the scale is
     * measured against the wrapper's icon mask. When computeScale reports through outCreated that
     * nothing was created, the icon is wrapped in an adaptive shell and the scale is measured
     * again for the wrapper. The render is masked when adaptive and then passed to applyUserBadge.
     */
    public static Bitmap createBadgedIconBitmap(Drawable icon, UserHandle user, Context context, int iconAppTargetSdk) {
        float scale;
        if (!LauncherFlags.sDebugMode) {
            IconScaler scaler = IconScaler.getInstance(context);
            if (DeviceUtils.isAtLeastO() && iconAppTargetSdk >= 26) {
                boolean[] outCreated = new boolean[1];
                AdaptiveIconDrawable wrapper = (AdaptiveIconDrawable) context.getDrawable(R.drawable.adaptive_icon_drawable_wrapper).mutate();
                // Gives the wrapper non-empty bounds before its mask is read.
                wrapper.setBounds(0, 0, 1, 1);
                scale = scaler.computeScale(icon, null, wrapper.getIconMask(), outCreated);
                if (!outCreated[0]) {
                    Drawable wrappedIcon = wrapAdaptiveIcon(context, icon, scale);
                    // wrapAdaptiveIcon returns the same instance below O, for an icon that is
                    // already adaptive, or on failure, so only a real wrapper triggers a new
                    // measurement.
                    if (wrappedIcon != icon) {
                        scale = scaler.computeScale(wrappedIcon, null, null, null);
                        icon = wrappedIcon;
                    }
                }
            } else {
                scale = scaler.computeScale(icon, null, null, null);
            }
        } else {
            scale = 1.0f;
        }
        Bitmap unbadgedBitmap = drawIconToBitmap(icon, context, scale);
        if (DeviceUtils.isAtLeastO() && (icon instanceof AdaptiveIconDrawable)) {
            unbadgedBitmap = AdaptiveIconHelper.getInstance(context).applyMask(unbadgedBitmap);
        }
        return applyUserBadge(unbadgedBitmap, user, context);
    }

    /**
     * Returns null without a Launcher. The base is the customizer render when requested and
     * available, the user badge bitmap when the shortcut has no icon, or a normalized render
     * otherwise. With useIconStyle and a non-excluded package, the owning activity's icon, or the
     * package's application icon when there is no activity, is stamped in the corner.
     */
    public static Bitmap createShortcutIcon(DeepShortcutInfo shortcutInfo, Context context, boolean useIconStyle) {
        Bitmap pill;
        Launcher launcher = Launcher.fromContext(context);
        if (launcher == null) {
            return null;
        }
        Drawable icon = DeepShortcutManager.getInstance(context).getShortcutIcon(shortcutInfo);
        if (useIconStyle && DeviceUtils.isIconStyleEnabled() && MiuiSystemClassUtil.sClassIconCustomizerExist && icon != null) {
            pill = DeviceUtils.drawableToBitmap(IconCustomizer.generateIconStyleDrawable(icon));
        } else if (icon == null) {
            pill = launcher.iconCache.getBadgeBitmap(Process.myUserHandle());
        } else {
            pill = createNormalizedIcon(icon, context);
        }
        if (useIconStyle && !sExcludedPackages.contains(shortcutInfo.shortcutInfo.getPackage())) {
            Bitmap appIcon;
            ComponentName packageComponent = shortcutInfo.shortcutInfo.getActivity();
            if (packageComponent != null) {
                AppInfo info = new AppInfo();
                info.setUserHandle(shortcutInfo.shortcutInfo.getUserHandle());
                info.componentName = packageComponent;
                info.intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(packageComponent);
                // Loads the activity icon through the launcher's icon cache by building a
                // throwaway AppInfo with a MAIN/LAUNCHER intent for that component.
                info.loadIcon(context, launcher.iconCache, null);
                appIcon = info.iconBitmap;
            } else {
                ApplicationInfo appInfo = LauncherAppsCompat.getInstance(launcher.iconCache.context).getApplicationInfo(shortcutInfo.shortcutInfo.getPackage(), 8388608, shortcutInfo.shortcutInfo.getUserHandle());
                appIcon = appInfo != null ? DeviceUtils.drawableToBitmap(appInfo.loadIcon(launcher.iconCache.packageManager)) : null;
            }
            pill = drawBadge(pill, appIcon, context);
        }
        return pill;
    }

    @SuppressLint({"NewApi"})
    private static Drawable wrapAdaptiveIcon(Context context, Drawable drawable, float scale) {
        if (!DeviceUtils.isAtLeastO()) {
            return drawable;
        }
        Drawable icon = drawable;
        try {
            if (icon instanceof AdaptiveIconDrawable) {
                return drawable;
            }
            // mutate() gives this wrapper its own state, so replacing the foreground does not
            // alter other drawables loaded from the same resource.
            AdaptiveIconDrawable dr = (AdaptiveIconDrawable) context.getDrawable(R.drawable.adaptive_icon_drawable_wrapper).mutate();
            ((FixedScaleDrawable) dr.getForeground()).setDrawable(icon);
            ((FixedScaleDrawable) dr.getForeground()).setScale(scale);
            return dr;
        } catch (Exception e) {
            return drawable;
        }
    }

    /**
     * Takes the IconScaler scale (1 in debug mode) and caps it with the scale that
     * getScaleFromPadding derives from iconBounds, which computeScale receives first. Taking the
     * minimum means whichever shrinks the icon more wins.
     */
    private static Bitmap createNormalizedIcon(Drawable icon, Context context) {
        RectF iconBounds = new RectF();
        float scale = 1.0f;
        if (!LauncherFlags.sDebugMode) {
            IconScaler scaler = IconScaler.getInstance(context);
            scale = DeviceUtils.isAtLeastO() ? scaler.computeScale(icon, iconBounds, null, null) : scaler.computeScale(icon, iconBounds, null, null);
        }
        return drawIconToBitmap(icon, context, Math.min(scale, AdaptiveIconHelper.getScaleFromPadding(iconBounds)));
    }
}
