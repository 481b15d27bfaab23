/*
 * Lets the user pick which assistant cards are shown, using two lists: added and not added.
 * Toggling a row moves its item from one adapter to the other, updates the "more cards" label and
 * saves. Dragging reorders the added list by swapping items in place, and the order is saved when
 * the item is dropped. Each save joins the added items, the not-added items and the hidden items
 * into one stored string, then refreshes the assistant view. Tapping a row opens that card's
 * settings page. Coming back from that page reloads both lists from SettingCardManager.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.activity.HomeWatcherActivity;
import com.mi.android.globallaunches.commonlib.util.WindowUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.DynamicListView;

import java.util.ArrayList;
import java.util.List;

public class CardSettingsActivity extends HomeWatcherActivity {

    private DynamicListView addedList;
    SettingOrderAdapter notAddedAdapter;
    private SettingOrderAdapter addedAdapter;
    private TextView moreCardsView;
    private TextView titleView;
    private ImageView backView;
    private DynamicListView notAddedList;
    /**
     * Hidden items are loaded once in onCreate and never shown. They are added last on every save,
     * so they stay in the stored order.
     */
    private List<SettingItem> settingItems = new ArrayList<>();

    /**
     * True from onRearrangeStart to onRearrangeEnd; row clicks are ignored while it is set, so
     * dropping a dragged row does not also open its settings page.
     */
    boolean dragging = false;
    private final String logTag = "CardSettingsActivity";

    /**
     * Attached only to the added list, so only added cards can be reordered.
     */
    private DynamicListView.RearrangeListener orderChangeListener = new DynamicListView.RearrangeListener() {
        @Override
        public void onRearrangeStart() {
            dragging = true;
            // Clears toggleEnabled on both adapters for the length of the drag; it is set back
            // only after the new order has been saved.
            addedAdapter.toggleEnabled = false;
            notAddedAdapter.toggleEnabled = false;
            if (addedList != null) {
                // Keeps the parent view from intercepting touches, so a scrolling container does
                // not take over the drag gesture.
                addedList.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onRearrangeEnd() {
            // Swaps have already been applied to addedAdapter.items in onRearrange, so the
            // saved order is the one just dropped; toggles are turned back on only after saving.
            addedAdapter.notifyDataSetChanged();
            saveCardList();
            dragging = false;
            if (addedList != null) {
                addedList.getParent().requestDisallowInterceptTouchEvent(false);
            }
            addedAdapter.toggleEnabled = true;
            notAddedAdapter.toggleEnabled = true;
        }

        @Override
        public void onRearrange(int from, int to) {
            new StringBuilder("onRearrange from ").append(from).append(" to ").append(to);
            // Positions at or beyond the list size are ignored; with three items, a move to index
            // 3 changes nothing.
            if (from >= addedAdapter.items.size() || to >= addedAdapter.items.size()) {
                return;
            }
            // Swaps the two entries instead of moving one: [A,B,C] with from 0 and to 1 becomes
            // [B,A,C].
            SettingItem settingItem = addedAdapter.items.get(from);
            addedAdapter.items.set(from, addedAdapter.items.get(to));
            addedAdapter.items.set(to, settingItem);
        }
    };

    /**
     * Shared by both adapters; isAdd gives the direction, so the same code moves an item either
     * way between the two lists.
     */
    private SettingOrderAdapter.SettingChangeListener itemOperateListener = new SettingOrderAdapter.SettingChangeListener() {
        @Override
        public void onItemToggled(SettingItem item, boolean isAdd) {
            new StringBuilder("onItemOpetate() called with: item = [").append(item).append("], isAdd = [").append(isAdd)
                    .append("]");
            if (item == null)
                return;
            if (isAdd) {
                // The item is added to the target before it is removed from the source; then the
                // label is refreshed and the new split is saved.
                addedAdapter.addItem(item);
                notAddedAdapter.removeItem(item);
            } else {
                addedAdapter.removeItem(item);
                notAddedAdapter.addItem(item);
            }
            finishOnHome();
            saveCardList();
        }
    };

    /**
     * Sets the label under the lists to "all added" once the not-added list is empty, and to
     * "more" otherwise; runs after every toggle and on resume.
     */
    private void finishOnHome() {
        if (notAddedAdapter.items.isEmpty()) {
            moreCardsView.setText(R.string.ms_setting_cards_all_added);
        } else
            moreCardsView.setText(R.string.ms_setting_cards_more);
    }

    @SensorsDataInstrumented
    private void onItemClicked(AdapterView parent, View v, int position, long id) {
        if (!dragging) {
            openSettingPage(addedAdapter.items.get(position));
        }
        // Tracked for analytics even when the click was ignored because of a drag.
        SensorsDataAutoTrackHelper.trackListView(parent, v, position);
    }

    private void openSettingPage(SettingItem settingItem) {
        // Items with no pref key, or marked disabled, open nothing.
        if (settingItem == null || TextUtils.isEmpty(settingItem.getPrefKey()) || settingItem.getDisable()) {
            return;
        }
        new StringBuilder("gotoActivity settingItem.getId()=").append(settingItem.getId());
        // The card id is compared with the FUNCTION ordinal, and a match opens the shortcut
        // settings without waiting for a result. Other cards open the common page with their pref
        // key under "setting_type", using request code 0 so that onActivityResult reloads the
        // lists.
        if (SettingCardManager.CARD_SOURCE_ID.FUNCTION.ordinal() == settingItem.getId()) {
            startActivity(new Intent(CardSettingsActivity.this, ShortcutSettingActivity.class));
            return;
        } else {
            Intent intent = new Intent(CardSettingsActivity.this, CommonSettingActivity.class);
            intent.putExtra("setting_type", settingItem.getPrefKey());
            startActivityForResult(intent, 0);
        }
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_card_settings);

        WindowUtils.init(this);

        // Must run before any save, because saveCardList appends this list.
        settingItems.addAll(SettingCardManager.getHiddenSettingItems(CardSettingsActivity.this));

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.ms_card_setting_btn);


        backView = (ImageView) findViewById(R.id.settings_back);
        backView.setOnClickListener(view -> onBackClicked(view));

        moreCardsView = (TextView) findViewById(R.id.tv_more_cards);

        addedList = (DynamicListView) findViewById(R.id.list_added);
        addedList.setRearrangeListener(orderChangeListener);

        notAddedList = (DynamicListView) findViewById(R.id.list_added_not);


        addedAdapter = new SettingOrderAdapter(this, addedList, true);
        addedAdapter.listener = itemOperateListener;
        addedAdapter.toggleEnabled = true;
        addedList.setAdapter(addedAdapter);
        addedList.setOnItemClickListener((parent, v, position, id) -> onItemClicked(parent, v, position, id));
        // Items are set after the listener and toggle flag, so the rows are bound with toggling
        // already enabled.
        addedAdapter.setItems(SettingCardManager.getAddedSettingItems(CardSettingsActivity.this));

        notAddedAdapter = new SettingOrderAdapter(this, notAddedList, false);
        notAddedAdapter.listener = itemOperateListener;
        notAddedAdapter.toggleEnabled = true;
        notAddedList.setAdapter(notAddedAdapter);
        notAddedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!dragging) {
                    openSettingPage(notAddedAdapter.items.get(position));
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // The not-added list gets the same click guard inline; it has no rearrange listener, so it
        // cannot be reordered.
        notAddedAdapter.setItems(SettingCardManager.getAddedNotSettingItems(CardSettingsActivity.this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish explicitly after the default back handling.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly; false is returned for every key, so no key is reported as
        // consumed, and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label in case the card split changed while the page was in the background.
        finishOnHome();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads both lists whatever the request or result code, because the detail page may have
        // added or removed its card.
        if (addedAdapter != null) {
            addedAdapter.setItems(SettingCardManager.getAddedSettingItems(CardSettingsActivity.this));
        }
        if (notAddedAdapter != null) {
            notAddedAdapter.setItems(SettingCardManager.getAddedNotSettingItems(CardSettingsActivity.this));
        }
    }

    private void saveCardList() {
        // Does nothing until both adapters exist, so a callback that fires early saves no partial
        // list.
        if (addedAdapter == null || notAddedAdapter == null)
            return;
        List<SettingItem> cardList = new ArrayList<>();
        cardList.addAll(addedAdapter.items);
        cardList.addAll(notAddedAdapter.items);
        cardList.addAll(settingItems);
        // Saves the order as List.toString(), so the stored format is whatever
        // SettingItem.toString produces, in the order added, not added, hidden.
        SettingOrderManager.getInstance().saveSettingOrder(cardList.toString());
        // Refreshes the assistant view right away so it matches the saved order.
        AssistHolderController.getInstance().refreshView();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }
}
