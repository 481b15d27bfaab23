/*
 * Game card view that shows a flat list of card items and can be told to refresh; GameCard
 * implements it.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import com.mi.android.pocolauncher.assistant.cards.game.model.entity.CardItem2;

import java.util.List;

public interface GameListView extends GameCardView {
    void refresh();

    void showGames(List<CardItem2> list);

    @Override
    void showLoadFailed();
}
