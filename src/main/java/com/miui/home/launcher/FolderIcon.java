package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.miui.home.R;

/**
 * A folder on the home screen or in the hotseat: the folder background with its first items drawn
 * small on it, and the title. It listens to its FolderInfo, and an item dropped on it goes into the
 * folder.
 */
public class FolderIcon extends ItemIcon implements DropTarget, Folder.FolderListener {
    /** Items drawn on the icon, in rows of PREVIEW_COLUMNS. */
    private static final int PREVIEW_COUNT = 4;
    private static final int PREVIEW_COLUMNS = 2;
    private Launcher launcher;
    private View indicatorView;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorView = findViewById(R.id.icon_indicator);
    }

    public static FolderIcon fromInfo(Launcher launcher, ViewGroup parent, FolderInfo info) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(R.layout.folder_icon, parent, false);
        icon.applyIconZoom();
        icon.launcher = launcher;
        icon.setTag(info);
        info.folderIcon = icon;
        info.listener = icon;
        icon.setTitle(info.getDisplayTitle(launcher));
        icon.updatePreview();
        info.refreshCommercialIcon();
        return icon;
    }

    /** Draws the first items, by rank, over the folder background. */
    public void updatePreview() {
        FolderInfo info = (FolderInfo) getTag();
        Drawable background = IconLoader.getFolderIcon(getContext());
        int size = Math.max(background.getIntrinsicWidth(), 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0, 0, size, size);
        background.draw(canvas);
        ArrayList<ShortcutInfo2> items;
        synchronized (info) {
            items = new ArrayList<>(info.items);
        }
        Collections.sort(items, Comparator.comparingInt(item -> item.rank));
        int cell = size / (PREVIEW_COLUMNS + 1);
        int gap = (size - cell * PREVIEW_COLUMNS) / (PREVIEW_COLUMNS + 1);
        for (int i = 0; i < Math.min(PREVIEW_COUNT, items.size()); i++) {
            Drawable icon = items.get(i).getIcon(getContext());
            if (icon == null) {
                continue;
            }
            int left = gap + (i % PREVIEW_COLUMNS) * (cell + gap);
            int top = gap + (i / PREVIEW_COLUMNS) * (cell + gap);
            Drawable small = icon.getConstantState() != null ? icon.getConstantState().newDrawable().mutate() : icon;
            small.setBounds(left, top, left + cell, top + cell);
            small.draw(canvas);
        }
        iconImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /** The dot that marks a folder with a commercial item. */
    public void showIndicator(boolean show) {
        indicatorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message, boolean animate) {
        setMessage(message);
    }

    @Override
    public void onContentChanged() {
        updatePreview();
    }

    /** The folder left the home screen: it closes if it was open. */
    @Override
    public void onFolderRemoved() {
        if (launcher.isFolderShowing() && launcher.folderCling.getFolderInfo() == getTag()) {
            launcher.closeFolderAnimated(false);
        }
    }

    // --- drop target: an item dropped on the icon goes into the folder ---

    @Override
    public boolean acceptDrop(DragGroup dragGroup) {
        ItemInfo item = dragGroup.getCurrentDragInfo();
        return item instanceof ShortcutInfo2 && item.container != ((FolderInfo) getTag()).id;
    }

    @Override
    public boolean canDrop(DragGroup dragGroup) {
        if (!acceptDrop(dragGroup)) {
            return false;
        }
        ShortcutInfo2 item = (ShortcutInfo2) dragGroup.getCurrentDragInfo();
        View view = dragGroup.getCurrentView().getContent();
        // an open folder's item stays in the folder's grid, which drops it once the item has left
        if (view != null && view.getTag() == item && view.getParent() instanceof ViewGroup && !(view.getParent() instanceof AdapterView)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addToFolder(launcher, (FolderInfo) getTag(), item);
        return true;
    }

    /** Puts the item last into the folder, and into its rows. */
    static void addToFolder(Launcher launcher, FolderInfo folder, ShortcutInfo2 item) {
        folder.addItemWithRank(item, true);
        if (item.id == -1) {
            LauncherCore.getInstance(launcher).launcherReceiver.addItemToDatabase(launcher, item);
        } else {
            LauncherModel.moveItemInDatabase(launcher, item, folder.id, -1, item.rank, 0);
        }
        folder.refreshAdapter();
        if (folder.folderIcon != null) {
            folder.folderIcon.updatePreview();
        }
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public DropAnnouncer getOnDropAnnounce() {
        return null;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnd() {
        setPressed(false);
    }

    @Override
    public void onDragEnter(DragGroup dragGroup) {
        setPressed(false);
    }

    @Override
    public void onDragLeave(DragGroup dragGroup) {
        setPressed(true);
    }

    @Override
    public void onDragStart(DragGroup dragGroup) {
    }

    @Override
    public void onDrop(DragGroup dragGroup) {
    }

    @Override
    public DropTarget findDropTarget(DragGroup dragGroup) {
        return null;
    }
}
