/*
 * One callback that reports a new width and height as integers.
 */
package com.mi.android.pocolauncher.assistant.interfaces;

public interface SizeChangeListener {
    void onSizeChanged(int w, int h);

}
