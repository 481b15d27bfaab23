package com.miui.home.launcher.allapps.category;

/**
 * Holds the view only between attach and detach. Callers of `view` must handle the null it holds
 * outside that window.
 */
public class BaseCategoryPresenter<V extends CategoryResettable> {
    public V view;

    public void detach() {
        view = null;
    }

    public void attach(V v) {
        view = v;
    }
}
