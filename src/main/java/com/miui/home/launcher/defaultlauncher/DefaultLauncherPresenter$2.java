/*
 * After-clean observer: when the app is not the default home, it shows the guide dialog with the
 * caller's listener and clears the first-guide flag. Otherwise the listener hears false at once.
 */
package com.miui.home.launcher.defaultlauncher;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public final class DefaultLauncherPresenter$2 extends DefaultLauncherPresenter.DisposableHolderObserver {
    final DefaultLauncherPresenter presenter;
    final DefaultLauncherContract.Presenter.OnCompleteListener listener;
    public DefaultLauncherPresenter$2(DefaultLauncherPresenter p, io.reactivex.disposables.CompositeDisposable disposables,
            DefaultLauncherContract.Presenter.OnCompleteListener listener) {
        // The base is an inner class of the presenter, so the qualified super call supplies p as
        // its enclosing instance; the byte only selects the package-visible constructor.
        p.super(disposables, (byte) 0);
        this.presenter= p;
        this.listener = listener;
    }

    @Override
    public final void onNext(Object isDefault) {
        if (!(boolean) isDefault) {
            presenter.showSetDefaultGuide(
                    DefaultDialogs.SOURCE_AFTER_CLEAN, "",
                    true,
                    listener
            );
            DefaultPrefManager.sInstance.setSettingDefaultInFirstGuide(false);
        } else if (listener != null) {
            listener.onComplete(false);
        }
    }
}
