/*
 * Preference whose widget slot holds a tips view. setTipsVisible stores the flag and asks for a
 * rebind, and onBindView then shows or hides that view from the flag.
 */
package com.mi.android.globallaunches.commonlib.ui.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.globallaunches.commonlib.R;

/**
 * A preference with a dot beside it that marks something new to look at.
 */
public class PreferenceWithTips extends Preference {
    private boolean tipsVisible;

    public PreferenceWithTips(Context context) {
        this(context, null);
    }

    public PreferenceWithTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the two-argument constructor, which the one-argument constructor also reaches, so
        // every instance gets the tips widget.
        setWidgetLayoutResource(R.layout.preference_widget_tips);
    }

    public boolean isTipsVisible() {
        return tipsVisible;
    }

    public void setTipsVisible(boolean visible) {
        if (tipsVisible != visible) {
            tipsVisible = visible;
            // notifyChanged makes the list rebind this preference, and that rebind is when
            // onBindView applies the new flag. An unchanged value skips the rebind.
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View tips = view.findViewById(R.id.tips);
        // A widget layout without R.id.tips leaves the row as it is.
        if (tips != null) {
            tips.setVisibility(tipsVisible ? View.VISIBLE : View.GONE);
        }
    }
}
