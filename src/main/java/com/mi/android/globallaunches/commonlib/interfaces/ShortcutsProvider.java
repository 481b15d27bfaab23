/*
 * Contract a host implements to look up, draw and launch app shortcuts identified by package,
 * shortcut id and user, and to list hidden and filtered apps. getAllShortcutsMode returns
 * ShortcutsMode values keyed by strings whose meaning each implementation sets.
 */
package com.mi.android.globallaunches.commonlib.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;

import java.util.HashMap;
import java.util.List;

public interface ShortcutsProvider {
  void startShortcut(Context context, String packageName, String shortcutId, UserHandle user);

  Bitmap getShortcutBitmap(String packageName, String shortcutId, UserHandle user);

  String getShortcutTitle(String packageName, String shortcutId, UserHandle user);

  HashMap<String, ShortcutsMode> getAllShortcutsMode();

  boolean hasShorcutItem(String packageName, String shortcutId, UserHandle user);

  List<ComponentName> getHiddenApps();

  List<ComponentName> getFilterApps();
}
