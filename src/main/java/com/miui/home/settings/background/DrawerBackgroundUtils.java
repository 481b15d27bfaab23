/*
 * Static helpers for the drawer background. Modes are AppCompatDelegate night values (1 light, 2
 * dark, -1 follow system), and transparency is an index 0..4 into an alpha table. Each helper
 * reads the current choice from DefaultPrefManager on every call, so results follow the latest
 * saved setting. Together they map the mode and index onto night-mode settings, alpha-tinted
 * colors, preview images and search or color-item drawables. initDrawerUiMode migrates the older
 * single setting and applies the night mode, and the fragment uses the option lists, titles and
 * setters to build and save its choices.
 */
package com.miui.home.settings.background;

import android.support.v7.app.AppCompatDelegate;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;

public final class DrawerBackgroundUtils {
    /**
     * 1 is MODE_NIGHT_NO, 2 is MODE_NIGHT_YES and -1 is MODE_NIGHT_FOLLOW_SYSTEM; the list with -1
     * is offered only when system ui modes are supported.
     */
    private static int[] uiModes = new int[]{1, 2};
    private static int[] uiModesWithSystem = new int[]{1, 2, -1};
    /**
     * Alpha of the drawer color for each transparency index: index 0 is opaque, index 4 is fully
     * clear.
     */
    private static float[] transparencyAlphas = new float[]{1F, 0.75F, 0.5F, 0.25F, 0F};

    public static float getTransparencyAlpha(int transparencyType) {
        // Out-of-range indexes are clamped, so -3 gives 1.0 and 9 gives 0.0.
        if (transparencyType < 0) {
            transparencyType = 0;
        } else if (transparencyType >= transparencyAlphas.length) {
            transparencyType = transparencyAlphas.length - 1;
        }
        return transparencyAlphas[transparencyType];
    }

    // Replaces the color's alpha byte with the given alpha (0..1).
    public static int colorWithAlpha(int color, float alpha) {
        // Example: alpha 0.25 gives (int)63.75 = 63, shifted to 0x3F000000, and the low 24 bits of
        // color are kept. The shifted value passes through the float exactly because at most 8
        // high bits are set, and the low 24 bits are clear, so the addition acts like OR.
        alpha = Math.min(255, Math.max(0, (int)(255 * alpha))) << 24;
        return (color & 0x00FFFFFF) + (int)alpha;
    }

    /**
     * previewType is the pager position: 0 is the drawer page, 1 and any other value select the
     * two remaining images, which depend only on the mode. Any uiMode other than 1 takes the dark
     * branch. Example: light mode, drawer page, index 3 and no dark theme gives the trans_dark_1
     * image.
     */
    public static int getPreviewDrawableRes(int uiMode, int transparencyType, int previewType) {
        if (uiMode == 1) {
            if (previewType == 0) {
                if (transparencyType == 0) {
                    return R.drawable.uimode_preview_drawer;
                }
                if (!ThemeUtils.isDarkTheme() && transparencyType != 1) {
                    return transparencyType == 2 ? R.drawable.uimode_preview_drawer_trans_2 : R.drawable.uimode_preview_drawer_trans_dark_1;
                } else {
                    return R.drawable.uimode_preview_drawer_trans_1;
                }
            }
            return previewType == 1 ? R.drawable.uimode_preview_ms : R.drawable.uimode_preview_setting;
        } else {
            if (previewType == 0) {
                if (transparencyType == 0) {
                    return R.drawable.uimode_preview_drawer_dark;
                } else if (!ThemeUtils.isDarkTheme() || transparencyType == 1) {
                    return R.drawable.uimode_preview_drawer_trans_dark_1;
                } else {
                    return transparencyType == 2 ? R.drawable.uimode_preview_drawer_trans_dark_2 : R.drawable.uimode_preview_drawer_trans_1;
                }
            }
            return previewType == 1 ? R.drawable.uimode_preview_ms_dark : R.drawable.uimode_preview_setting_dark;
        }
    }

