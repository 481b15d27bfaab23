/*
 * Same adapter-driven layout as LinearLayoutForListView but laid out in a row; the superclass
 * constructor calls initOrientation, so this override sets the orientation before any child is
 * added.
 */
package com.mi.android.pocolauncher.assistant.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;

public class HorizontalLinearLayoutForListView extends LinearLayoutForListView {
	
	public HorizontalLinearLayoutForListView(Context context) {
		super(context);
	}

	public HorizontalLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initOrientation() {
		setOrientation(HORIZONTAL);
	}
}
