/*
 * Contract for saving a view's state while showing the view, then putting that state back.
 */
package com.miui.home.launcher.util;

public interface ViewSnapshot {
    void restore();

    void saveAndShow();
}
