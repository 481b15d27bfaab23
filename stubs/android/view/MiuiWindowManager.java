package android.view;

import android.content.Context;

/**
 * Stand-in for the ROM's window-manager additions. A plain device has no extra window layers, so
 * every type is on layer 0.
 */
public class MiuiWindowManager {
    public static int getLayer(Context context, int type) {
        return 0;
    }
}
