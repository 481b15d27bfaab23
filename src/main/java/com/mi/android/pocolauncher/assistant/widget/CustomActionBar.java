/*
 * Action bar whose children come from ms_action_bar, inflated into itself in onFinishInflate.
 * Every setter dereferences those child views, so they can only be used after inflation from XML
 * has finished. It offers a title, a back button, a search field with a clear button, and an image
 * action button whose listener and icon the caller supplies.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomActionBar extends RelativeLayout {
	
	/**
	 * Public so callers can show or hide it; it starts INVISIBLE, keeping its space, and empties
	 * the search text when tapped.
	 */
	public View clearButton;
	
	private View actionBarContainer;
	private View backButton;
	private ImageView actionButton;
	private EditText editText;
	private TextView titleView;
	private View searchContainer;
	
	public CustomActionBar(Context context) {
		this(context, null);
	}

	public CustomActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void setSearchVisible(boolean visible) {
		this.searchContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public final void setTitleVisible(boolean visible) {
		this.titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public ImageView getActionBtn() {
		return actionButton;
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Passing this as root with attach true adds the inflated layout as a child, so the
		// findViewById calls below search inside it.
		LayoutInflater.from(getContext()).inflate(R.layout.ms_action_bar, this, true);
		backButton = findViewById(R.id.back);
		titleView = findViewById(R.id.title);
		editText = findViewById(R.id.edit_text);
		actionButton = findViewById(R.id.btn_action);
		searchContainer = findViewById(R.id.search_container);
		actionBarContainer = findViewById(R.id.action_bar_container);
		clearButton = findViewById(R.id.btn_clear);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				onClearClick(view);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	private void onClearClick(View view){
		editText.setText("");
	}

	public void setActionBtnClickListener(OnClickListener onClickListener) {
		actionButton.setOnClickListener(onClickListener);
	}

	/**
	 * Setting an icon also forces the button visible.
	 */
	public void setActionBtnImgRes(int resId) {
		actionButton.setImageResource(resId);
		actionButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a resource id, applied through setBackgroundResource to the container rather than as a
	 * color value.
	 */
	public void setBackGroundColor(int colorId) {
		actionBarContainer.setBackgroundResource(colorId);
	}

	public void setOnBackPressListener(OnClickListener onClickListener) {
		backButton.setOnClickListener(onClickListener);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
