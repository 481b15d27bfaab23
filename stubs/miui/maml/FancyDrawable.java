package miui.maml;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ROM's MAML-drawn theme icon. Only a theme makes one; with no theme none exists.
 */
public abstract class FancyDrawable extends Drawable {
    public abstract ScreenElementRoot getRoot();

    public abstract Drawable getStartDrawable();

    public abstract Drawable getQuietDrawable();

    public abstract void onPause();

    public abstract void onResume();
}
