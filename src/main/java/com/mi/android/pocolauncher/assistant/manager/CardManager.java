/*
 * Builds, once at class load, a static registry of assistant card descriptors, each a TabInfo with
 * an id, layout, key, view class and optional title, icon and behaviour flags. The static
 * initializer fills cards in insertion order and also puts the search and settings entries into
 * fixedCards. getOrderedSourceList returns cards with those fixed entries taken out, and
 * getFixedCards returns the fixed list itself. Whether the agenda card exists depends on whether
 * the calendar package is installed at the moment the class loads.
 */
package com.mi.android.pocolauncher.assistant.manager;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.ui.AppRecommendCardView;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.mi.android.pocolauncher.assistant.cards.cricket.ui.NewCricketCardView;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameCard;
import com.mi.android.pocolauncher.assistant.cards.health.ui.HealthCardView;
import com.mi.android.pocolauncher.assistant.cards.news.NewsCard;
import com.mi.android.pocolauncher.assistant.cards.note.ui.NoteCardView;
import com.mi.android.pocolauncher.assistant.cards.ola.OlaCardView;
import com.mi.android.pocolauncher.assistant.cards.pnr.ui.TrainPnrCardView;
import com.mi.android.pocolauncher.assistant.cards.searchview.ui.SearchCardView;
import com.mi.android.pocolauncher.assistant.cards.securitycenter.ui.SecurityCenterCardView;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingsCardView;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortCutCardView;
import com.mi.android.pocolauncher.assistant.cards.utilities.ui.UtilitiesCardView;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.stock.view.StockCardView;
import com.mi.android.pocolauncher.assistant.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public final class CardManager {

    /**
     * Every card descriptor in the order it was added: 14 entries, or 15 when the agenda card is
     * included. This same list object is what getOrderedSourceList returns.
     */
    private static List<TabInfo> cards = new ArrayList<TabInfo>();
    /**
     * Holds exactly two entries, the search card and the settings card, which are the same
     * instances also stored in cards.
     */
    private static List<TabInfo> fixedCards = new ArrayList<TabInfo>();

    /**
     * Each card's id is its constant's ordinal, so inserting or reordering constants shifts the id
     * of every later constant. Enum order is not the order of cards: GAME has ordinal 4 but is the
     * third entry, at index 2, of cards.
     */
    public enum Key {
        SEARCH,
        FUNCTION,
        APP_RECOMMENT,
        SECURITY_CENTER,
        GAME,
        NOTEBOARD,
        UTILITIES,
        HEALTH,
        OLA_TRIP,
        AGENDA_ASSISTANT,
        TRAIN_PNR,
        STOCK,
        CRICKET_MATCH,
        NEWSFLOW,
        SETTINGS
    }

    /**
     * Returns the card list without the fixed entries. With the calendar installed, 15 entries
     * minus search and settings leaves 13, starting with the shortcuts card.
     */
    public static List<TabInfo> getOrderedSourceList() {

        // newOrderedCards is the same list object as cards, not a copy, so the removals below
        // change cards itself; a second call finds nothing left to remove and returns that same
        // list.
        List<TabInfo> newOrderedCards = cards;
        for (TabInfo fixedCard : fixedCards) {
            // remove matches through equals, and the fixed entries are the very instances added to
            // cards, so each one is found and taken out.
            newOrderedCards.remove(fixedCard);
        }
        "getOrderedSourceList = ".concat(String.valueOf(newOrderedCards));
        return newOrderedCards;

    }

    /**
     * Returns the live static list, so any change a caller makes is seen by every later caller.
     */
    public static List<TabInfo> getFixedCards() {
        return fixedCards;
    }

    static {
        // The field initializers above run before this block, so both lists are already empty at
        // this point.
        cards.clear();
        fixedCards.clear();
        // Every card follows the same steps: set the public fields of a fresh builder, build the
        // TabInfo, then add it to cards.
        final TabInfo.Builder searchBuilder = new TabInfo.Builder();
        searchBuilder.id = Key.SEARCH.ordinal();
        searchBuilder.layoutId = R.layout.ms_card_search_view;
        searchBuilder.key = "key_search";
        searchBuilder.viewClass = SearchCardView.class;
        final TabInfo cardSearchInfo = searchBuilder.build();
        cards.add(cardSearchInfo);
        // Search is the first entry of cards and also the first fixed card, so
        // getOrderedSourceList strips it out.
        fixedCards.add(cardSearchInfo);
        final TabInfo.Builder shortCutBuilder = new TabInfo.Builder();
        shortCutBuilder.id = Key.FUNCTION.ordinal();
        shortCutBuilder.layoutId = R.layout.ms_card_shotcut_view;
        shortCutBuilder.key = "key_shortcuts";
        shortCutBuilder.titleId = R.string.ms_shortcuts;
        shortCutBuilder.viewClass = ShortCutCardView.class;
        shortCutBuilder.iconId = R.drawable.ms_s_shortcut;
        // Only five cards set removable to true: shortcuts, game, Ola, stock and cricket.
        shortCutBuilder.removable = true;
        final TabInfo cardShortCutInfo = shortCutBuilder.build();
        cards.add(cardShortCutInfo);
        final TabInfo.Builder gameBuilder = new TabInfo.Builder();
        gameBuilder.id = Key.GAME.ordinal();
        gameBuilder.layoutId = R.layout.ms_game_card_view;
        gameBuilder.key = "key_game";
        gameBuilder.titleId = R.string.ms_game;
        gameBuilder.viewClass = GameCard.class;
        gameBuilder.iconId = R.drawable.ms_game;
        gameBuilder.removable = true;
        final TabInfo cardGameInfo = gameBuilder.build();
        cards.add(cardGameInfo);
        final TabInfo.Builder notesBuilder = new TabInfo.Builder();
        notesBuilder.id = Key.NOTEBOARD.ordinal();
        notesBuilder.layoutId = R.layout.ms_card_note_view;
        notesBuilder.key = "key_note";
        notesBuilder.titleId = R.string.ms_note;
        notesBuilder.viewClass = NoteCardView.class;
        notesBuilder.iconId = R.drawable.ms_s_note;
        // Notes and agenda are the only cards marked editable.
        notesBuilder.editable = true;
        final TabInfo cardNotesInfo = notesBuilder.build();
        cards.add(cardNotesInfo);
        final TabInfo.Builder olaBuilder = new TabInfo.Builder();
        olaBuilder.id = Key.OLA_TRIP.ordinal();
        olaBuilder.layoutId = R.layout.ms_card_view_cab;
        olaBuilder.key = "key_ola_trip";
        olaBuilder.titleId = R.string.ms_ola_trip;
        olaBuilder.viewClass = OlaCardView.class;
        olaBuilder.removable = true;
        olaBuilder.iconId = R.drawable.ms_ic_ola;
        final TabInfo olaCardInfo = olaBuilder.build();
        cards.add(olaCardInfo);
        final TabInfo.Builder utilitiesBuilder = new TabInfo.Builder();
        utilitiesBuilder.id = Key.UTILITIES.ordinal();
        utilitiesBuilder.layoutId = R.layout.ms_card_utilities_view;
        utilitiesBuilder.key = "key_utilities";
        utilitiesBuilder.titleId = R.string.ms_utilities;
        utilitiesBuilder.viewClass = UtilitiesCardView.class;
        utilitiesBuilder.iconId = R.drawable.ms_ic_utilities;
        // Utilities and health are the only cards marked expandable.
        utilitiesBuilder.expandable = true;
        final TabInfo cardUtilities = utilitiesBuilder.build();
        cards.add(cardUtilities);
        final TabInfo.Builder healthBuilder = new TabInfo.Builder();
        healthBuilder.id = Key.HEALTH.ordinal();
        healthBuilder.layoutId = R.layout.ms_card_view_health;
        healthBuilder.key = "key_health";
        healthBuilder.titleId = R.string.ms_card_title_steps;
        healthBuilder.viewClass = HealthCardView.class;
        healthBuilder.iconId = R.drawable.ms_ic_title_card_health;
        healthBuilder.expandable = true;
        final TabInfo cardHealthInfo = healthBuilder.build();
        cards.add(cardHealthInfo);
        final TabInfo.Builder stockBuilder = new TabInfo.Builder();
        stockBuilder.id = Key.STOCK.ordinal();
        stockBuilder.layoutId = R.layout.ms_card_stock_view;
        stockBuilder.key = "key_stock";
        stockBuilder.titleId = R.string.ms_stock;
        stockBuilder.viewClass = StockCardView.class;
        stockBuilder.iconId = R.drawable.ms_stock_card_icon_green;
        stockBuilder.removable = true;
        final TabInfo cardStockInfo = stockBuilder.build();
        cards.add(cardStockInfo);
        final TabInfo.Builder trainPnrBuilder = new TabInfo.Builder();
        trainPnrBuilder.id = Key.TRAIN_PNR.ordinal();
        trainPnrBuilder.layoutId = R.layout.ms_card_view_train_pnr;
        trainPnrBuilder.key = "key_train_pnr";
        trainPnrBuilder.titleId = R.string.ms_train_pnr_card_title;
        trainPnrBuilder.viewClass = TrainPnrCardView.class;
        trainPnrBuilder.iconId = R.drawable.ms_icon_train_pnr;
        final TabInfo cardTrainBnrInfo = trainPnrBuilder.build();
        cards.add(cardTrainBnrInfo);
        // the agenda card is only offered when the calendar app is installed
        if(AppUtil.isPackageInstalled(SystemUtil.getNormalBaseContext(), "com.android.calendar")){
            // The install check runs only once, during class loading, so installing or removing
            // the calendar app later does not change cards in this process. When the check fails,
            // cricket follows train PNR directly and cards ends up with 14 entries.
            final TabInfo.Builder calendarBuilder = new TabInfo.Builder();
            calendarBuilder.id = Key.AGENDA_ASSISTANT.ordinal();
            calendarBuilder.layoutId = R.layout.ms_card_calendar;
            calendarBuilder.key = "key_agenda_assistant";
            calendarBuilder.titleId = R.string.ms_agenda_assistant;
            calendarBuilder.viewClass = AgendaAssistantCardView.class;
            calendarBuilder.editable = true;
            // Agenda is the only card that sets removable explicitly, and it sets it to false.
            calendarBuilder.removable = false;
            final TabInfo cardCalandarInfo = calendarBuilder.build();
            cards.add(cardCalandarInfo);
        }
        final TabInfo.Builder cricketBuilder = new TabInfo.Builder();
        cricketBuilder.id = Key.CRICKET_MATCH.ordinal();
        cricketBuilder.layoutId = R.layout.ms_card_view_new_cricket;
        cricketBuilder.key = "key_cricket_match";
        cricketBuilder.titleId = R.string.ms_cricket_title;
        cricketBuilder.viewClass = NewCricketCardView.class;
        cricketBuilder.iconId = R.drawable.ms_icon_cricket;
        cricketBuilder.removable = true;
        final TabInfo cardCricketInfo = cricketBuilder.build();
        cards.add(cardCricketInfo);
        final TabInfo.Builder newsflowBuilder = new TabInfo.Builder();
        newsflowBuilder.id = Key.NEWSFLOW.ordinal();
        newsflowBuilder.layoutId = R.layout.ms_news_card_view;
        newsflowBuilder.key = "key_newsflow";
        // Newsflow, search and settings set neither a title nor an icon.
        newsflowBuilder.viewClass = NewsCard.class;
        final TabInfo cardNewsflowInfo = newsflowBuilder.build();
        cards.add(cardNewsflowInfo);
        final TabInfo.Builder securityBuilder = new TabInfo.Builder();
        securityBuilder.id = Key.SECURITY_CENTER.ordinal();
        securityBuilder.layoutId = R.layout.ms_card_view_security_center;
        securityBuilder.titleId = R.string.ms_security;
        securityBuilder.key = "key_security_center";
        securityBuilder.iconId = R.drawable.ms_ic_title_security;
        securityBuilder.viewClass = SecurityCenterCardView.class;
        final TabInfo cardSecurityInfo = securityBuilder.build();
        cards.add(cardSecurityInfo);

        final TabInfo.Builder appRecommendBuilder = new TabInfo.Builder();
        appRecommendBuilder.id = Key.APP_RECOMMENT.ordinal();
        appRecommendBuilder.titleId = R.string.ms_today_apps;
        appRecommendBuilder.layoutId = R.layout.ms_card_view_app_recomment;
        // The key is assigned twice and only the second assignment counts, so this card's key is
        // key_app_recomment.
        appRecommendBuilder.key = "key_security_center";
        appRecommendBuilder.key = "key_app_recomment";
        appRecommendBuilder.iconId = R.drawable.ms_ic_title_card_recommend;
        appRecommendBuilder.viewClass = AppRecommendCardView.class;
        final TabInfo cardAppRecommendInfo = appRecommendBuilder.build();
        cards.add(cardAppRecommendInfo);

        final TabInfo.Builder settingsBuilder = new TabInfo.Builder();
        settingsBuilder.id = Key.SETTINGS.ordinal();
        settingsBuilder.layoutId = R.layout.ms_setting_card_view;
        settingsBuilder.key = "key_settings";
        settingsBuilder.viewClass = SettingsCardView.class;
        final TabInfo cardSettingsInfo = settingsBuilder.build();
        cards.add(cardSettingsInfo);
        // Settings is the last entry of cards and the second fixed card, so getOrderedSourceList
        // removes it as well.
        fixedCards.add(cardSettingsInfo);
        new StringBuilder("loadCardSources: ").append(cards.toString());
    }
}
