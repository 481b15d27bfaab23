/*
 * Reads and writes the user's card order, stored as a JSON array of {"prefKey":...} objects under
 * the "settings_data" preference. getSettingOrder turns that array into a list of keys, which is
 * used both to sort the setting items and, in getOrderedCardList, to sort and filter the tab
 * cards. getSettingJson builds a default array of the same shape from the card catalogue, sorted
 * by id.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.manager.CardManager;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingOrderManager {
    private static final String TAG = "b";
    private static SettingOrderManager instance;


    private SettingOrderManager() {
    }

    /**
     * Lazily creates the single instance, checking again inside the lock so that two threads
     * cannot both construct one.
     */
    public static SettingOrderManager getInstance() {
        if (instance == null) {
            synchronized (SettingOrderManager.class) {
                if (instance == null) {
                    instance = new SettingOrderManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null argument writes nothing and keeps the stored order. Any other string is stored as is,
     * without being checked as JSON.
     */
    public static void saveSettingOrder(String jsonStr) {
        if (jsonStr != null) {
            "saveDB result=".concat(String.valueOf(jsonStr));
            PrefsUtil.putString("settings_data", jsonStr);
        }
    }

    /**
     * Returns the saved keys in array order, skipping objects whose prefKey is missing or empty.
     * Missing or empty stored data gives an empty list.
     */
    public static ArrayList<String> getSettingOrder() {
        ArrayList<String> list = new ArrayList<>();
        String json = PrefsUtil.getString("settings_data", "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            final JSONArray jsonArray = new JSONArray(json);
            new StringBuilder("getSettingOrder ->").append(jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object, and the loop stops at that
                // point.
                final String optString = jsonArray.getJSONObject(i).optString("prefKey");
                if (!TextUtils.isEmpty(optString)) {
                    list.add(optString);
                }
            }
        } catch (JSONException ex) {
            LogUtil.error(SettingOrderManager.TAG, "JSONException ", ex);
        }
        "getCardOrder : ".concat(String.valueOf(list));
        return list;
    }

    /**
     * Uses the same rule as the setting-item comparator: saved cards first, by saved position.
     * Unsaved cards follow, ordered by title resource id instead of card id.
     */
    private static int compareCards(ArrayList list, TabInfo tabInfo1, TabInfo tabInfo2) {
        int firstIndex = list.indexOf(tabInfo1.title);
        int secondIndex = list.indexOf(tabInfo2.title);
        if (firstIndex >= 0 && secondIndex >= 0) {
            return firstIndex - secondIndex;
        }
        if (firstIndex == -1 && secondIndex == -1) {
            return tabInfo1.titleResId - tabInfo2.titleResId;
        }
        return firstIndex == -1 ? 1 : -1;
    }

    /**
     * Sorts the source cards by the saved order, then adds the fixed cards, then keeps only the
     * available ones. Filtering runs last, so the fixed cards are filtered too.
     */
    public final synchronized List<TabInfo> getOrderedCardList(Context context) {
        List<TabInfo> orderedSourceList = CardManager.getOrderedSourceList();
        getInstance();
        final ArrayList<String> settingOrder = getSettingOrder();
        Collections.sort(orderedSourceList, (left, right) -> compareCards(settingOrder, left, right));
        "getOrderedCardList : ".concat(String.valueOf(orderedSourceList));
        // Only key_search and key_settings are placed: search goes to the front and settings to
        // the end. Any other fixed card is ignored.
        List<TabInfo> fixedCards = CardManager.getFixedCards();
        if (fixedCards.size() > 0) {
            for (final TabInfo tabInfo : fixedCards) {
                if (tabInfo.title.equals("key_search")) {
                    orderedSourceList.add(0, tabInfo);
                } else if (tabInfo.title.equals("key_settings")) {
                    orderedSourceList.add(tabInfo);
                }
            }
        }
        List<TabInfo> availableCards = new ArrayList<>();
        if (orderedSourceList != null) {
            for (final TabInfo tabInfo : orderedSourceList) {
                final boolean cardAvailable = CardStatusUtils.isCardAvailable(context, tabInfo.title);
                new StringBuilder("card :").append(tabInfo.title).append(" should be filter :").append(!cardAvailable);
                if (cardAvailable) {
                    availableCards.add(tabInfo);
                }
            }
        }
        "filterCardSource: ".concat(String.valueOf(availableCards));
        return availableCards;
    }

    /**
     * Produces the catalogue as a JSON order array sorted by id, starting with
     * [{"prefKey":"key_shortcuts"},{"prefKey":"key_app_recomment"},...].
     */
    public final String getSettingJson() {
        JSONArray jsonArray = new JSONArray();
        ArrayList<SettingItem> arrayList = new ArrayList<>();
        arrayList.addAll(SettingCardManager.settingItems);
        Collections.sort(arrayList, (item1, item2) -> item1.getId() - item2.getId());
        try {
            // Each item is parsed from its toString, so that output must stay a valid JSON object.
            // A failure stops the loop, and the array built so far is returned.
            for (Object opt : arrayList) {
                jsonArray.put(new JSONObject(opt.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new StringBuilder("array.toString() : ").append(jsonArray.toString());
        return jsonArray.toString();
    }
}