    // Migrates the old "drawer_background_mode" setting and applies the drawer night mode.
    public static void initDrawerUiMode() {
        // The old key held one combined value: 1 and 3 become light and dark, and 2 becomes light
        // with transparency index 4; other values set nothing. The key is removed afterwards so it
        // is not migrated again.
        if (DefaultPrefManager.sInstance.containKey("drawer_background_mode")) {
            switch (DefaultPrefManager.sInstance.getDrawerBackgroundMode()) {
                case 1:
                    DefaultPrefManager.sInstance.setDrawerUiMode(1);
                    SystemUtil.setSelectedAppCompatUiMode(1);
                    break;
                case 2:
                    DefaultPrefManager.sInstance.setDrawerUiMode(1);
                    SystemUtil.setSelectedAppCompatUiMode(1);
                    DefaultPrefManager.sInstance.setDrawerTransparencyType(4);
                    break;
                case 3:
                    DefaultPrefManager.sInstance.setDrawerUiMode(2);
                    SystemUtil.setSelectedAppCompatUiMode(2);
                    break;
            }
            DefaultPrefManager.sInstance.removeKey("drawer_background_mode");
        }
        // A stored mode is applied directly unless it is -1. With no stored mode, devices that
        // support system modes follow the system, and the others default to light (1).
        if (DefaultPrefManager.sInstance.containKey("drawer_ui_mode")) {
            if (DefaultPrefManager.sInstance.getDrawerUiMode() != -1) {
                AppCompatDelegate.setDefaultNightMode(DefaultPrefManager.sInstance.getDrawerUiMode());
            } else {
                setSystemNightMode();
            }
        } else if (LauncherUtils2.supportsSystemUiMode()) {
            setSystemNightMode();
        } else {
            AppCompatDelegate.setDefaultNightMode(1);
        }
    }

    public static int getTransparencyColor(int color) {
        // Example: stored index 2 gives alpha 0.5, so the top byte becomes 0x7F (255 × 0.5 =
        // 127.5, truncated).
        return colorWithAlpha(color, getTransparencyAlpha(DefaultPrefManager.sInstance.getDrawerTransparencyType()));
    }

    public static void setSystemNightMode() {
        // Only a reported 2 gives dark; any other reported value falls back to light, so -1 never
        // reaches AppCompatDelegate from here.
        if (SystemUtil.getSystemUiMode() == 2) {
            AppCompatDelegate.setDefaultNightMode(2);
        } else {
            AppCompatDelegate.setDefaultNightMode(1);
        }
    }

    public static boolean hasTransparency() {
        // True for every index except 0, the opaque level.
        return DefaultPrefManager.sInstance.getDrawerTransparencyType() != 0;
    }

    public static boolean isUiModeDifferentFromSystem(int uiMode) {
        int systemUiMode = SystemUtil.getSystemUiMode();
        // Only modes 1 and 2 can differ from the system; any other value, including -1, gives
        // false.
        return uiMode == 1 && systemUiMode != 1 || uiMode == 2 && systemUiMode != 2;
    }

    public static int resolveUiMode(int uiMode) {
        // -1 is replaced by the system's reported mode; other values pass through unchanged.
        if (uiMode == -1) {
            uiMode = SystemUtil.getSystemUiMode();
        }
        return uiMode;
    }

    public static boolean isTransparencyHighInLightLauncher() {
        int transparencyType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        // True only when the launcher mode and ThemeUtils.isDarkTheme agree (a light launcher with
        // a light theme, or a dark launcher with a dark theme) and the index is 3 or 4, that is,
        // alpha 0.25 or 0.
        if (SystemUtil.isLauncherInLightMode() && !ThemeUtils.isDarkTheme() || SystemUtil.isLauncherInDarkMode() && ThemeUtils.isDarkTheme()) {
            return transparencyType > 2;
        } else {
            return false;
        }
    }

    static void setNightMode(int uiMode) {
        AppCompatDelegate.setDefaultNightMode(uiMode);
    }

    /**
     * The drawer is see-through enough that the wallpaper shows and its colours follow the theme
     * instead of the drawer's own mode.
     */
    public static boolean isCustomBackground() {
        return isTransparencyHighInLightLauncher();
    }

    public static boolean isTransparencyHighInDarkLauncher() {
        int transparencyType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        // Ignores the launcher mode: true for index 3 or 4 whenever the theme is not dark.
        if (!ThemeUtils.isDarkTheme()) {
            return transparencyType > 2;
        } else {
            return false;
        }
    }

