package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.drag.TouchState;

/**
 * The open folder inside the folder cling: its title, which renames the folder, and the grid of
 * its items. A tap on an item launches it, a long press drags it; an item dropped elsewhere leaves
 * the folder.
 */
public class Folder extends LinearLayout implements DragSource, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {
    public static final int OPEN_DURATION = 350;
    public static final int OPEN_DURATION_FAST = 250;
    public static final int ANIMATION_DURATION = 300;
    public static int openAnimDuration = OPEN_DURATION;
    /** The title of a folder made by grouping icons. */
    public static CharSequence defaultTitle;
    public boolean editing;
    private FolderInfo info;
    private FolderGridView content;
    private EditText titleView;
    private Launcher launcher;
    private int draggingRank = -1;

    /** Told of the folder's changes; the folder's icon listens. */
    public interface FolderListener {
        void onContentChanged();

        void onFolderRemoved();

        void setTitle(CharSequence title);
    }

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTitle = context.getString(R.string.unnamed_folder_name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.folder_content);
        titleView = findViewById(R.id.folder_title);
        content.setOnItemClickListener(this);
        content.setOnItemLongClickListener(this);
        titleView.setOnEditorActionListener(this);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /** Shows the folder's items and title. */
    public void bind(FolderInfo folderInfo) {
        info = folderInfo;
        content.setAdapter(folderInfo.getAdapter(launcher));
        titleView.setText(folderInfo.getDisplayTitle(launcher));
    }

    public FolderInfo getInfo() {
        return info;
    }

    public FolderGridView getContent() {
        return content;
    }

    /**
     * Opening starts at the first row; outside edit mode, where the grid counts ad slots, the adapter puts the ads it
     * holds in the free slots.
     */
    public void onOpen() {
        content.setSelection(0);
        titleView.setText(info.getDisplayTitle(launcher));
        if (!editing) {
            info.getAdapter(launcher).onDragStateChanged(true);
        }
    }

    public int getFolderSize() {
        return info.items.size();
    }

    /** The adapter hears when edit mode comes or goes, not each state the launcher passes. */
    public void setEditing(boolean editing) {
        if (info != null && editing != this.editing) {
            info.getAdapter(launcher).onEditModeChanged(editing);
        }
        this.editing = editing;
    }

    /** While a folder item is dragged, its place stays taken. */
    public void setDraggingRank(int rank) {
        draggingRank = rank;
    }

    public void clearDraggingRank() {
        draggingRank = -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // a tap on an ad in a free slot goes to the folder's ad provider as its click
        if (view.getTag() instanceof AppItemInfo && ((AppItemInfo) view.getTag()).isPlaceholder()) {
            info.commercialProvider.onAdAdded((AppItemInfo) view.getTag());
        }
        launcher.onClick(view);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (launcher.isInDragMode() || !info.getAdapter(launcher).isItemMovable((ShortcutInfo2) view.getTag())) {
            return false;
        }
        startDrag(view);
        return true;
    }

    public void startDrag(View view) {
        ShortcutInfo2 item = (ShortcutInfo2) view.getTag();
        setDraggingRank(item.rank);
        if (launcher.dragController.startDragView(view, this, 1, new TouchState())) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /** The item leaves the folder (uninstalled or dropped elsewhere). */
    public void removeItem(ShortcutInfo2 item) {
        info.removeItem(item);
        info.refreshAdapter();
        if (info.folderIcon != null) {
            info.folderIcon.updatePreview();
        }
    }

    @Override
    public void onDropCompleted(DropTarget dropTarget, DragGroup dragGroup) {
        clearDraggingRank();
        ItemInfo item = dragGroup.getCurrentDragInfo();
        // a waiting install on a screen is dragged by the folder even before any folder was opened: it leaves none
        if (info == null) {
            return;
        }
        if (item instanceof ShortcutInfo2 && item.container != info.id) {
            removeItem((ShortcutInfo2) item);
        } else {
            info.refreshAdapter();
        }
    }

    @Override
    public void onDragCanceled(DragGroup dragGroup) {
        clearDraggingRank();
        if (info != null) {
            info.refreshAdapter();
        }
    }

    /** Done on the keyboard renames the folder. */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            finishRename();
            return true;
        }
        return false;
    }

    /** Ends the title edit; a changed, non-empty title becomes the folder's name. */
    public void finishRename() {
        CharSequence title = titleView.getText();
        if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, info.getDisplayTitle(launcher))) {
            info.renameFolder(title.toString(), launcher);
        }
        titleView.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(titleView.getWindowToken(), 0);
    }
}
