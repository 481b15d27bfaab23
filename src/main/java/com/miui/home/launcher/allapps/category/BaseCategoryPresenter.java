package com.miui.home.launcher.allapps.category;

/**
 * Holds the view only between attachView and detachView. Callers of `view` must handle the null it holds
 * outside that window.
 */
public class BaseCategoryPresenter<V> {
    public V view;

    public void detachView() {
        view = null;
    }

    public void attachView(V v) {
        view = v;
    }
}
