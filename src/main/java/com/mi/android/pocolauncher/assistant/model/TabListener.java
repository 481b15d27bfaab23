/*
 * Callback that reports a selected tab by its TabInfo; the type parameter T appears in no method.
 */
package com.mi.android.pocolauncher.assistant.model;

public interface TabListener<T> {

    void onTabSelected(TabInfo tabInfo);
}
