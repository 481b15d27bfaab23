package com.miui.launcher.views;

import miui.maml.ScreenElementRoot;

/**
 * Commands that a theme gadget sends out to the launcher.
 */
public abstract class MamlOnExternCommandListener {

    public abstract void onCommand(String command);

    /**
     * The engine's listener that hands each command to onCommand.
     */
    public ScreenElementRoot.OnExternCommandListener getListenerDelegate() {
        return command -> onCommand(command);
    }
}
