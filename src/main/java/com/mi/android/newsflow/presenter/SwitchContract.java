/*
 * Callbacks SwitchPresenter raises when a language is picked or the news-flow option changes.
 */
package com.mi.android.newsflow.presenter;

public interface SwitchContract {

    interface  SwitchCallback {
        void onLanguageSelected(String path);

        void onSwitchOff();

        void onSwitchOn();

        void onCancel();
    }
}
