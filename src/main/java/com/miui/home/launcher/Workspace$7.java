/*
 * Listener tied to one screen id that reacts when that screen is removed. It drops the id from the
 * workspace list, updates screen-type state and the default screen, and then refreshes the
 * indicator and notifies the workspace that its screens changed. Added-screen events are ignored.
 */
package com.miui.home.launcher;

final class Workspace$7 implements AppLabelUtils.ScreenIdListener {
    final Workspace workspace;
    final long screenId;

    Workspace$7(Workspace workspace, long screenId) {
        this.workspace = workspace;
        this.screenId = screenId;
    }

    @Override
    public final void onScreenAdded(long id) {
    }

    @Override
    public final void onScreenRemoved(long id) {
        // Removals of other screens are ignored, so each listener acts only for its own screen.
        if (this.screenId == id) {
            this.workspace.screenIdList.remove(this.screenId);
            Integer screenType = this.workspace.screenTypeMap.get(this.screenId);
            if (screenType != null) {
                this.workspace.onScreenTypeRemoved(screenType);
            }
            // If the removed screen was the default one, a new default is chosen so the default
            // never points at a removed screen.
            if (this.workspace.lastDefaultScreenId == this.screenId) {
                this.workspace.setDefaultScreenId();
            }
            this.workspace.getScreenIndicator().refresh(true);
            this.workspace.onScreensChanged();
        }
    }
}
