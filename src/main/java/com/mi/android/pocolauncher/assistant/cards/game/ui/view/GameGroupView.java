/*
 * Game card view that is also given a list of game groups to display.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;

import java.util.List;

public interface GameGroupView extends GameCardView {
    void showGroups(List<GameGroup> list);
}
