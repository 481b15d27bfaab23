/*
 * Shows one game of a card by inflating gbg_game_item into itself and filling it in update.
 * applyStyle sets colors from the card's theme and is called after update. The caller sets the
 * orientation; GameRowsCard makes it vertical.
 */
package com.miui.home.gamebooster.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.home.gamebooster.presenter.CardHelper;
import com.miui.home.gamebooster.presenter.CardTheme;

/**
 * One game of a card: icon, name, description and a play button; its orientation comes from the
 * card's layout.
 */
public class GameItemView extends LinearLayout {
    private RoundedImageView icon;
    private TextView name;
    private TextView desc;
    private TextView button;

    public GameItemView(Context context) {
        this(context, null);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view, so the game views become its own children.
        inflate(context, R.layout.gbg_game_item, this);
        icon = findViewById(R.id.game_icon);
        name = findViewById(R.id.game_name);
        desc = findViewById(R.id.game_desc);
        button = findViewById(R.id.game_button);
    }

    public void update(BannerCardBean bean, GameListItem item, String buttonText) {
        CardHelper.loadImage(getContext(), item.getIcon(), icon, R.drawable.gbg_image_placeholder);
        name.setText(item.getName());
        desc.setText(item.getDesc());
        // An empty description is hidden so the cell does not keep a blank line.
        desc.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);
        // An empty button text falls back to the gbg_play string.
        button.setText(TextUtils.isEmpty(buttonText) ? getContext().getString(R.string.gbg_play) : buttonText);
        // Set visible on every update.
        button.setVisibility(View.VISIBLE);
        // The whole cell and its button both open the game through CardHelper.bindClick.
        CardHelper.bindClick(getContext(), bean, item, this, button);
    }

    public void applyStyle(CardTheme cardTheme) {
        name.setTextColor(cardTheme.getTitleColor());
        desc.setTextColor(cardTheme.getSubtitleColor());
    }
}
