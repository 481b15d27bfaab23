/*
 * Base listener that stores a priority and orders listeners by it, with empty callbacks and
 * canActivate returning false.
 */
package com.miui.home.launcher.util;

public class DefaultConflictsListener implements ConflictsRegistry.ConflictsListener {
    private int priority;

    @Override
    public boolean canActivate() {
        return false;
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }

    @Override
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(ConflictsRegistry.ConflictsListener conflictsListener) {
        if (conflictsListener == null) {
            return 1;
        }
        // The reversed difference puts higher priorities first; a null argument returns 1, which
        // places this listener after it.
        return conflictsListener.getPriority() - this.priority;
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onSuspend() {
    }

    @Override
    public void onDeactivate() {
    }
}
