package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The grid of an open folder's icons, over the folder's ShortcutGridAdapter. */
public class FolderGridView extends GridView {
    public FolderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
}
