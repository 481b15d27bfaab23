/*
 * Opens a SharedPreferences file by name from SystemUtil's base context, with a public mode field
 * that starts as COMMIT.
 */
package com.miui.home.launcher.util.storage;

import android.content.SharedPreferences;

import com.mi.android.globallaunches.commonlib.SystemUtil;

public final class SharePrefencesStorage extends BaseStorage<String, String> {
   public SharedPreferences preferences;
   public SharePrefencesStorage.StoageMode storageMode;

   public SharePrefencesStorage(String name) {
      this.storageMode = SharePrefencesStorage.StoageMode.COMMIT;
      // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
      this.preferences = SystemUtil.getNormalBaseContext().getSharedPreferences(name, 0);
   }

   public static enum StoageMode {
      COMMIT,
      APPLY;
   }
}
