package com.miui.home.launcher.pinyin;

import android.content.Context;

import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.util.LauncherUtils2;

/**
 * Sort keys for simplified-Chinese ordering: the title in pinyin (Latin titles stay as they are,
 * in lower case).
 */
public final class PinyinConverter {
    public PinyinConverter(Context context) {
    }

    public final String getSortKey(ShortcutInfo2 info) {
        return LauncherUtils2.toPinyin(info.getTitle());
    }
}
