/*
 * Holds the fixed catalogue of assistant cards that the settings screens list, and answers which
 * of them are hidden, addable or added. A static initializer fills the shared settingItems list
 * once, when the class loads, and every query method reads from that list. For each entry,
 * CardStatusUtils is asked about the entry's pref key to decide which result list it falls into.
 * The added list is also sorted by the order that SettingOrderManager reads from preferences.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class SettingCardManager {
    /**
     * Shared by every method here and read directly by SettingOrderManager.getSettingJson. Entries
     * appear in the order the static block adds them, which is not the order of their ids.
     */
    public static ArrayList<SettingItem> settingItems = new ArrayList<>();

    /**
     * Each card's id is its ordinal here, so FUNCTION is 0, APP_RECOMMENT is 1 and NEWSFLOW is 12.
     * Reordering these constants changes the ids, and with them the fallback sort order of unsaved
     * cards and the order of getSettingJson.
     */
    public enum CARD_SOURCE_ID {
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
        NEWSFLOW
    }

    static {
        // The nine-argument overload gives this entry a setting detail page. Its brief image is 0,
        // so getDetailBriefImage returns 0 for it.
        addItem(CARD_SOURCE_ID.FUNCTION.ordinal(), null, R.string.ms_shortcuts, R.string.ms_shortcuts_summery,
                R.string.ms_shortcuts_summery, "key_shortcuts", R.drawable.ms_m_shortcuts, 0, R.drawable.ms_m_shortcuts);
        addItem(CARD_SOURCE_ID.NOTEBOARD.ordinal(), null, R.string.ms_note, R.string.ms_setting_note_brief,
                R.string.ms_setting_note_brief, "key_note", R.drawable.ms_m_note,
                R.drawable.ms_iv_setting_card_brief_note, R.drawable.ms_l_note, false);
        addItem(CARD_SOURCE_ID.GAME.ordinal(), null, R.string.ms_game, R.string.ms_game_brief, R.string.ms_game_brief,
                "key_game", R.drawable.ms_m_games, R.drawable.ms_ic_settings_card_brief_games,
                R.drawable.ms_l_games, false);
        // Uses the nine-argument overload, so this entry keeps a setting detail page. The STOCK
        // and AGENDA_ASSISTANT entries do the same.
        addItem(CARD_SOURCE_ID.OLA_TRIP.ordinal(), null, R.string.ms_ola_trip, R.string.ms_ola_trip_brief,
                R.string.ms_ola_trip_content_detail, "key_ola_trip", R.drawable.ms_m_ola,
                R.drawable.ms_iv_setting_card_brief_ola, R.drawable.ms_l_ola);
        addItem(CARD_SOURCE_ID.UTILITIES.ordinal(), null, R.string.ms_utilities, R.string.ms_utilities_apps_bref,
                R.string.ms_utilities_apps_bref, "key_utilities", R.drawable.ms_m_utilities,
                R.drawable.ms_ic_settings_card_brief_utilities, R.drawable.ms_l_utilities, false);
        addItem(CARD_SOURCE_ID.HEALTH.ordinal(), null, R.string.ms_card_title_steps, R.string.ms_steps_card_bref,
                R.string.ms_steps_card_bref, "key_health", R.drawable.ms_ic_title_card_health,
                R.drawable.ms_ic_settings_card_brief_health, R.drawable.ms_ic_title_card_health, false);
        addItem(CARD_SOURCE_ID.STOCK.ordinal(), null, R.string.ms_stock, R.string.ms_setting_stock_brief_list,
                R.string.ms_setting_stock_brief, "key_stock", R.drawable.ms_m_stock_red,
                R.drawable.ms_iv_setting_card_brief_stock_red, R.drawable.ms_l_stock_red);
        addItem(CARD_SOURCE_ID.TRAIN_PNR.ordinal(), null, R.string.ms_train_pnr_card_title,
                R.string.ms_train_pnr_setting_brief, R.string.ms_train_pnr_setting_brief_detail, "key_train_pnr",
                R.drawable.ms_icon_train_pnr, R.drawable.ms_ic_settings_card_brief_train_pnr,
                R.drawable.ms_icon_train_pnr, false);
        // This check runs only once, at class load. If the system check fails or the calendar
        // package is missing at that moment, the agenda entry stays absent for the rest of the
        // process.
        if (SystemUtil.isMiuiSystem()) {
            if (AppUtil.isPackageInstalled(SystemUtil.getNormalBaseContext(), "com.android.calendar")) {
                addItem(CARD_SOURCE_ID.AGENDA_ASSISTANT.ordinal(), "com.android.calendar", R.string.ms_calendar,
                        R.string.ms_agenda_setting_brief, R.string.ms_agenda_setting_brief_detail,
                        "key_agenda_assistant", R.drawable.ms_m_calendar_normal,
                        R.drawable.ms_iv_setting_card_brief_calendar, R.drawable.ms_l_calendar);
            }
        }
        addItem(CARD_SOURCE_ID.CRICKET_MATCH.ordinal(), null, R.string.ms_cricket_title,
                R.string.ms_setting_cricket_match_brief, R.string.ms_setting_cricket_match_detail,
                "key_cricket_match", R.drawable.ms_icon_cricket, R.drawable.ms_iv_setting_card_brief_cricket,
                R.drawable.ms_icon_cricket, false);
        addItem(CARD_SOURCE_ID.NEWSFLOW.ordinal(), null, R.string.ms_cricket_news_label, R.string.ms_setting_news_birf,
                R.string.ms_setting_news_birf, "key_newsflow", R.drawable.ms_m_news,
                R.drawable.ms_iv_setting_card_brief_news, R.drawable.ms_l_news, false);
        addItem(CARD_SOURCE_ID.SECURITY_CENTER.ordinal(), null, R.string.ms_security, R.string.ms_security_brief,
                R.string.ms_security_brief, "key_security_center", R.drawable.ms_ic_title_security,
                R.drawable.ms_ic_security_center_biref, R.drawable.ms_ic_title_security, false);
        addItem(CARD_SOURCE_ID.APP_RECOMMENT.ordinal(), null, R.string.ms_today_apps, R.string.ms_today_apps_bref,
                R.string.ms_today_apps_detail, "key_app_recomment", R.drawable.ms_ic_title_card_recommend,
                R.drawable.ms_iv_setting_card_brief_today_apps, R.drawable.ms_ic_title_card_recommend, false);
    }

    /**
     * Defaults hasSettingDetailPage to true. Every other argument is passed on unchanged.
     */
    private static void addItem(int id, String packageName, int title, int content, int contentDetail, String prefKey, int listIcon, int image, int icon) {
        addItem(id, packageName, title, content, contentDetail, prefKey, listIcon, image, icon, true);
    }

    /**
     * Every entry is created with privApp false. The last three ints map in order to the list
     * icon, the brief image and the icon.
     */
    private static void addItem(int id, String packageName, int title, int content, int contentDetail, String prefKey, int listIcon, int image, int icon, boolean hasSettingDetailPage) {
        settingItems.add(new SettingItem(id, packageName, title,content,contentDetail, prefKey, false, listIcon, image,icon, hasSettingDetailPage));
    }

    /**
     * Returns the first entry whose pref key matches, or null if none matches. TextUtils.equals
     * treats two nulls as equal.
     */
    public static SettingItem findByPrefKey(String prefKey) {
        for (SettingItem next : settingItems) {
            if (TextUtils.equals(next.getPrefKey(), prefKey)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Collects the entries that CardStatusUtils reports as disabled for the given context. The
     * result keeps catalogue order.
     */
    public static ArrayList<SettingItem> getHiddenSettingItems(Context context) {
        ArrayList<SettingItem> arrayList = new ArrayList<>();
        Iterator<SettingItem> it = settingItems.iterator();
        while (it.hasNext()) {
            SettingItem next = it.next();
            if (CardStatusUtils.isCardDisabled(context, next.getPrefKey())) {
                arrayList.add(next);
            }
        }
        "getHiddenSettingItem = ".concat(String.valueOf(arrayList));
        return arrayList;
    }

    /**
     * Collects the cards that can still be added: those that are not disabled, not currently
     * visible, and allowed. The result keeps catalogue order.
     */
    public static ArrayList<SettingItem> getAddedNotSettingItems(Context context) {
        ArrayList<SettingItem> arrayList = new ArrayList<>();

        for (SettingItem item :
                settingItems) {
            if ((!CardStatusUtils.isCardDisabled(context, item.getPrefKey()))
                    && (!CardStatusUtils.isCardVisible(context, item.getPrefKey()))
                    && CardStatusUtils.isCardAllowed(context, item.getPrefKey())) {
                arrayList.add(item);
            }
        }
        "getAddedNotSettingItem = ".concat(String.valueOf(arrayList));
        return arrayList;
    }

    /**
     * Returns the available cards in the order the user saved. Cards absent from the saved order
     * follow, sorted by id.
     */
    public static ArrayList<SettingItem> getAddedSettingItems(Context context) {
        ArrayList<SettingItem> arrayList = new ArrayList<>();
        Iterator<SettingItem> it = settingItems.iterator();
        while (it.hasNext()) {
            SettingItem next = it.next();
            if (CardStatusUtils.isCardAvailable(context, next.getPrefKey())) {
                arrayList.add(next);
            }
        }
        "getAddedSettingItem = ".concat(String.valueOf(arrayList));
        // The saved order is read once, before sorting, so the comparator works from a single
        // snapshot.
        final ArrayList<String> settingOrder = SettingOrderManager.getInstance().getSettingOrder();
        Collections.sort(arrayList, new Comparator<SettingItem>() {

            @Override
            public int compare(SettingItem item1, SettingItem item2) {

                // indexOf returns -1 for a key missing from the saved order. For example, with
                // saved order [key_stock, key_note], the entries stock(10), note(4), game(3) and
                // health(6) sort to stock, note, game, health.
                int order1 = settingOrder.indexOf(item1.getPrefKey());
                int order2 = settingOrder.indexOf(item2.getPrefKey());
                if (order1 >= 0 && order2 >= 0) {
                    return order1 - order2;
                }
                // When neither key is saved, the cards are ordered by ascending id, which is the
                // enum ordinal.
                if (order1 == -1 && order2 == -1) {
                    return item1.getId() - item2.getId();
                }
                // When only one key is saved, that card sorts first, so saved cards always come
                // before unsaved ones.
                return order1 >= 0 ? -1 : 1;
            }
        });

        return arrayList;
    }
}