    static int getOptionCount() {
        // Must stay equal to getOptions().length, since the fragment uses it as the grid's column
        // count for those options.
        if (LauncherUtils2.supportsSystemUiMode()) {
            return uiModesWithSystem.length;
        } else {
            return uiModes.length;
        }
    }

    static void saveUiMode(int uiMode) {
        DefaultPrefManager.sInstance.setDrawerUiMode(uiMode);
        SystemUtil.setSelectedAppCompatUiMode(uiMode);
    }

    public static int getTitleRes(int uiMode) {
        if (uiMode == -1) {
            return R.string.system_text;
        } else {
            return uiMode == 2 ? R.string.drawer_background_dark : R.string.drawer_background_light;
        }
    }

    /**
     * Returns the shared static arrays, not copies, so callers must not change them.
     */
    static int[] getOptions() {
        if (LauncherUtils2.supportsSystemUiMode()) {
            return uiModesWithSystem;
        } else {
            return uiModes;
        }
    }

    static int getTransparencyCount() {
        return transparencyAlphas.length;
    }


    static int getColorItemRes(int uiMode) {
        if (uiMode == -1) {
            return R.drawable.drawer_color_item_system;
        } else {
            return uiMode == 2 ? R.drawable.drawer_color_item_dark : R.drawable.drawer_color_item_light;
        }
    }


    public static int getUiModeIndex() {
        // 1-based position of the stored mode: light 1, dark 2, system 3; any other value falls
        // back to 1.
        switch (DefaultPrefManager.sInstance.getDrawerUiMode()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case -1:
                return 3;
            default:
                return 1;
        }
    }

    public static int getSearchBackgroundRes() {
        // In dark launcher mode only index 2 with a dark theme gets the 40 variant. In light mode
        // index 0 gets the plain light image, index 2 with a light theme gets the 40 variant, and
        // every other case gets the 80 variant.
        int drawerTransparencyType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        if (SystemUtil.isLauncherInDarkMode()) {
            if (ThemeUtils.isDarkTheme()) {
                if ((drawerTransparencyType == 2)) {
                    return R.drawable.bg_search_icon_background_black_40;
                } else {
                    return R.drawable.bg_search_icon_background_black;
                }
            } else {
                return R.drawable.bg_search_icon_background_black;
            }
        } else {
            if (ThemeUtils.isDarkTheme()) {
                if (drawerTransparencyType == 0) {
                    return R.drawable.bg_search_icon_background_light;
                } else {
                    return R.drawable.bg_search_icon_background_light_80;
                }
            } else {
                if ((drawerTransparencyType == 2)) {
                    return R.drawable.bg_search_icon_background_light_40;
                } else if (drawerTransparencyType == 0) {
                    return R.drawable.bg_search_icon_background_light;
                } else {
                    return R.drawable.bg_search_icon_background_light_80;
                }
            }
        }
    }

    public static int getColorItemNoneRes() {
        // Same inputs as getSearchBackgroundRes. Example: light launcher and light theme with
        // index 4 gives color_item_none_dark, while index 1 gives color_item_none_80.
        int drawerTransparencyType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        if (SystemUtil.isLauncherInDarkMode()) {
            if (ThemeUtils.isDarkTheme()) {
                if (drawerTransparencyType == 2) {
                    return R.drawable.color_item_none_dark_40;
                } else {
                    if (drawerTransparencyType > 2) {
                        return R.drawable.color_item_none_80;
                    } else {
                        return R.drawable.color_item_none_dark;
                    }
                }
            } else {
                return R.drawable.color_item_none_dark;
            }
        } else {
            if (drawerTransparencyType == 0) {
                return R.drawable.color_item_none;
            }
            if (ThemeUtils.isDarkTheme()) {
                return R.drawable.color_item_none_80;
            } else {
                if (drawerTransparencyType == 2) {
                    return R.drawable.color_item_none_40;
                } else {
                    if (drawerTransparencyType > 2) {
                        return R.drawable.color_item_none_dark;
                    } else {
                        return R.drawable.color_item_none_80;
                    }
                }
            }
        }
    }

    public static int getTextColorRes() {
        // Only the launcher's dark mode picks the dark text color; the theme and transparency
        // level play no part.
        if (SystemUtil.isLauncherInDarkMode()) {
            return R.color.all_apps_text_color_in_dark;
        } else {
            return R.color.all_apps_text_color_normal;
        }
    }
}
