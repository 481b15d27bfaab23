/*
 * Header bar for category editing: a centered name field with a clear button, plus cancel and
 * confirm icons. The views are looked up in onFinishInflate, so every other method works only
 * after inflation. Cancel and confirm clicks go to one HeaderActionListener if it is set, and each
 * click is then reported to the analytics helper.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CategoryAppChooseHeaderView extends FrameLayout {
    TypefaceIconView cancelButton;
    TypefaceIconView okButton;
    public EditText editText;
    public View bottomLine;
    public ImageView clearButton;
    /**
     * Set through setListener; while it is null, cancel and confirm clicks do nothing except the
     * tracking call.
     */
    HeaderActionListener listener;
    public Context context;

    public CategoryAppChooseHeaderView(Context context2) {
        this(context2, null);
    }

    public CategoryAppChooseHeaderView(Context context2, AttributeSet attrs) {
        this(context2, attrs, 0);
    }

    public CategoryAppChooseHeaderView(Context context2, AttributeSet attrs, int defStyle) {
        super(context2, attrs, defStyle);
        this.context = context2;
    }

    @SensorsDataInstrumented
    private void onSaveClick(View v) {
        if (this.listener != null) {
            this.listener.onSave();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCancelClick(View v) {
        if (this.listener != null) {
            this.listener.onCancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onClearClick(View v) {
        // Clearing only empties the field; no listener is notified.
        this.editText.setText("");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Never returns null: a null Editable from the field becomes an empty string.
     */
    public String getText() {
        if (this.editText.getText() == null) {
            return "";
        }
        return this.editText.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.editText = (EditText) findViewById(R.id.edit_category_text);
        this.bottomLine = findViewById(R.id.edit_text_bottom_line);
        this.clearButton = (ImageView) findViewById(R.id.btn_del);
        this.clearButton.setOnClickListener(v -> onClearClick(v));
        this.cancelButton = (TypefaceIconView) findViewById(R.id.btn_cancel);
        this.okButton = (TypefaceIconView) findViewById(R.id.btn_ok);
        // Each icon view draws a glyph chosen by an integer resource, so one view class shows both
        // the quit and the complete symbols.
        this.cancelButton.setPattern(getResources().getInteger(R.integer.quit));
        this.okButton.setPattern(getResources().getInteger(R.integer.complete));
        this.cancelButton.setOnClickListener(v -> onCancelClick(v));
        this.okButton.setOnClickListener(v -> onSaveClick(v));
        this.editText.setGravity(Gravity.CENTER);
        // The field starts unfocused when the header first appears.
        this.editText.clearFocus();
    }

    public void setBackBtnVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        this.cancelButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setIconColor(ColorStateList stateList) {
        this.okButton.setTextColor(stateList);
        this.cancelButton.setTextColor(stateList);
    }

    public void setListener(HeaderActionListener listener2) {
        this.listener = listener2;
    }

    public void setText(String name) {
        this.editText.setText(name);
    }

    /**
     * Callbacks for the two header buttons; CategoryAppChooseView supplies one that validates the
     * name and selection before saving.
     */
    public interface HeaderActionListener {
        void onCancel();

        void onSave();

    }

}
