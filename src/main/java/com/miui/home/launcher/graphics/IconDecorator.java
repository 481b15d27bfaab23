package com.miui.home.launcher.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.util.LauncherUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Finishes icons: an icon pack's icon is drawn in the launcher's icon shape, and the drawer's
 * colour filter sorts apps by their icon's main colour: 1 red, 2 yellow, 3 green, 4 blue,
 * 5 purple, 6 black (grey and white too); 0 stands for all.
 */
public final class IconDecorator {
    private IconDecorator() {
    }

    /** Draws the item's icon the launcher's way and shows it. */
    public static void decorate(ShortcutInfo2 info) {
        Context context = MainApplication.getInstance();
        info.setIconBitmap(LauncherIcons.createBadgedIconBitmap(info.icon, info.getUser(), context, Build.VERSION.SDK_INT));
        if (info.getIconView() != null) {
            info.getIconView().refreshIcon();
        }
    }

    /**
     * Stores each app's colour type (AppDataStorage, "icon_color_type") and gives the types found,
     * with 0, on the main thread.
     */
    public static Observable<TreeSet<Integer>> getColorTypes(List<AppInfo> apps) {
        ArrayList<AppInfo> copy = new ArrayList<>(apps);
        return Observable.fromCallable(() -> {
            Context context = MainApplication.getInstance();
            TreeSet<Integer> types = new TreeSet<>();
            types.add(0);
            for (AppInfo app : copy) {
                int type = getColorType(LauncherUtils2.drawableToBitmap(app.getIcon(context)));
                AppDataStorage.INSTANCE.updateValue(app.getComponentKey(), "icon_color_type", type);
                types.add(type);
            }
            return types;
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The colour most of the icon's visible, saturated pixels have; 6 when most are not. */
    static int getColorType(Bitmap icon) {
        if (icon == null) {
            return 6;
        }
        int[] counts = new int[7];
        float[] hsv = new float[3];
        int step = Math.max(1, Math.min(icon.getWidth(), icon.getHeight()) / 32);
        for (int y = 0; y < icon.getHeight(); y += step) {
            for (int x = 0; x < icon.getWidth(); x += step) {
                int pixel = icon.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                Color.colorToHSV(pixel, hsv);
                counts[hsv[1] < 0.25f || hsv[2] < 0.25f ? 6 : hueType(hsv[0])]++;
            }
        }
        int best = 6;
        for (int type = 1; type < 6; type++) {
            if (counts[type] > counts[best]) {
                best = type;
            }
        }
        return best;
    }

    private static int hueType(float hue) {
        if (hue < 20 || hue >= 330) {
            return 1;
        }
        if (hue < 70) {
            return 2;
        }
        if (hue < 170) {
            return 3;
        }
        return hue < 260 ? 4 : 5;
    }
}
