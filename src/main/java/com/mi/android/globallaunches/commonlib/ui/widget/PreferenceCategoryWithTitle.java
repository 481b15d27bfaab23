/*
 * Preference category that adds nothing to PreferenceCategory. Its three constructors forward
 * their arguments unchanged, so it can be declared in preference XML.
 */
package com.mi.android.globallaunches.commonlib.ui.widget;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

/**
 * A preference category that shows its title above its preferences.
 */
public class PreferenceCategoryWithTitle extends PreferenceCategory {

    public PreferenceCategoryWithTitle(Context context) {
        super(context);
    }

    /**
     * The constructor the preference inflater uses for an XML entry.
     */
    public PreferenceCategoryWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryWithTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
