/*
 * Callback of Observable: notifyObservers passes itself and its argument to update.
 */
package com.mi.android.globallaunches.commonlib.util;

public interface Observer {
    void update(Observable observable, Object arg);
}
