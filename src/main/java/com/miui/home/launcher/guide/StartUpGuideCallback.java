/*
 * Declares finishGuiding, the signal a start-up guide step sends when it is done.
 */
package com.miui.home.launcher.guide;

public interface StartUpGuideCallback {
    void finishGuiding();
}
