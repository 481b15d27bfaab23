/*
 * Card base whose integer state reset sets to 0 and invalidate sets to 3.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.c;

public abstract class BaseCard<T> {
    public int state;

    public void reset() {
        this.state = 0;
    }

    public void invalidate() {
        this.state = 3;
    }
}
