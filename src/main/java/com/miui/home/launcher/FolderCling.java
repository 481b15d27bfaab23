package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.miui.home.R;
import com.miui.home.launcher.commercial.recommend.SmallIconsRecommendScreen;
import com.miui.home.launcher.util.CallbackHost;
import com.miui.home.launcher.util.DefaultCallbackHost;
import com.miui.launcher.views.LauncherFrameLayout;

/**
 * The layer an open folder shows in, over the dimmed home screen: the folder (title and grid) and
 * under it the folder's recommended apps with the switch that shows them. A tap beside the folder
 * closes it; an item dropped on the folder goes into it.
 */
public class FolderCling extends LauncherFrameLayout implements DropTarget, View.OnClickListener, ThemeUtils.DarkModeListener {
    public Launcher launcher;
    public DragController dragController;
    public boolean isOpened;
    public Folder folder;
    public View folderContainer;
    public int folderSize;
    public long openTime;
    public String recommendSwitchTitle;
    private SmallIconsRecommendScreen recommendScreen;
    private CompoundButton recommendButton;
    private final DefaultCallbackHost groupFunctionStateObserver = new DefaultCallbackHost();
    /** An icon dragged to the folder's edge scrolls the folder. */
    static boolean folderScrollByDragging;

    public FolderCling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        folderContainer = findViewById(R.id.folder_container);
        folder = findViewById(R.id.folder);
        recommendScreen = findViewById(R.id.folder_recommend_screen);
        recommendButton = findViewById(R.id.folder_recommend_switch);
        recommendButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    /** Drops the folder background that icons share, so the next one comes from the theme. */
    public static void clearCache() {
        IconLoader.folderIcon = null;
    }

    public static void setFolderScrollByDraggingIconDuringFolderShowing(boolean scroll) {
        folderScrollByDragging = scroll;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        folder.setLauncher(launcher);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
        recommendScreen.setDragController(dragController);
    }

    public Folder getFolder() {
        return folder;
    }

    public FolderInfo getFolderInfo() {
        return folder.getInfo();
    }

    public long getFolderId() {
        return folder.getInfo() != null ? folder.getInfo().id : -1;
    }

    public SmallIconsRecommendScreen getRecommendScreen() {
        return recommendScreen;
    }

    public View getRecommendScreenView() {
        return recommendScreen;
    }

    public CallbackHost getGroupFuncionStateChangeObserverable() {
        return groupFunctionStateObserver;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    /** Closes the open folder the launcher's way. */
    public void close() {
        launcher.closeFolderAnimated(true);
    }

    /** Back closes the open folder. */
    public boolean handleBack() {
        if (!isOpened) {
            return false;
        }
        close();
        return true;
    }

    /** The launcher closed the folder: the title edit ends and the layer goes, after the animation. */
    public void onClose(boolean animate) {
        isOpened = false;
        folder.finishRename();
        // the adapter refreshes its ads now that the folder no longer shows
        getFolderInfo().getAdapter(launcher).onDragStateChanged(false);
        dragController.removeDropTarget(this);
        if (animate) {
            postDelayed(() -> {
                if (!isOpened) {
                    setVisibility(View.GONE);
                }
            }, Folder.ANIMATION_DURATION);
        } else {
            setVisibility(View.GONE);
        }
    }

    /** An activity the folder started came back: the folder shows its items again. */
    public void handleResult(Intent data) {
        if (getFolderInfo() != null) {
            folder.bind(getFolderInfo());
        }
    }

    public void setEditing(boolean editing) {
        folder.setEditing(editing);
    }

    /** Outside the normal state (edit mode) the folder is editable. */
    public void applyOverlayState(boolean notOverlay) {
        setEditing(notOverlay);
    }

    public void onLauncherStateChanged(int state, int previousState) {
        if (isOpened && state != previousState) {
            applyOverlayState(launcher.isNotOverlayState());
        }
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setContentAlpha(float alpha) {
        folderContainer.setAlpha(alpha);
    }

    public void setRecommendButtonChecked(boolean checked) {
        recommendButton.setChecked(checked);
        if (checked) {
            recommendScreen.setExpanded(true);
        }
    }

    /** The recommended apps showed or hid: the switch follows. */
    public void setRecommendScreenShown(boolean shown) {
        recommendButton.setChecked(shown);
    }

    public void closeRecommendScreen(boolean animate) {
        if (recommendScreen.getVisibility() == View.VISIBLE) {
            recommendScreen.setExpanded(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == recommendButton) {
            boolean enabled = recommendButton.isChecked();
            getFolderInfo().setRecommendEnabled(enabled);
            recommendScreen.setExpanded(enabled);
        } else if (view == this && isOpened) {
            close();
        }
    }

    /** The theme changed: the open folder draws its items again. */
    @Override
    public void applyTheme() {
        if (getFolderInfo() != null) {
            getFolderInfo().refreshAdapter();
        }
    }

    // --- drop target: the folder takes items dropped on it ---

    @Override
    public boolean acceptDrop(DragGroup dragGroup) {
        return isOpened && dragGroup.getCurrentDragInfo() instanceof ShortcutInfo2;
    }

    /** An item of this folder keeps its place; another one goes last into the folder. */
    @Override
    public boolean canDrop(DragGroup dragGroup) {
        if (!acceptDrop(dragGroup)) {
            return false;
        }
        ShortcutInfo2 item = (ShortcutInfo2) dragGroup.getCurrentDragInfo();
        if (item.container != getFolderId()) {
            View view = dragGroup.getCurrentView().getContent();
            if (view != null && view.getTag() == item && view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            FolderIcon.addToFolder(launcher, getFolderInfo(), item);
        } else {
            getFolderInfo().refreshAdapter();
        }
        return true;
    }

    @Override
    public View getHitView() {
        return folder;
    }

    @Override
    public DropAnnouncer getOnDropAnnounce() {
        return null;
    }

    @Override
    public boolean isDropEnabled() {
        return isOpened;
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragEnter(DragGroup dragGroup) {
    }

    @Override
    public void onDragLeave(DragGroup dragGroup) {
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
