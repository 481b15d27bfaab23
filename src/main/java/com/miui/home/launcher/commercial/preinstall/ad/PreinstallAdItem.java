/*
 * Wraps one preinstall ad record so folder code can pass it around and read its package name
 * without null checks.
 */
package com.miui.home.launcher.commercial.preinstall.ad;

import com.miui.msa.preinstall.v1.PreinstallAdInfo;

public final class PreinstallAdItem {

    final PreinstallAdInfo info;

    PreinstallAdItem(PreinstallAdInfo info) {
        this.info = info;
    }

    public final String getPackageName() {
        return info == null ? null : info.getPackageName();
    }
}
