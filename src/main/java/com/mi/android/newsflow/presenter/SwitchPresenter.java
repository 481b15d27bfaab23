/*
 * Owns the language and open-option menus and listens to both. It turns a language pick into
 * onLanguageSelected with the code, and an option pick into a saved switch index followed by
 * onSwitchOff or onSwitchOn. The context and callback given to the constructor serve for the
 * presenter's whole life.
 */
package com.mi.android.newsflow.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.newsflow.pop.LanguagePop;
import com.mi.android.newsflow.pop.OpenOptionPop;
import com.mi.android.newsflow.pop.PopMenu;

/**
 * Implements the listener as a raw type, so onItemSelected receives Object and casts the value
 * itself.
 */
public final class SwitchPresenter implements PopMenu.OnItemSelectedListener {

    public PopMenu<String> languagePop;
    public PopMenu<String> openPop;
    public SwitchContract.SwitchCallback callback;

    private Context context;

    public SwitchPresenter(Context context, SwitchContract.SwitchCallback callback) {
        this.context = context;

        languagePop = new LanguagePop(context);
        openPop = new OpenOptionPop(context);

        this.callback = callback;
        // The same instance listens to both menus, and onItemSelected tells them apart by
        // instanceof.
        languagePop.setListener(this);
        openPop.setListener(this);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onItemSelected(PopMenu popMenu, int pos, Object path) {
        if (popMenu instanceof LanguagePop) {
            if (callback != null) {
                callback.onLanguageSelected((String) path); // path 是语言代码
            }
        } else if (popMenu instanceof OpenOptionPop) {
            if (callback != null) {
                // Picking the row already stored returns early with no write and no callback. A
                // null callback also skips the write.
                if (NewsPrefs.getNewsFlowSwitch() == pos) {
                    return;
                }
                SharedPreferences.Editor editor = NewsPrefs.getPrefs().edit();

                // Stores the row index under "nf_news_flow_switch". apply() writes asynchronously,
                // and the in-memory value changes at once.
                editor.putInt("nf_news_flow_switch", pos);

                editor.apply();

                // Index 0 turns the feed off and any other index turns it on. For example, pos 1
                // stores 1 and calls onSwitchOn.
                if (pos == 0) {
//                    拒绝
                    callback.onSwitchOff();
                } else {
                    callback.onSwitchOn();
                }
            }
        }
    }

    /**
     * Safe to call whether or not either menu was ever shown, since BasePopup.dismiss ignores a
     * window that is absent or hidden.
     */
    public void dismissPopups() {
        if (languagePop != null) {
            languagePop.dismiss();
        }
        if (openPop != null) {
            openPop.dismiss();
        }
    }
}
