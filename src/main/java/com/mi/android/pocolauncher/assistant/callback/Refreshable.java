/*
 * Declares a single callback for re-fetching content; the web view fragment implements it to
 * reload or retry its page.
 */
package com.mi.android.pocolauncher.assistant.callback;

public interface Refreshable {
    void refresh();
}
