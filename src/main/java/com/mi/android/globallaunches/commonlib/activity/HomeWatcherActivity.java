/*
 * Base activity that finishes itself when its HomeKeyWatcher invokes the callback, and ties RxJava
 * subscriptions to the activity's lifetime. onCreate starts the watcher with finishOnHome as the
 * callback; onDestroy stops it and disposes everything registered through addDisposable.
 * attachBaseContext wraps the context with LocaleContextUtils unless a subclass makes
 * shouldApplyLocale return false.
 */
package com.mi.android.globallaunches.commonlib.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mi.android.globallaunches.commonlib.receiver.HomeKeyWatcher;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class HomeWatcherActivity extends AppCompatActivity {

    private HomeKeyWatcher homeWatcher;
    private CompositeDisposable disposables = new CompositeDisposable();

    private void finishOnHome() {
        // The isFinishing guard keeps finish from being called again once the activity is already
        // finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    protected final void addDisposable(Disposable disposable) {
        // Everything added here is disposed in onDestroy, and a disposed CompositeDisposable
        // disposes any later addition at once.
        disposables.add(disposable);
    }

    /**
     * Called from attachBaseContext, which runs before onCreate, so an override must not depend on
     * state set up in onCreate.
     */
    public boolean shouldApplyLocale() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context context) {
        if (shouldApplyLocale()) {
            super.attachBaseContext(LocaleContextUtils.wrapContext(context));
        } else {
            super.attachBaseContext(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeWatcher = new HomeKeyWatcher(this::finishOnHome);
        homeWatcher.startWatching(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // homeWatcher is only assigned in onCreate, so this relies on onCreate having run first.
        homeWatcher.stopWatching(this);

        disposables.dispose();
    }
}
