package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;

/**
 * An item's view on the home screen, in the hotseat or a folder: the icon image inside its
 * container, a message bubble over it and the title under it (views icon_container, icon_icon,
 * icon_msg and icon_title of the layout).
 */
public abstract class ItemIcon extends LinearLayout {
    public ImageView iconImageView;
    protected View iconContainer;
    protected TextView titleView;
    protected TextView messageView;

    /** What the launcher answers for its icons; it hands itself to every icon as click listener. */
    public interface Listener {
    }

    public ItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImageView = findViewById(R.id.icon_icon);
        titleView = findViewById(R.id.icon_title);
        messageView = findViewById(R.id.icon_msg);
        iconContainer = findViewById(R.id.icon_container);
        if (iconContainer == null) {
            iconContainer = iconImageView;
        }
    }

    /** On the home screen, in the hotseat and folders the icon takes the size chosen in the icon layout. */
    void applyIconZoom() {
        iconImageView.getLayoutParams().width = iconImageView.getLayoutParams().height =
                LauncherUtils2.applyIconScale(DefaultPrefManager.sInstance.getIconZoomRatio(), LauncherUtils2.getIconConfig());
    }

    public ImageView getIcon() {
        return iconImageView;
    }

    public View getIconContainer() {
        return iconContainer;
    }

    public TextView getTitle() {
        return titleView;
    }

    /** The icon image's bounds inside this view. */
    public Rect getIconLocation() {
        Rect rect = new Rect(0, 0, iconImageView.getWidth(), iconImageView.getHeight());
        offsetDescendantRectToMyCoords(iconImageView, rect);
        return rect;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        setContentDescription(title);
    }

    public void setIsHideTitle(boolean hide) {
        titleView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setIsHideShadow(boolean hide) {
        if (hide) {
            titleView.setShadowLayer(0, 0, 0, 0);
        } else {
            titleView.setShadowLayer(2, 0, 1, getResources().getColor(R.color.icon_title_shadow));
        }
    }

    /** Shows the text in the bubble over the icon; null or empty hides the bubble. */
    public void setMessage(String message) {
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
