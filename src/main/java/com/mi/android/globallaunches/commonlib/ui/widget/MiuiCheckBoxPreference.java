/*
 * Check box preference that adds no behaviour to CheckBoxPreference. Each of its four constructors
 * forwards its arguments unchanged, so it can stand in for the framework class in preference XML,
 * with or without a style.
 */
package com.mi.android.globallaunches.commonlib.ui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * The settings screens' check box preference.
 */
public class MiuiCheckBoxPreference extends CheckBoxPreference {

    public MiuiCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * The constructor the preference inflater calls for an XML entry.
     */
    public MiuiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
