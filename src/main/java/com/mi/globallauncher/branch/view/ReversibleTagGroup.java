/*
 * Shows a list of strings as rounded text tags that wrap onto new lines, with the lines filling
 * from the right edge in a right-to-left layout. setTags rebuilds the children, and the two colour
 * setters store a colour for later tags and restyle the current ones. onMeasure and onLayout apply
 * the same wrap rule, so the height measured for a width matches the rows that are later placed. A
 * tap on a tag passes its string to whatever listener is set at the time of the tap.
 */
package com.mi.globallauncher.branch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Words as tags that flow into lines, from the right in a right-to-left layout. A tap on a tag hands
 * its text to the TagClickListener. setBackgroundColor colours the tags, not the group.
 */
public class ReversibleTagGroup extends ViewGroup {
    private int textColor = Color.BLACK;
    private int tagColor = Color.WHITE;
    private TagClickListener tagClickListener;
    /**
     * Gap in pixels (8dp), used both between tags on one line and between lines.
     */
    private final int spacing;

    public ReversibleTagGroup(Context context) {
        this(context, null);
    }

    public ReversibleTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public interface TagClickListener {
        void onTagClick(String tag);
    }

    /**
     * Each call drops all earlier tags and their click handlers. setTextColor casts every child to
     * TextView, so only this method should add children.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        for (final String tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setSingleLine();
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setPadding(dp(12), dp(6), dp(12), dp(6));
            view.setTextColor(textColor);
            // tagBackground builds a new drawable on each call, so no two tags share one.
            view.setBackground(tagBackground());
            // The listener is read at tap time, so it can be set before or after setTags. While it
            // is null, taps do nothing.
            view.setOnClickListener(v -> {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tag);
                }
            });
            addView(view);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        tagColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackground(tagBackground());
        }
    }

    public void setOnTagClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }

    private GradientDrawable tagBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(tagColor);
        background.setCornerRadius(dp(16));
        return background;
    }

    /**
     * Converts dp to pixels and truncates. For example, 8dp at a density of 2.75 gives 22.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, wrapping never happens and all tags sit on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Math.max stops a negative size when the padding is wider than the size given.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 check keeps a tag wider than the line alone on its own line rather than
            // breaking before it. For example, with maxWidth 300, spacing 22 and tags 120 wide:
            // after the first tag x is 142, the second fits (262) and x becomes 284, and the third
            // (404) wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // Subtracts the spacing that was added after the last tag on the line.
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The exact size is taken as given. Otherwise the widest line plus padding is used, capped
        // by an AT_MOST limit.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual bounds rather than the measure spec, so the rows match onMeasure only
        // when the measured width is the width laid out.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        boolean reversed = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            if (x > 0 && x + width > maxWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // In right-to-left layout, x is counted from the right content edge, which mirrors the
            // left-to-right position.
            int left = reversed ? r - l - getPaddingRight() - x - width : getPaddingLeft() + x;
            child.layout(left, y, left + width, y + child.getMeasuredHeight());
            x += width + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
