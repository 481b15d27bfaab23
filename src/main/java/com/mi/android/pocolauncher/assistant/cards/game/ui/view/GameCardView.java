/*
 * Display states shared by the game card views: content, load failure, network error, plus a
 * Context.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import android.content.Context;

public interface GameCardView {
    void showContent();

    void showLoadFailed();

    void showNetworkError();

    Context getContext();
}
