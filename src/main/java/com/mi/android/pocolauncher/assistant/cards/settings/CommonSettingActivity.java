/*
 * Detail page for a single card, chosen by the pref key passed in the "setting_type" extra.
 * onCreate looks up the item, copies its title, description, icons and detail-page flag into
 * fields, sets up the title bar and tries to use the wallpaper as the background; any failure logs
 * the error and finishes. refreshViews fills the icon, name and description, and on resume
 * updateButtons sets the remove link and the manage button from the card's current visibility. The
 * manage button either adds the card or opens that card's own settings page, depending on the
 * static buttonState. Each add or remove writes the enabled flag, saves the card order again and
 * refreshes the assistant view.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.WindowUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.CabSettingActivity;
import com.mi.android.pocolauncher.assistant.stock.api.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.home.HomeActivity;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CommonSettingActivity extends BaseSettingActivity implements View.OnClickListener {

    private String title;
    private String description;
    private int iconRes;
    private String prefKey;
    private TextView titleView;
    private ImageView backButton;
    private TextView nameView;
    private TextView descView;
    private ImageView manageIcon;
    private Button manageButton;
    private TextView removeView;
    private String iconUrl;
    private boolean hasDetailPage;
    private int briefImageRes;
    private ImageView briefIcon;
    private LinearLayout briefContainer;
    private LinearLayout titleBarContainer;
    /**
     * Static, so it is shared by every instance. It is set to 0 when the card is not added and to
     * 1 when it is added and has a detail page; an added card with no detail page leaves it as it
     * was, but then the button is disabled.
     */
    private static int buttonState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_common_setting);
        WindowUtils.init(this);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        Intent intent = getIntent();
        // Any exception here ends the page, whether the item is missing or one of its resource ids
        // cannot be resolved by getString.
        try {
            SettingItem item = SettingCardManager.findByPrefKey(intent.getStringExtra("setting_type"));
            if (item == null) {
                throw new Exception("item null");
            }
            title = getString(item.getTitleId());
            iconUrl = item.getIconUrl();
            description = getString(item.getResContentDetailId());
            prefKey = item.getPrefKey();
            briefImageRes = item.getDetailBriefImage();
            iconRes = item.getResIconId();
            hasDetailPage = item.hasSettingDetailPage();
            briefIcon = (ImageView) findViewById(R.id.iv_setting_brief_icon);
            titleBarContainer = (LinearLayout) findViewById(R.id.ll_title_bar_container);
            titleView = (TextView) findViewById(R.id.title);
            backButton = (ImageView) findViewById(R.id.back);
            titleView.setText(title);
            backButton.setOnClickListener(this);
            try {
                // A failure to read the wallpaper is ignored, and the layout's own background
                // stays.
                findViewById(R.id.ll_setting_root).setBackground(WallpaperManager.getInstance(CommonSettingActivity.this).getDrawable());
            } catch (Exception ex) {

            }

            refreshViews();
            briefContainer = (LinearLayout) findViewById(R.id.ll_setting_brief);

        } catch (Exception e) {
            LogUtil.error("CommonSettingActivity", e.getMessage());
            finish();
        }
    }

    private void refreshViews() {
        // On a light wallpaper the back icon and title switch to dark versions so they stay
        // visible; otherwise the layout defaults stay.
        if (AssistHolderController.getInstance().isLightWallpaper()) {
            backButton.setBackgroundResource(R.drawable.ms_actionbar_back);
            titleView.setTextColor(getResources().getColor(R.color.black));
        }
        if (TextUtils.equals(prefKey, "key_stock")) {
            // For the stock card, color schema 1 picks the red icon and brief image and 0 picks
            // the green ones; any other value keeps the item's own images.
            if (StockPreferences.getColorSchema(this) == 1 && iconRes != R.drawable.ms_l_stock_red) {
                iconRes = R.drawable.ms_l_stock_red;
                briefImageRes = R.drawable.ms_iv_setting_card_brief_stock_red;

            } else if (StockPreferences.getColorSchema(this) == 0 && iconRes != R.drawable.ms_l_stock_green) {
                iconRes = R.drawable.ms_l_stock_green;
                briefImageRes = R.drawable.ms_iv_setting_card_brief_stock_green;
            }
        }

        // -1 means the item has no image, so the view is hidden with GONE and takes no space.
        if (briefImageRes != -1) {
            briefIcon.setImageResource(briefImageRes);
            briefIcon.setVisibility(View.VISIBLE);
        } else {
            briefIcon.setVisibility(View.GONE);
        }
        // Views are looked up again on every call, since this runs from both onCreate and
        // onResume.
        manageIcon = (ImageView) findViewById(R.id.iv_setting_manage_icon);
        if (iconRes != -1) {
            manageIcon.setImageResource(iconRes);
            manageIcon.setVisibility(View.VISIBLE);
        } else {
            manageIcon.setVisibility(View.GONE);
        }
        nameView = (TextView) findViewById(R.id.tv_setting_name);
        if (!TextUtils.isEmpty(title)) {
            nameView.setText(title);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }
        descView = (TextView) findViewById(R.id.tv_setting_desc);
        if (!TextUtils.isEmpty(description)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(description);

        } else {
            descView.setVisibility(View.GONE);
        }
        manageButton = (Button) findViewById(R.id.btn_setting_manage);
        // updateButtons uses manageButton and removeView, so it needs these lookups from an
        // earlier refreshViews call.
        manageButton.setOnClickListener(this);
        removeView = (TextView) findViewById(R.id.tv_setting_rm);
        removeView.setOnClickListener(this);
    }

    /**
     * An empty key is ignored. Otherwise the enabled flag is written first, so the following save
     * and button update see the new state.
     */
    private void changeSetting(String preKey, boolean isAdd) {
        if (TextUtils.isEmpty(preKey)) {
            return;
        }
        CardStatusUtils.setCardEnabled(CommonSettingActivity.this, preKey, isAdd);
        saveCardList();
        updateButtons();
    }

    private void updateButtons() {
        boolean isAdded = CardStatusUtils.isCardVisible(CommonSettingActivity.this, prefKey);
        // INVISIBLE rather than GONE keeps the link's space, so the layout does not shift when a
        // card is added or removed.
        removeView.setVisibility(isAdded ? View.VISIBLE : View.INVISIBLE);
        if (isAdded) {
            if (hasDetailPage) {
                manageButton.setEnabled(true);
                manageButton.setText(R.string.ms_setting_btn_setting);
                buttonState = 1;
            } else {
                // Without a detail page, an added card has nothing more to open, so the button
                // only shows "added" and is disabled.
                manageButton.setText(R.string.ms_setting_btn_added);
                manageButton.setEnabled(false);
            }

        } else {
            manageButton.setEnabled(true);
            manageButton.setText(R.string.ms_setting_btn_add);
            buttonState = 0;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_setting_rm) {
            changeSetting(prefKey, false);
        } else if (id == R.id.btn_setting_manage) {
            // State 1 opens a page only for the stock, cab and agenda keys; any other added card
            // with a detail page does nothing here.
            switch (buttonState) {
                case 0:
                    changeSetting(prefKey, true);
                    break;
                case 1:
                    if (TextUtils.equals(prefKey, "key_stock")) {
                        startActivity(new Intent(CommonSettingActivity.this, HomeActivity.class));
                        break;
                    }
                    if (TextUtils.equals(prefKey, "key_ola_trip")) {
                        Intent intent = new Intent(CommonSettingActivity.this, CabSettingActivity.class);
                        // The cab page receives the same "setting_type" extra that this page was
                        // started with.
                        intent.putExtra("setting_type", prefKey);
                        startActivity(intent);
                        break;
                    }
                    if (TextUtils.equals(prefKey, "key_agenda_assistant")) {
                        startActivity(new Intent(CommonSettingActivity.this, AgendaSettingActivity.class));
                        break;
                    }
                    break;
            }
        } else if (id == R.id.back) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Builds the order from SettingCardManager's lists instead of from adapters, in the same order
     * as the card list screen: added, not added, hidden.
     */
    private void saveCardList() {
        ArrayList<SettingItem> hiddenSettingItems = SettingCardManager.getHiddenSettingItems(CommonSettingActivity.this);
        ArrayList<SettingItem> addedSettingItems = SettingCardManager.getAddedSettingItems(CommonSettingActivity.this);
        ArrayList<SettingItem> addedNotSettingItems = SettingCardManager.getAddedNotSettingItems(CommonSettingActivity.this);
        List<SettingItem> cardList = new ArrayList<>();
        cardList.addAll(addedSettingItems);
        cardList.addAll(addedNotSettingItems);
        cardList.addAll(hiddenSettingItems);
        SettingOrderManager.getInstance().saveSettingOrder(cardList.toString());
        AssistHolderController.getInstance().refreshView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // updateButtons runs before refreshViews and uses the manage button and remove link that
        // refreshViews already found during onCreate.
        updateButtons();
        refreshViews();
    }
}
