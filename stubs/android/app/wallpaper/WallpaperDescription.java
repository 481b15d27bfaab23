package android.app.wallpaper;

/**
 * Stand-in for the SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * fields; the SDK 35 framework here lacks it, and without it WallpaperManager cannot load. Nothing
 * uses it.
 */
public final class WallpaperDescription {
}
