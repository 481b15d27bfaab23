/*
 * Callback notified with an app widget id when shortcut data changes.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.bean;

public interface DataChangeListener {
    void onDataChanged(int appWidgetId);
}
