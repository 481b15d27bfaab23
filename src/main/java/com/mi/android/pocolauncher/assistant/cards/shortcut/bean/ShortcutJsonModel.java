/*
 * Gson mapping of the shortcut JSON: a version number, a list of default ids, and groups of
 * ShortcutItem entries, each group with its own level, title, icon resource name and package.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ShortcutJsonModel {

    public int version;
    public List<Integer> defaultData;
    public List<ShortcutParent> data;

    @Keep
    public static class ShortcutParent {
        public int level;
        public String title;
        public String laber;
        public String iconResName;
        @SerializedName("package")
        public String packageName;
        public List<ShortcutItem> array;

        /**
         * Leaves out laber and array, so the log line shows only the group header.
         */
        @Override
        public String toString() {
            return "ShortcutParent{" +
                    "title='" + title + '\'' +
                    ", iconResName='" + iconResName + '\'' +
                    ", level=" + level +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }
}
