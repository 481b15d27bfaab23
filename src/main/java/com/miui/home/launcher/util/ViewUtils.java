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
    private static final Pattern TRIM_PATTERN = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*?)[\\s|\\p{javaSpaceChar}]*$");
    public static final boolean isSdkAtLeast25 = Build.VERSION.SDK_INT >= 25;
    public static final boolean isSdkAtLeast24 = Build.VERSION.SDK_INT >= 24;
    public static final boolean isSdkAtLeast23 = Build.VERSION.SDK_INT >= 23;
    public static final boolean isSdkAtLeast22 = Build.VERSION.SDK_INT >= 22;
    /**
     * From API 24 invalidateOutline also redraws the view's shadow, so no extra invalidate is due.
     */
    public static final boolean outlineInvalidatesView = isSdkAtLeast24;
    private static final float[] tmpPoints = new float[2];
    private static final Matrix tmpMatrix = new Matrix();
    private static final Matrix tmpInverseMatrix = new Matrix();
    private static final int[] tmpLocation1 = new int[2];
    private static final int[] tmpLocation2 = new int[2];

    public static float clamp(float f) {
        return Math.max(0.0f, Math.min(f, 1.0f));
    }

    public static float mapPointToAncestor(View view, View view2, int[] iArr, boolean z) {
        tmpPoints[0] = iArr[0];
        tmpPoints[1] = iArr[1];
        float f = 1.0f;
        View view3 = view;
        while (view3 != view2 && view3 != null) {
            if (view3 != view || z) {
                tmpPoints[0] = tmpPoints[0] - ((float) view3.getScrollX());
                tmpPoints[1] = tmpPoints[1] - ((float) view3.getScrollY());
            }
            view3.getMatrix().mapPoints(tmpPoints);
            tmpPoints[0] = tmpPoints[0] + ((float) view3.getLeft());
            tmpPoints[1] = tmpPoints[1] + ((float) view3.getTop());
            f *= view3.getScaleX();
            view3 = (view3.getParent() == null || !(view3.getParent() instanceof View)) ? null : (View) view3.getParent();
        }
        iArr[0] = Math.round(tmpPoints[0]);
        iArr[1] = Math.round(tmpPoints[1]);
        return f;
    }

    public static int blendColor(float f, int i, int i2) {
        int i3 = (i >> 24) & 255;
        int i4 = (i >> 16) & 255;
        int i5 = (i >> 8) & 255;
        int i6 = i & 255;
        return ((i3 + ((int) (((float) (((i2 >> 24) & 255) - i3)) * f))) << 24) | ((i4 + ((int) (((float) (((i2 >> 16) & 255) - i4)) * f))) << 16) | ((i5 + ((int) (((float) (((i2 >> 8) & 255) - i5)) * f))) << 8) | (i6 + ((int) (f * ((float) ((i2 & 255) - i6)))));
    }

    public static int dipToPx(float f, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(1, f, displayMetrics));
    }

    public static int dipToPx(Context context, double d) {
        return (int) ((d * ((double) context.getResources().getDisplayMetrics().density)) + 0.5d);
    }

    public static String trimText(CharSequence charSequence) {
        if (charSequence == null) {
            return null;
        }
        return TRIM_PATTERN.matcher(charSequence).replaceAll("$1");
    }

    /**
     * A copy of the apps in drawer order.
     */
    public static List<AppInfo> sortApps(List<AppInfo> list) {
        List<AppInfo> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new AllAppsHelper(AppContextHolder.context));
        return sorted;
    }

    public static List<AppInfo> filterRootItems(List<AppInfo> list) {
        ArrayList arrayList = new ArrayList();
        for (AppInfo appInfo : new ArrayList<>(list)) {
            if (appInfo.level == 0) {
                arrayList.add(appInfo);
            }
        }
        return arrayList;
    }

    public static void mapPointFromAncestor(View view, View view2, int[] iArr) {
        tmpMatrix.reset();
        View view3 = view;
        while (view3 != view2) {
            tmpMatrix.postTranslate(-view3.getScrollX(), -view3.getScrollY());
            tmpMatrix.postConcat(view3.getMatrix());
            tmpMatrix.postTranslate(view3.getLeft(), view3.getTop());
            view3 = (View) view3.getParent();
        }
        tmpMatrix.postTranslate(-view3.getScrollX(), -view3.getScrollY());
        tmpMatrix.invert(tmpInverseMatrix);
        tmpPoints[0] = iArr[0];
        tmpPoints[1] = iArr[1];
        tmpInverseMatrix.mapPoints(tmpPoints);
        iArr[0] = Math.round(tmpPoints[0]);
        iArr[1] = Math.round(tmpPoints[1]);
    }

    public static void setLetterFastScrollBar(Boolean bool) {
        DefaultPrefManager.sInstance.putBoolean("use_letter_fast_scroll_bar", bool);
    }

    public static boolean isLetterFastScrollBar() {
        return DefaultPrefManager.sInstance.getBoolean("use_letter_fast_scroll_bar", false);
    }

    public static boolean isPowerSaveMode(Context context) {
        return ((PowerManager) context.getSystemService("power")).isPowerSaveMode();
    }

    public static boolean isSameComponentList(List<ComponentKey> list, List<ComponentKey> list2) {
        if (list == null && list2 == null) {
            return true;
        }
        if (list == null || list2 == null) {
            return false;
        }
        if (list.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.contains(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static int[] getCenterOffset(View view, View view2) {
        view.getLocationInWindow(tmpLocation1);
        view2.getLocationInWindow(tmpLocation2);
        int[] iArr = tmpLocation1;
        iArr[0] = (int) (((float) iArr[0]) + ((((float) view.getMeasuredWidth()) * view.getScaleX()) / 2.0f));
        iArr[1] = (int) (((float) iArr[1]) + ((((float) view.getMeasuredHeight()) * view.getScaleY()) / 2.0f));
        int[] iArr2 = tmpLocation2;
        iArr2[0] = (int) (((float) iArr2[0]) + ((((float) view2.getMeasuredWidth()) * view2.getScaleX()) / 2.0f));
        iArr2[1] = (int) (((float) iArr2[1]) + ((((float) view2.getMeasuredHeight()) * view2.getScaleY()) / 2.0f));
        return new int[]{tmpLocation2[0] - tmpLocation1[0], tmpLocation2[1] - tmpLocation1[1]};
    }
}
