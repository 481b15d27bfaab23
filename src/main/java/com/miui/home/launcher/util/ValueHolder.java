/*
 * Holds one value behind synchronized accessors; run does nothing and may be overridden.
 */
package com.miui.home.launcher.util;

public class ValueHolder<T> implements Runnable {
    T value;

    public final synchronized T getValue() {
        return this.value;
    }

    public final synchronized void setValue(T value) {
        this.value = value;
    }

    @Override
    public void run() {
    }
}
