package miui.maml;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ROM's animated theme icon. Only a theme makes one; with no theme none exists.
 */
public abstract class AnimatingDrawable extends Drawable {
    public abstract Drawable getFancyDrawable();

    public abstract Drawable getStartDrawable();

    public abstract void sendCommand(String command);

    public abstract void clear();
}
