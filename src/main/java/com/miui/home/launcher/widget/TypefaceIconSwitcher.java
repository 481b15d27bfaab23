/*
 * A two-view switcher of TypefaceIconView children that shows an icon pattern looked up from an
 * integer resource id. setPattern loads the pattern into the hidden view and switches to it.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.miui.home.launcher.util.typeface.TypefaceIconView;

public class TypefaceIconSwitcher extends ViewSwitcher {
    public TypefaceIconSwitcher(Context context) {
        super(context);
    }

    public TypefaceIconSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports the TextSwitcher class name to accessibility services.
     */
    public CharSequence getAccessibilityClassName() {
        return TextSwitcher.class.getName();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TypefaceIconView) {
            super.addView(child, index, params);
            return;
        }
        throw new IllegalArgumentException("TextSwitcher children must be instances of TypefaceIconView");
    }

    /**
     * Changes the visible icon in place without switching. Unlike setPattern, an unknown resource
     * id throws Resources.NotFoundException here.
     */
    public void setCurrentPattern(int pattern) {
        ((TypefaceIconView) getCurrentView()).setPattern(getResources().getInteger(pattern));
    }

    public void setPattern(int pattern) {
        TypefaceIconView next = (TypefaceIconView) getNextView();
        try {
            next.setPattern(getResources().getInteger(pattern));
        } catch (Resources.NotFoundException e) {
            // An unknown resource still switches, but to a blank icon.
            next.setText("");
        }
        showNext();
    }

    /**
     * Colors the hidden view that the next setPattern will show, so call it before that switch.
     */
    public void setPatternColor(int color) {
        ((TypefaceIconView) getNextView()).setPatternColor(color);
    }
}
