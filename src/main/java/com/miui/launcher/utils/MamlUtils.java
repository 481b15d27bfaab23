/*
 * Wraps the MAML rendering library in static helpers that take plain Object, View or Drawable
 * arguments, so callers can hold MAML objects without declaring MAML types themselves. Most
 * helpers first test a MiuiSystemClassUtil flag together with an instanceof check. When either
 * test fails they do nothing or return null or false, so the same code can run where the library
 * classes are missing. A root comes from createScreenElementRoot on the ScreenContext that
 * createScreenContext returns, and is then passed to load, the view factories, onCommand and
 * updateVariable. snapshootLockscreen builds its own short-lived root to draw a lockscreen into a
 * caller's bitmap.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.launcher.views.MamlButtonActionListener;
import com.miui.launcher.views.MamlOnExternCommandListener;

import java.io.File;

import miui.maml.AnimatingDrawable;
import miui.maml.FancyDrawable;
import miui.maml.MamlConfigSettings;
import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ResourceLoader;
import miui.maml.ScreenContext;
import miui.maml.ScreenElementRoot;
import miui.maml.data.Variables;
import miui.maml.elements.AdvancedSlider;
import miui.maml.elements.ButtonScreenElement;
import miui.maml.elements.ScreenElement;
import miui.maml.elements.ScreenElementFactory;
import miui.maml.util.AppIconsHelper;
import miui.maml.util.Utils;
import miui.maml.util.ZipResourceLoader;

import org.w3c.dom.Element;

public class MamlUtils {
    /**
     * Color-mode values for the colorType argument of snapshootLockscreen. Only
     * BITMAP_COLOR_MODE_LIGHT (2) changes what it stores, setting applied_light_wallpaper to 1.0;
     * dark (0) and medium (1) both give 0.0.
     */
    public static final int BITMAP_COLOR_MODE_DARK = 0;
    public static final int BITMAP_COLOR_MODE_LIGHT = 2;
    public static final int BITMAP_COLOR_MODE_MEDIUM = 1;
    /**
     * Directory of the default gadgets. snapshootLockscreen spells out clock_classical.mrc inside
     * this same directory as a literal string, so changing this constant alone does not move that
     * fallback.
     */
    public static final String DEFAULT_SYSTEM_THEME_MTZ_PACKAGE_PATH = "/system/media/theme/default/gadgets";
    /**
     * Theme archive that snapshootLockscreen checks first. When the file exists it is opened as a
     * zip with the advance/ prefix.
     */
    public static final String LOCK_SCREEN_SRC_PATH = "/data/system/theme/lockscreen";
    private static final String TAG = "MamlUtils";

    /**
     * Finds buttonName in the root and installs an adapter that forwards all four button callbacks
     * to listener, returning its results unchanged. Returns false when MAML is absent, the root
     * has another type, or no button is found. A lookup that throws, including a
     * ClassCastException when the element is not a button, is caught and leaves button null, so it
     * takes that same false path.
     */
    public static boolean addListenerOnElement(final Object screenElementRoot, String buttonName, final MamlButtonActionListener listener) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ButtonScreenElement button = null;
            try {
                button = (ButtonScreenElement) ((ScreenElementRoot) screenElementRoot).findElement(buttonName);
            } catch (Exception e) {
            }
            if (button == null) {
                Log.w("Launcher.MamlUtils", "No clock button in this clock.");
                return false;
            }
            // The adapter holds a reference to listener. clearListenerOnElement is the counterpart
            // that sets the button's listener back to null.
            button.setListener(new ButtonScreenElement.ButtonActionListener() {
                public final boolean onButtonDoubleClick(String name) {
                    return listener.onButtonDoubleClick(name);
                }

                public final boolean onButtonDown(String name) {
                    return listener.onButtonDown(name);
                }

                public final boolean onButtonLongClick(String name) {
                    return listener.onButtonLongClick(name);
                }

                public final boolean onButtonUp(String name) {
                    return listener.onButtonUp(name);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Replaces an AnimatingDrawable shown in view with the FancyDrawable it returns. A null view,
     * any other drawable type, or a null FancyDrawable leaves the view untouched.
     */
    public static void changeToFancyDrawable(ImageView view, Drawable d) {
        if (view != null && MiuiSystemClassUtil.sClassAnimatingDrawableExist && (d instanceof AnimatingDrawable)) {
            d = ((AnimatingDrawable) d).getFancyDrawable();
            if (d != null) {
                view.setImageDrawable(d);
            }
        }
    }

    public static void clearDrawable(Drawable d) {
        if (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (d instanceof AnimatingDrawable)) {
            ((AnimatingDrawable) d).clear();
        }
    }

    /**
     * Counterpart to addListenerOnElement: it finds the button the same way and sets its listener
     * to null. A missing or non-button element only logs a warning.
     */
    public static void clearListenerOnElement(Object screenElementRoot, String buttonName) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ButtonScreenElement button = null;
            try {
                button = (ButtonScreenElement) ((ScreenElementRoot) screenElementRoot).findElement(buttonName);
            } catch (Exception e) {
            }
            if (button == null) {
                Log.w("Launcher.MamlUtils", "No clock button in this clock.");
                return;
            }
            button.setListener(null);
        }
    }

    public static void clearMamlCache() {
        AppIconsHelper.clearCache();
    }

    public static void clearOnHoverChangeListener(Object screenElementRoot) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRoot).setOnHoverChangeListener(null);
        }
    }

    public static void clearUpView(View view) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).cleanUp();
        }
    }

    /**
     * Differs from the one-argument overload only in passing clearLastFrame through to
     * MiAdvancedView.cleanUp.
     */
    public static void clearUpView(View view, boolean clearLastFrame) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).cleanUp(clearLastFrame);
        }
    }

    public static boolean containsConfig(String name) {
        // The && short-circuits, so MamlConfigSettings is referenced only when the flag reports it
        // present; otherwise the result is false.
        return MiuiSystemClassUtil.sClassMamlConfigSettingsExist && MamlConfigSettings.containsConfig(name);
    }

    /**
     * Gives the same view as createMiAdvancedView(context, root), but checks the root type and the
     * view class before RenderThread.globalThread(true) is called. An unusable root therefore
     * never touches the shared render thread.
     */
    public static View createAwesomeGadgetView(Context context, Object screenElementRoot) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot) && MiuiSystemClassUtil.sClassMiAdvancedViewExist && MiuiSystemClassUtil.sClassRenderThreadExist) {
            return new MiAdvancedView(context, (ScreenElementRoot) screenElementRoot, RenderThread.globalThread(true));
        }
        return null;
    }

    /**
     * Uses globalThread() with no argument and starts it here if isStarted reports false. An
     * IllegalThreadStateException from start is ignored, and the view is still created on rt.
     */
    public static View createGlobalAdvancedView(Context context, Object screenElementRoot) {
        if (MiuiSystemClassUtil.sClassRenderThreadExist) {
            RenderThread rt = RenderThread.globalThread();
            if (!rt.isStarted()) {
                try {
                    rt.start();
                } catch (IllegalThreadStateException e) {
                }
            }
            return createMiAdvancedView(context, screenElementRoot, rt);
        }
        return null;
    }

    /**
     * Requests RenderThread.globalThread(true) before the three-argument overload checks the root
     * and view class. This method can therefore return null after the global thread has already
     * been requested.
     */
    public static View createMiAdvancedView(Context context, Object screenElementRoot) {
        if (MiuiSystemClassUtil.sClassRenderThreadExist) {
            return createMiAdvancedView(context, screenElementRoot, RenderThread.globalThread(true));
        }
        return null;
    }

    /**
     * The shared factory behind the other view helpers. It returns null unless both the root type
     * and the MiAdvancedView class check pass.
     */
    public static View createMiAdvancedView(Context context, Object screenElementRoot, RenderThread rt) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot) && MiuiSystemClassUtil.sClassMiAdvancedViewExist) {
            return new MiAdvancedView(context, (ScreenElementRoot) screenElementRoot, rt);
        }
        return null;
    }

    /**
     * The loader's locale is read from the context's current configuration. Unlike most helpers
     * here, neither overload tests a class flag, so ScreenContext and ZipResourceLoader must be
     * loadable wherever these are called.
     */
    public static Object createScreenContext(Context context, String zipFilePath) {
        return new ScreenContext(context, new ZipResourceLoader(zipFilePath).setLocal(context.getResources().getConfiguration().locale));
    }

    /**
     * Same as the two-argument overload, but also passes prefixPath to ZipResourceLoader, as
     * snapshootLockscreen does with advance/.
     */
    public static Object createScreenContext(Context context, String zipFilePath, String prefixPath) {
        return new ScreenContext(context, new ZipResourceLoader(zipFilePath, prefixPath).setLocal(context.getResources().getConfiguration().locale));
    }

    /**
     * Requires both the ScreenContext and ScreenElementRoot flags. The new root is then handed to
     * load, as snapshootLockscreen does with its own root.
     */
    public static Object createScreenElementRoot(Object screenContext) {
        if (MiuiSystemClassUtil.sClassScreenContextExist && (screenContext instanceof ScreenContext) && MiuiSystemClassUtil.sClassScreenElementRootExist) {
            return new ScreenElementRoot((ScreenContext) screenContext);
        }
        return null;
    }

    public static Drawable getIconDrawable(Context context, String packageName, String componentName, long versionCode) {
        if (MiuiSystemClassUtil.sClassAppIconsHelperExist) {
            return AppIconsHelper.getIconDrawable(context, packageName, componentName, versionCode);
        }
        return null;
    }

    /**
     * Same as the overload above, but also passes user on to AppIconsHelper. Both return null when
     * AppIconsHelper is absent.
     */
    public static Drawable getIconDrawable(Context context, String packageName, String componentName, long versionCode, UserHandle user) {
        if (MiuiSystemClassUtil.sClassAppIconsHelperExist) {
            return AppIconsHelper.getIconDrawable(context, packageName, componentName, versionCode, user);
        }
        return null;
    }

    /**
     * Reads the manifest element straight from the context's mResourceManager field.
     */
    public static Element getManifestRoot(Object screenContext) {
        if (MiuiSystemClassUtil.sClassScreenContextExist && (screenContext instanceof ScreenContext)) {
            return ((ScreenContext) screenContext).mResourceManager.getManifestRoot();
        }
        return null;
    }

    /**
     * Also catches NoSuchMethodError, so a FancyDrawable class that lacks getQuietDrawable yields
     * null instead of an error at run time.
     */
    public static Drawable getQuietDrawable(Object drawable) {
        try {
            if (MiuiSystemClassUtil.sClassFancyDrawableExist && (drawable instanceof FancyDrawable)) {
                return ((FancyDrawable) drawable).getQuietDrawable();
            }
        } catch (NoSuchMethodError e) {
        }
        return null;
    }

    /**
     * Accepts either a root or a FancyDrawable. For the drawable, the attribute is read from its
     * root, so both routes query a ScreenElementRoot.
     */
    public static String getRawAttr(Object object, String attr) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (object instanceof ScreenElementRoot)) {
            return ((ScreenElementRoot) object).getRawAttr(attr);
        }
        if (MiuiSystemClassUtil.sClassFancyDrawableExist && (object instanceof FancyDrawable)) {
            return ((FancyDrawable) object).getRoot().getRawAttr(attr);
        }
        return null;
    }

    /**
     * FancyDrawable is tested before AnimatingDrawable. Any other value, including null, gives
     * null.
     */
    public static Drawable getStartDrawable(Drawable drawable) {
        if (MiuiSystemClassUtil.sClassFancyDrawableExist && (drawable instanceof FancyDrawable)) {
            return ((FancyDrawable) drawable).getStartDrawable();
        }
        if (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (drawable instanceof AnimatingDrawable)) {
            return ((AnimatingDrawable) drawable).getStartDrawable();
        }
        return null;
    }

    public static void initView(View view) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).init();
        }
    }

    public static boolean isFancyDrawable(Drawable drawable) {
        return MiuiSystemClassUtil.sClassFancyDrawableExist && (drawable instanceof FancyDrawable);
    }

    /**
     * True for either MAML drawable type, whereas isFancyDrawable is true only for FancyDrawable.
     */
    public static boolean isMamlDrawable(Drawable drawable) {
        return (MiuiSystemClassUtil.sClassFancyDrawableExist && (drawable instanceof FancyDrawable)) || (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (drawable instanceof AnimatingDrawable));
    }

    /**
     * Returns the root's own load result. snapshootLockscreen treats false as failure and stops.
     */
    public static boolean load(Object screenElementRoot) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            return ((ScreenElementRoot) screenElementRoot).load();
        }
        return false;
    }

    public static void loadConfig(Object screenElementRoot) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRoot).loadConfig();
        }
    }

    /**
     * The same actionTag reaches a FancyDrawable through its root's onCommand and an
     * AnimatingDrawable through sendCommand. Other drawables are ignored.
     */
    public static void notifyBackHome(Drawable drawable, String actionTag) {
        if (MiuiSystemClassUtil.sClassFancyDrawableExist && (drawable instanceof FancyDrawable)) {
            ((FancyDrawable) drawable).getRoot().onCommand(actionTag);
        } else if (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (drawable instanceof AnimatingDrawable)) {
            ((AnimatingDrawable) drawable).sendCommand(actionTag);
        }
    }

    /**
     * Unlike notifyBackHome, this accepts a root directly and does not handle AnimatingDrawable.
     */
    public static void onCommand(Object object, String action) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (object instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) object).onCommand(action);
        } else if (MiuiSystemClassUtil.sClassFancyDrawableExist && (object instanceof FancyDrawable)) {
            ((FancyDrawable) object).getRoot().onCommand(action);
        }
    }

    public static void onPause(Object advancedViewOrFancyDrawable) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (advancedViewOrFancyDrawable instanceof MiAdvancedView)) {
            MiAdvancedView ma = (MiAdvancedView) advancedViewOrFancyDrawable;
            // Invalidating before onPause queues a redraw of the view ahead of the pause call.
            ma.invalidate();
            ma.onPause();
        } else if (MiuiSystemClassUtil.sClassFancyDrawableExist && (advancedViewOrFancyDrawable instanceof FancyDrawable)) {
            ((FancyDrawable) advancedViewOrFancyDrawable).onPause();
        }
    }

    public static void onResume(Object advancedViewOrFancyDrawable) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (advancedViewOrFancyDrawable instanceof MiAdvancedView)) {
            ((MiAdvancedView) advancedViewOrFancyDrawable).onResume();
        } else if (MiuiSystemClassUtil.sClassFancyDrawableExist && (advancedViewOrFancyDrawable instanceof FancyDrawable)) {
            ((FancyDrawable) advancedViewOrFancyDrawable).onResume();
        }
    }

    /**
     * Writes into the root's context variables, but unlike updateVariable it does not call
     * requestUpdate afterwards.
     */
    public static void putVariableString(Object screenElementRoot, String name, String value) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            Utils.putVariableString(name, ((ScreenElementRoot) screenElementRoot).getContext().mVariables, value);
        }
    }

    public static void requestUpdate(Object screenElementRoot) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRoot).requestUpdate();
        }
    }

    public static void setConfig(Object screenElementRoot, String name) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRoot).setConfig(name);
        }
    }

    /**
     * Despite the parameter name, only a ScreenElementRoot is acted on; passing a View does
     * nothing.
     */
    public static void setDefaultFramerate(Object view, float fps) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (view instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) view).setDefaultFramerate(fps);
        }
    }

    public static void setFocusable(View view, boolean focusable) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).setFocusable(focusable);
        }
    }

    public static void setGlobalThreadPause(boolean pause) {
        // Same effect as setRenderThreadPause, but without the RenderThread flag check.
        RenderThread.globalThread().setPaused(pause);
    }

    public static void setOnExternCommandListener(Object screenElementRoot, MamlOnExternCommandListener l) {
        // A null listener is ignored rather than clearing the one already set. The root receives
        // l.getListenerDelegate(), not l itself.
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot) && l != null) {
            ((ScreenElementRoot) screenElementRoot).setOnExternCommandListener(l.getListenerDelegate());
        }
    }

    public static void setRenderThreadPause(boolean pause) {
        if (MiuiSystemClassUtil.sClassRenderThreadExist) {
            RenderThread.globalThread().setPaused(pause);
        }
    }

    public static void setScaleByDensity(Object screenElementRoot, boolean scale) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRoot).setScaleByDensity(scale);
        }
    }

    /**
     * Renders one frame of the lockscreen theme into the caller's bitmap and returns that same
     * bitmap, falling back to the default classical clock gadget when no theme file exists.
     * Returns null when MAML classes are missing, when neither source file exists, when the root
     * fails to load, or when bitmap is null.
     */
    public static Bitmap snapshootLockscreen(Context context, int colorType, Bitmap bitmap, boolean drawActiveView, int canvasOffsetX, int canvasOffsetY) {
        if (!MiuiSystemClassUtil.sClassResourceLoaderExist || !MiuiSystemClassUtil.sClassZipResourceLoaderExist) {
            return null;
        }
        ResourceLoader rl;
        // A custom lockscreen theme is drawn without offset; the default clock gadget uses the given offsets.
        if (new File(LOCK_SCREEN_SRC_PATH).exists()) {
            rl = new ZipResourceLoader(LOCK_SCREEN_SRC_PATH, "advance/");
            canvasOffsetX = 0;
            canvasOffsetY = 0;
        } else if (new File("/system/media/theme/default/gadgets/clock_classical.mrc").exists()) {
            rl = new ZipResourceLoader("/system/media/theme/default/gadgets/clock_classical.mrc");
        } else {
            return null;
        }
        rl.setLocal(context.getResources().getConfiguration().locale);
        if (!MiuiSystemClassUtil.sClassScreenContextExist || !MiuiSystemClassUtil.sClassScreenElementRootExist) {
            return null;
        }
        // LockscreenElementFactory turns Unlocker elements into AdvancedSlider while the root
        // loads.
        ScreenContext sc = new ScreenContext(context, rl, new LockscreenElementFactory());
        ScreenElementRoot root = new ScreenElementRoot(sc);
        if (!root.load()) {
            return null;
        }
        root.init();
        Variables variables = sc.mVariables;
        String variableName = "applied_light_wallpaper";
        // colorType 2 (BITMAP_COLOR_MODE_LIGHT) stores 1.0 and any other value stores 0.0. The
        // value is written after init and before tick, so the frame rendered below sees it.
        double d = colorType == 2 ? 1.0d : 0.0d;
        Utils.putVariableNumber(variableName, variables, d);
        // This null check comes after load and init, so a null bitmap still loads the theme, and
        // the root is then torn down with finish.
        if (bitmap == null) {
            root.finish();
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // Example: offsets 40 and 120 shift every drawn element 40 px right and 120 px down. When
        // the theme file was used, both are already 0 here.
        canvas.translate((float) canvasOffsetX, (float) canvasOffsetY);
        // One tick at the current elapsed time updates the elements before the single render;
        // finish then ends this root, which is not reused.
        root.tick(SystemClock.elapsedRealtime());
        root.render(canvas);
        root.finish();
        variables = sc.mVariables;
        // After finish, the same variable is written again from drawActiveView: true gives 1.0 and
        // false gives 0.0.
        d = drawActiveView ? 1.0d : 0.0d;
        Utils.putVariableNumber(variableName, variables, d);
        return bitmap;
    }

    /**
     * The two arguments are checked separately. The variable is written when screenContext
     * qualifies, and an update is requested when screenElementRoot qualifies, so either step can
     * happen without the other.
     */
    public static void updateVariable(Object screenElementRoot, Object screenContext, String name, double value) {
        if (MiuiSystemClassUtil.sClassScreenContextExist && (screenContext instanceof ScreenContext)) {
            Utils.putVariableNumber(name, ((ScreenContext) screenContext).mVariables, value);
        }
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRoot instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRoot).requestUpdate();
        }
    }

    /**
     * Element factory used only by snapshootLockscreen. An Unlocker tag, in any letter case,
     * becomes an AdvancedSlider when that class exists; every other tag, and Unlocker without
     * AdvancedSlider, goes to the default factory.
     */
    static class LockscreenElementFactory extends ScreenElementFactory {
        LockscreenElementFactory() {
        }

        @Override
        public ScreenElement createInstance(Element ele, ScreenElementRoot root) {
            if (ele.getTagName().equalsIgnoreCase("Unlocker") && MiuiSystemClassUtil.sClassAdvancedSliderExist) {
                return new AdvancedSlider(ele, root);
            } else {
                return super.createInstance(ele, root);
            }
        }
    }
}
