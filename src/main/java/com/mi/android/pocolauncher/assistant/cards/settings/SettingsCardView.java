package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The last card of the assistant screen, root of ms_setting_card_view: a tap opens the card
 * settings.
 */
public class SettingsCardView extends LinearLayout implements View.OnClickListener {

    public SettingsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        getContext().startActivity(new Intent(getContext(), CardSettingsActivity.class));
    }
}
