package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of the workspace: the frame around a screen's CellLayout. In edit and preview mode the
 * grid shrinks so that the neighbouring screens and the edit controls show.
 */
public class CellScreen extends FrameLayout {
    static final float EDIT_SCALE = 0.86f;
    static final float PREVIEW_SCALE = 0.7f;
    private final CellLayout cellLayout;
    private boolean editMode;
    private boolean previewMode;

    public CellScreen(Context context) {
        this(context, null);
    }

    public CellScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellLayout = new CellLayout(context);
        addView(cellLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CellLayout getCellLayout() {
        return cellLayout;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** duration: Integer.MIN_VALUE applies the mode at once, anything else animates over it. */
    public void setEditMode(boolean editMode, int duration) {
        this.editMode = editMode;
        applyScale(duration == Integer.MIN_VALUE ? 0 : Math.max(duration, 0));
    }

    public void setPreviewMode(boolean previewMode, boolean animate) {
        this.previewMode = previewMode;
        applyScale(animate ? 200 : 0);
    }

    private void applyScale(int duration) {
        float scale = previewMode ? PREVIEW_SCALE : editMode ? EDIT_SCALE : 1f;
        cellLayout.animate().cancel();
        if (duration > 0) {
            cellLayout.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
        } else {
            cellLayout.setScaleX(scale);
            cellLayout.setScaleY(scale);
        }
    }
}
