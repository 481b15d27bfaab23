/*
 * Static reporting of game center analytics events through AnalyticsEvent. It covers clicks, page
 * entry, card clicks and impressions, page duration and game result. Impressions are deduplicated
 * by list position in a shared static list, which trackImpGameDuration empties when a page visit
 * ends. Card types are translated to analytics codes by mapCardTypeCode.
 */
package com.miui.home.gamebooster.analytics;

import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardType;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.launcher.utils.CollectionUtils;
import com.mi.launcher.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsTracker {
    // Positions already reported as impressions; cleared when the page duration is reported.
    private static final List<Integer> impressedPositions = new ArrayList<>();
    private static AnalyticsTracker sInstance = new AnalyticsTracker();

    public static void trackClickGc() {
        AnalyticsEvent.create("Click_GC").report();
    }

    public static void trackEnterGamePage(int way) {
        AnalyticsEvent.create("Enter_game_page").addParam("source", 1).addParam("enter_way", way).report();
    }

    public static void trackClickH5Page(int position, int gameId) {
        AnalyticsEvent.create("Click_h5_page").addParam("position", position).addParam("game_id", String.valueOf(gameId)).report();
    }

    public static void trackClickGamePage(@CardType.Type int cardType, int position, int gameId) {
        // Position is sent one-based, so the top card reports "1".
        AnalyticsEvent.create("Click_game_page").addParam("card", mapCardTypeCode(cardType)).addParam("position", String.valueOf(position + 1)).addParam("game_id", String.valueOf(gameId)).report();
    }

    public static void trackImpGamePage(int position, BannerCardBean bannerCardBean) {
        int gameId;
        int type;
        // Only the first game of the banner identifies the card. An empty or missing list reports
        // game id 0.
        GameListItem gameListItem = CollectionUtils.isEmpty(bannerCardBean.gameList) ? null : bannerCardBean.gameList.get(0);
        // Each position is reported once until the list is cleared; a second call for position 3
        // sends nothing.
        if (impressedPositions != null && !impressedPositions.contains(position)) {
            type = bannerCardBean.type;
            gameId = gameListItem != null ? gameListItem.id : 0;
            AnalyticsEvent.create("Imp_game_page").addParam("position", String.valueOf(position + 1)).addParam("card", mapCardTypeCode(type)).addParam("game_id", String.valueOf(gameId)).report();
            impressedPositions.add(Integer.valueOf(position));
        }
    }

    /**
     * Clearing after the duration event lets the next page visit report the same positions again.
     */
    public static void trackImpGameDuration(long duration) {
        AnalyticsEvent.create("Imp_game_duration").addParam("duration", duration).report();
        if (impressedPositions != null) {
            impressedPositions.clear();
        }
    }

    public static void trackGameResult(boolean success) {
        AnalyticsEvent.create("Game_result").addParam("result", String.valueOf(success)).report();
    }

    // Maps a card type to the code used in the analytics "card" parameter.
    private static int mapCardTypeCode(@CardType.Type int cardType) {
        // Types 1 to 5 keep their value. Types 8, 10 and 11 all become 6, type 9 becomes 7, and
        // any other type, such as 6 or 7, yields -1.
        switch (cardType) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 8:
            case 10:
            case 11:
                return 6;
            case 9:
                return 7;
            default:
                return -1;
        }
    }
}
