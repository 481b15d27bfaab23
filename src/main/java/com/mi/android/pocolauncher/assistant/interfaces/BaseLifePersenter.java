/*
 * Gives empty bodies for all five lifecycle callbacks, so a subclass can override only the events
 * it needs; an instance registered as an observer does nothing until overridden.
 */
package com.mi.android.pocolauncher.assistant.interfaces;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

public class BaseLifePersenter implements ILifePresenter {


    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }

    @Override
    public void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {

    }
}
