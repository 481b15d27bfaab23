/*
 * Keeps the registered listeners, of which at most one is active at a time. promote swaps a
 * listener in only if it is registered and has a strictly higher priority than the active one, and
 * suspends the old one. deactivate hands the slot to the first other listener, in sorted order,
 * that can activate, or leaves the slot empty. unregister deactivates before removing, so a
 * removed listener is never left active.
 */
package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.Collections;

public final class ConflictsRegistry {
    private ConflictsListener activeListener;
    private ArrayList<ConflictsListener> listeners = new ArrayList();

    public interface ConflictsListener extends Comparable<ConflictsListener> {
        boolean canActivate();

        int getPriority();

        void onActivate();

        void onDeactivate();

        void onSuspend();

        void setPriority(int i);
    }

    public final void promote(ConflictsListener conflictsListener) {
        if (this.listeners.contains(conflictsListener)) {
            if (this.activeListener != conflictsListener) {
                if (this.activeListener == null) {
                    this.activeListener = conflictsListener;
                    this.activeListener.onActivate();
                } else if (this.activeListener.getPriority() >= conflictsListener.getPriority()) {
                    // Ties keep the current listener, because promotion needs a strictly higher
                    // priority.
                    return;
                } else {
                    if (this.activeListener != conflictsListener) {
                        this.activeListener.onSuspend();
                        this.activeListener = conflictsListener;
                        this.activeListener.onActivate();
                    }
                }
            }
        }
    }

    public final void deactivate(ConflictsListener conflictsListener) {
        if (this.activeListener == conflictsListener) {
            this.activeListener.onDeactivate();
            // The order comes from the listeners' compareTo; with DefaultConflictsListener the
            // highest priority comes first, so priorities 1, 5 and 3 sort to 5, 3, 1.
            Collections.sort(this.listeners);
            for (int i = 0; i < this.listeners.size(); i++) {
                if (this.listeners.get(i) != this.activeListener && this.listeners.get(i).canActivate()) {
                    this.activeListener = this.listeners.get(i);
                    this.activeListener.onActivate();
                    break;
                }
            }
            // No other listener could activate, so the slot is emptied rather than left pointing
            // at the deactivated listener.
            if (this.activeListener == conflictsListener) {
                this.activeListener = null;
            }
        }
    }

    public final void register(ConflictsListener conflictsListener) {
        if (!this.listeners.contains(conflictsListener)) {
            this.listeners.add(conflictsListener);
        }
    }

    public final void unregister(ConflictsListener conflictsListener) {
        deactivate(conflictsListener);
        this.listeners.remove(conflictsListener);
    }
}
