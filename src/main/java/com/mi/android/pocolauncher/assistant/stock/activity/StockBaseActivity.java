/*
 * Base for stock screens: onCreate sets the content view from the subclass's layout id, then tints
 * the status bar with the subclass's color, so subclasses only supply those two values.
 */
package com.mi.android.pocolauncher.assistant.stock.activity;

import android.os.Bundle;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;

public abstract class StockBaseActivity extends BaseActivity {
    protected abstract int getLayoutId();

    protected abstract int getStatusBarColor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        StatusBarCompat.setStatusBarColor(this, getStatusBarColor());
    }
}
