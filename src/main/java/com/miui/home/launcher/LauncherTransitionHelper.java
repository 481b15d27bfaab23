package com.miui.home.launcher;

import com.miui.home.launcher.allapps.AllAppsTransitionController;

/**
 * The launcher's page changes between the workspace and the app drawer.
 */
public final class LauncherTransitionHelper {
    private final Launcher launcher;
    private final AllAppsTransitionController controller;

    public LauncherTransitionHelper(Launcher launcher, AllAppsTransitionController controller) {
        this.launcher = launcher;
        this.controller = controller;
    }

    /**
     * Shows the drawer; with enterSearch the search field opens at once.
     */
    public void prepare(boolean animated, boolean enterSearch) {
        controller.animateToAllApps(true, animated);
        if (enterSearch && launcher.allAppsContainer != null) {
            launcher.allAppsContainer.searchBarContainerView.enterSearch();
        }
    }

    /**
     * Back to the workspace from the given launcher state: the drawer, if it was shown, slides away.
     */
    public void animateTo(Launcher.State fromState, Workspace.State fromWorkspaceState,
            Workspace.State toWorkspaceState, boolean animated) {
        if (fromState == Launcher.State.APPS || fromState == Launcher.State.APPS_SPRING_LOADED
                || controller.isRunning()) {
            controller.animateToAllApps(false, animated);
        }
    }
}
