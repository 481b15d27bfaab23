/*
 * Builds the view for a gadget kind. Clock kinds 6/20 and 8/22 both map to the common clock
 * gadget, with true for the 2x4 pair; 21 maps to the search bar and 12 to OffScreenButton.
 */
package com.miui.home.launcher.gadget;

import com.miui.home.launcher.Launcher;

/** Makes the view of a gadget kind, created and tagged with its info. */
public final class GadgetFactory {
    private GadgetFactory() {
    }

    public static Gadget createGadget(Launcher launcher, GadgetInfo info) {
        Gadget gadget;
        switch (info.gadgetId) {
            case 6:
            case 20:
                gadget = new CommonClockGadget(launcher, true);
                break;
            case 8:
            case 22:
                gadget = new CommonClockGadget(launcher, false);
                break;
            case 21:
                gadget = new CommonGlobalSearch(launcher);
                break;
            case 12:
                gadget = new OffScreenButton(launcher);
                break;
            default:
                // Any other kind returns null before tagging or onCreate, so callers must handle
                // an unknown gadgetId.
                return null;
        }
        // The tag is set before onCreate, so the onInflate hook can already read the gadget's
        // info.
        gadget.setTag(info);
        gadget.onCreate();
        return gadget;
    }
}
