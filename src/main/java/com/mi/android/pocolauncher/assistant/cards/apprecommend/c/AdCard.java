/*
 * Ad card whose hooks for binding, title, subtitle, listeners and release do nothing; subclasses
 * override them to back the card with a real ad.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.c;

import android.view.View;

public class AdCard<T> extends BaseCard<T> {
    public void release() {
    }

    public void bindView(View view) {
    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public void registerListeners() {

    }
}
