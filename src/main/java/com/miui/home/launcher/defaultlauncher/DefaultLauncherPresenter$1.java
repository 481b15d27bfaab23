/*
 * Daily-prompt observer: when observeIsDefault reports that the app is not the default home, it
 * asks for the set-default dialog with no message and records the time.
 */
package com.miui.home.launcher.defaultlauncher;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public final class DefaultLauncherPresenter$1 extends DefaultLauncherPresenter.DisposableHolderObserver {
    final DefaultLauncherPresenter presenter;
    public DefaultLauncherPresenter$1(DefaultLauncherPresenter p, io.reactivex.disposables.CompositeDisposable disposables) {
        p.super(disposables, (byte) 0);
        this.presenter= p;
    }

    @Override
    public final void onNext(Object isDefault) {
        if (!(boolean) isDefault) {
            presenter.promptSetDefault(
                    DefaultDialogs.SOURCE_DEFAULT_DAILY,
                    "",
                    true
            );

            // Stored even when promptSetDefault skips the prompt, because that skip happens inside
            // the call.
            DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
        }
    }
}
