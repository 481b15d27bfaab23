/*
 * A RelativeLayout title bar that, once its own XML inflation finishes, inflates a title layout
 * into itself and caches the back icon, title text, action container and background container
 * views. The setters pass their values straight to those cached views, so they rely on
 * onFinishInflate having run before any of them is called.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.newsflow.R;

public class ActionBar extends RelativeLayout {
    public FrameLayout actionContainer;
    public ImageView backIcon;
    private View containerView;
    private EditText editText;
    private TextView titleView;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Passing this with attachToRoot true adds the layout's views as children of this bar,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.nf_layout_title, this, true);
        this.backIcon = (ImageView) findViewById(R.id.back);
        this.titleView = (TextView) findViewById(R.id.title);
        this.actionContainer = (FrameLayout) findViewById(R.id.action_container);
        this.containerView = findViewById(R.id.action_bar_container);
    }

    /**
     * The resource is applied to the inner container found by id, not to this bar itself.
     */
    public void setBackGroundColor(int resId) {
        this.containerView.setBackgroundResource(resId);
    }

    public void setBackIconColor(int resId) {
        // resId is a color resource, resolved to a color value and applied as a color filter that
        // tints the icon.
        this.backIcon.setColorFilter(getContext().getResources().getColor(resId));
    }

    public void setOnBackPressListener(OnClickListener listener) {
        this.backIcon.setOnClickListener(listener);
    }

    public void setTitle(int title) {
        this.titleView.setText(title);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleColor(int resId) {
        this.titleView.setTextColor(getContext().getResources().getColor(resId));
    }
}
