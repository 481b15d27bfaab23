/*
 * Probes which optional MAML and system classes can be found, once when the class is initialized,
 * and exposes each answer as a public constant flag. MamlUtils tests these flags before touching
 * MAML types, so it can skip code that refers to a class that is not there. The static block logs
 * twelve of the fifteen flags at debug level.
 */
package com.miui.launcher.utils;

import android.util.Log;

public class MiuiSystemClassUtil {
    /**
     * Each flag is true exactly when ReflectUtils.getClass returns non-null for that fully
     * qualified name. Being static final, a flag never changes after class initialization.
     */
    public static final boolean sClassAdvancedSliderExist = (ReflectUtils.getClass("miui.maml.elements.AdvancedSlider") != null);
    public static final boolean sClassAnimatingDrawableExist = (ReflectUtils.getClass("miui.maml.AnimatingDrawable") != null);
    public static final boolean sClassAppIconsHelperExist = (ReflectUtils.getClass("miui.maml.util.AppIconsHelper") != null);
    public static final boolean sClassFancyDrawableExist = (ReflectUtils.getClass("miui.maml.FancyDrawable") != null);
    public static final boolean sClassIMiuiAppTransitionAnimationHelperExist = (ReflectUtils.getClass("com.miui.internal.transition.IMiuiAppTransitionAnimationHelper") != null);
    public static final boolean sClassIconCustomizerExist = (ReflectUtils.getClass("miui.content.res.IconCustomizer") != null);
    public static final boolean sClassMamlConfigSettingsExist = (ReflectUtils.getClass("miui.maml.MamlConfigSettings") != null);
    public static final boolean sClassMiAdvancedViewExist = (ReflectUtils.getClass("miui.maml.MiAdvancedView") != null);
    public static final boolean sClassMiuiAppTransitionAnimationSpecExist = (ReflectUtils.getClass("com.miui.internal.transition.MiuiAppTransitionAnimationSpec") != null);
    public static final boolean sClassRenderThreadExist = (ReflectUtils.getClass("miui.maml.RenderThread") != null);
    public static final boolean sClassResourceLoaderExist = (ReflectUtils.getClass("miui.maml.ResourceLoader") != null);
    public static final boolean sClassScreenContextExist = (ReflectUtils.getClass("miui.maml.ScreenContext") != null);
    public static final boolean sClassScreenElementRootExist = (ReflectUtils.getClass("miui.maml.ScreenElementRoot") != null);
    public static final boolean sClassZipResourceLoaderExist = (ReflectUtils.getClass("miui.maml.util.ZipResourceLoader") != null);
    public static final boolean sClassThemeManagerHelperExist = (ReflectUtils.getClass("miui.theme.ThemeManagerHelper") != null);
    /**
     * TAG is declared after the flags, but static initializers run in text order. It is therefore
     * set before the static block below uses it.
     */
    private static final String TAG = MiuiSystemClassUtil.class.getSimpleName();

    static {
        // Runs after every flag above has been assigned, so the logged values are the final ones.
        Log.d(TAG, "sClassAnimatingDrawableExist = " + sClassAnimatingDrawableExist + ", sClassMamlConfigSettingsExist = " + sClassMamlConfigSettingsExist + ", sClassMiAdvancedViewExist = " + sClassMiAdvancedViewExist + ", sClassIconCustomizerExist = " + sClassIconCustomizerExist + ", sClassAppIconsHelperExist = " + sClassAppIconsHelperExist + ", sClassFancyDrawableExist = " + sClassFancyDrawableExist + ", sClassScreenElementRootExist = " + sClassScreenElementRootExist + ", sClassScreenContextExist = " + sClassScreenContextExist + ", sClassResourceLoaderExist = " + sClassResourceLoaderExist + ", sClassZipResourceLoaderExist = " + sClassZipResourceLoaderExist + ", sClassAdvancedSliderExist = " + sClassAdvancedSliderExist + ", sClassRenderThreadExist = " + sClassRenderThreadExist);
    }
}
