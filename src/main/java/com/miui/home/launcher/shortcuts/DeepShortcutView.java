package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.AbstractFloatingView;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo2;

/** A popup row of an app shortcut (or of the launcher's own item): its icon and label; a tap starts it. */
public class DeepShortcutView extends LinearLayout implements View.OnClickListener {
    private View iconView;
    private TextView bubbleText;

    public DeepShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.deep_shortcut_icon);
        bubbleText = findViewById(R.id.bubble_text);
    }

    public View getIconView() {
        return iconView;
    }

    public TextView getBubbleText() {
        return bubbleText;
    }

    /** Shows the shortcut; a tap starts it the launcher's way, from the icon the popup opened on. */
    public void bind(ShortcutInfo2 info, DeepShortcutInfo shortcut, View opener) {
        setTag(info);
        iconView.setBackground(info.icon);
        CharSequence longLabel = shortcut.shortcutInfo.getLongLabel();
        bubbleText.setText(longLabel != null && longLabel.length() > 0 ? longLabel : info.title);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Launcher launcher = Launcher.fromContext(getContext());
        launcher.onClick(this);
        AbstractFloatingView.closeAllOpenViews(launcher, true);
    }
}
