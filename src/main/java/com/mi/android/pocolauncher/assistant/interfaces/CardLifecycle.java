/*
 * Declares six no-argument card callbacks, paired as bind and unbind, enter and exit, plus refresh
 * and clear.
 */
package com.mi.android.pocolauncher.assistant.interfaces;

public interface CardLifecycle {

    void onBind();

    void onUnbind();

    void onRefresh();

    void onClear();

    void onEnter();

    void onExit();
}
