/*
 * View contract for the app picker: it takes selected and unselected app lists and extends
 * CategoryResettable.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.ShortcutInfo2;

import java.util.List;

public interface AppSelectionCallback extends CategoryResettable {
    void updateSelectedApps(List<ShortcutInfo2> selectedApps, List<ShortcutInfo2> unselectedApps);
}
