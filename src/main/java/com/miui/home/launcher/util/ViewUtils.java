/*
 * Static helpers for view geometry, colors, unit conversion, text trimming, app list ordering and
 * one preference. The geometry helpers map points between a view and an ancestor through each
 * level's scroll, transform matrix and position. They share static scratch arrays and matrices, so
 * two threads calling them at once would overwrite each other's intermediate values.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsHelper;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class ViewUtils {
    /**
     * Lazily captures the text between leading and trailing runs of whitespace, including Unicode
     * space characters; the | inside the brackets is also matched as a literal character.
     */
    private static final Pattern TRIM_PATTERN = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*?)[\\s|\\p{javaSpaceChar}]*$");
    public static final boolean isSdkAtLeast25 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean isSdkAtLeast24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isSdkAtLeast23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isSdkAtLeast22 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    /**
     * From API 24 invalidateOutline also redraws the view's shadow, so no extra invalidate is due.
     */
    public static final boolean outlineInvalidatesView = isSdkAtLeast24;
    private static final float[] tmpPoints = new float[2];
    private static final Matrix tmpMatrix = new Matrix();
    private static final Matrix tmpInverseMatrix = new Matrix();
    private static final int[] tmpLocation1 = new int[2];
    private static final int[] tmpLocation2 = new int[2];

    /**
     * Limits a value to the range 0 to 1; 1.4 becomes 1 and -0.2 becomes 0.
     */
    public static float clamp(float value) {
        return Math.max(0.0f, Math.min(value, 1.0f));
    }

    /**
     * Walks up from view to ancestor, removing each scroll, applying each view's matrix and adding
     * its left and top, so the point ends up in the ancestor's coordinates. It returns the product
     * of scaleX along the path.
     */
    public static float mapPointToAncestor(View view, View ancestor, int[] point, boolean includeOwnScroll) {
        tmpPoints[0] = point[0];
        tmpPoints[1] = point[1];
        float scale = 1.0f;
        View current = view;
        while (current != ancestor && current != null) {
            // The starting view's own scroll is subtracted only when includeOwnScroll is true.
            if (current != view || includeOwnScroll) {
                tmpPoints[0] = tmpPoints[0] - ((float) current.getScrollX());
                tmpPoints[1] = tmpPoints[1] - ((float) current.getScrollY());
            }
            current.getMatrix().mapPoints(tmpPoints);
            tmpPoints[0] = tmpPoints[0] + ((float) current.getLeft());
            tmpPoints[1] = tmpPoints[1] + ((float) current.getTop());
            scale *= current.getScaleX();
            // The walk stops at a non-View parent, so an ancestor that is not on the path yields
            // coordinates in the root view's space.
            current = (current.getParent() == null || !(current.getParent() instanceof View)) ? null : (View) current.getParent();
        }
        // Rounded rather than truncated, so 10.5 becomes 11.
        point[0] = Math.round(tmpPoints[0]);
        point[1] = Math.round(tmpPoints[1]);
        return scale;
    }

    public static int blendColor(float fraction, int fromColor, int toColor) {
        int fromAlpha = (fromColor >> 24) & 255;
        int fromRed = (fromColor >> 16) & 255;
        int fromGreen = (fromColor >> 8) & 255;
        int fromBlue = fromColor & 255;
        // Interpolates each ARGB channel separately and truncates toward zero: fraction 0.5 from
        // 0xFF000000 to 0xFFFFFFFF gives (255 - 0) * 0.5 = 127 per color channel, so the result is
        // 0xFF7F7F7F.
        return ((fromAlpha + ((int) (((float) (((toColor >> 24) & 255) - fromAlpha)) * fraction))) << 24) | ((fromRed + ((int) (((float) (((toColor >> 16) & 255) - fromRed)) * fraction))) << 16) | ((fromGreen + ((int) (((float) (((toColor >> 8) & 255) - fromGreen)) * fraction))) << 8) | (fromBlue + ((int) (fraction * ((float) ((toColor & 255) - fromBlue)))));
    }

    public static int dipToPx(float dip, DisplayMetrics displayMetrics) {
        // Rounds to the nearest pixel; 1.5 dp at density 3 gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics));
    }

    public static int dipToPx(Context context, double d) {
        // Adds 0.5 and truncates, which rounds positive values; 10 dp at density 2.75 gives 27.5 +
        // 0.5, truncated to 28.
        return (int) ((d * ((double) context.getResources().getDisplayMetrics().density)) + 0.5d);
    }

    public static String trimText(CharSequence charSequence) {
        if (charSequence == null) {
            return null;
        }
        // Null input gives null output; "  abc  " gives "abc".
        return TRIM_PATTERN.matcher(charSequence).replaceAll("$1");
    }

    /**
     * A copy of the apps in drawer order.
     */
    public static List<AppInfo> sortApps(List<AppInfo> list) {
        List<AppInfo> sorted = new ArrayList<>(list);
        // The comparator is built from AppContextHolder.context; the caller's list itself is not
        // reordered.
        Collections.sort(sorted, new AllAppsHelper(AppContextHolder.context));
        return sorted;
    }

    public static List<AppInfo> filterRootItems(List<AppInfo> list) {
        ArrayList arrayList = new ArrayList();
        for (AppInfo appInfo : new ArrayList<>(list)) {
            // Keeps only entries with level 0, in their original order, while iterating over a
            // copy of the input.
            if (appInfo.level == 0) {
                arrayList.add(appInfo);
            }
        }
        return arrayList;
    }

    /**
     * Inverse of mapPointToAncestor: it builds the matrix from view to ancestor, then applies its
     * inverse so that a point in ancestor coordinates lands in view coordinates.
     */
    public static void mapPointFromAncestor(View view, View ancestor, int[] point) {
        tmpMatrix.reset();
        View current = view;
        // ancestor must be on the parent chain; otherwise the walk reaches a null or non-View
        // parent and throws.
        while (current != ancestor) {
            // Post-operations add each parent's steps after the child's, which matches the
            // bottom-up order of the walk.
            tmpMatrix.postTranslate(-current.getScrollX(), -current.getScrollY());
            tmpMatrix.postConcat(current.getMatrix());
            tmpMatrix.postTranslate(current.getLeft(), current.getTop());
            current = (View) current.getParent();
        }
        // The ancestor's own scroll is included, but not its matrix or its position.
        tmpMatrix.postTranslate(-current.getScrollX(), -current.getScrollY());
        tmpMatrix.invert(tmpInverseMatrix);
        tmpPoints[0] = point[0];
        tmpPoints[1] = point[1];
        tmpInverseMatrix.mapPoints(tmpPoints);
        point[0] = Math.round(tmpPoints[0]);
        point[1] = Math.round(tmpPoints[1]);
    }

    public static void setLetterFastScrollBar(Boolean enabled) {
        // Stored under a fixed key in the default preferences; isLetterFastScrollBar reads it back
        // and defaults to false.
        DefaultPrefManager.sInstance.putBoolean("use_letter_fast_scroll_bar", enabled);
    }

    public static boolean isLetterFastScrollBar() {
        return DefaultPrefManager.sInstance.getBoolean("use_letter_fast_scroll_bar", false);
    }

    public static boolean isPowerSaveMode(Context context) {
        return ((PowerManager) context.getSystemService("power")).isPowerSaveMode();
    }

    public static boolean isSameComponentList(List<ComponentKey> list, List<ComponentKey> list2) {
        // Two nulls count as equal, while one null against a list does not.
        if (list == null && list2 == null) {
            return true;
        }
        if (list == null || list2 == null) {
            return false;
        }
        if (list.size() != list2.size()) {
            return false;
        }
        // Order is ignored, so [a, b] matches [b, a].
        for (int i = 0; i < list.size(); i++) {
            if (!list.contains(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static int[] getCenterOffset(View view, View other) {
        // Both locations are in window coordinates, so the two views may sit under different
        // parents.
        view.getLocationInWindow(tmpLocation1);
        other.getLocationInWindow(tmpLocation2);
        int[] viewCenter = tmpLocation1;
        // The center is the window location plus half the measured size times the scale; a view
        // 100 px wide at scale 0.5 and x 40 has center x 65.
        viewCenter[0] = (int) (((float) viewCenter[0]) + ((((float) view.getMeasuredWidth()) * view.getScaleX()) / 2.0f));
        viewCenter[1] = (int) (((float) viewCenter[1]) + ((((float) view.getMeasuredHeight()) * view.getScaleY()) / 2.0f));
        int[] otherCenter = tmpLocation2;
        otherCenter[0] = (int) (((float) otherCenter[0]) + ((((float) other.getMeasuredWidth()) * other.getScaleX()) / 2.0f));
        otherCenter[1] = (int) (((float) otherCenter[1]) + ((((float) other.getMeasuredHeight()) * other.getScaleY()) / 2.0f));
        // Returns the offset from this view's center to the other view's center in a new array,
        // even though the scratch arrays are shared.
        return new int[]{tmpLocation2[0] - tmpLocation1[0], tmpLocation2[1] - tmpLocation1[1]};
    }
}
