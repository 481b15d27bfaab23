/*
 * Drop target that deletes dragged launcher items. When a scene screen exists, the drop is handed
 * to it. Otherwise each dragged item from the workspace, a folder or the hotseat is deleted by
 * type: folders are removed from the database and their shortcuts are forwarded, widgets release
 * their host id, gadgets are removed once their drag view goes away, and every handled item is
 * passed to the uninstall dialog proxy and notified through onRemoved. During a drag, the label
 * switches to cancel when the dragged item cannot be removed.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;

public class DeleteDropTarget extends ButtonDropTarget {

    public DeleteDropTarget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setTag("DeleteDropTarget");
    }

    @Override
    protected final void performAction() {
        Launcher launcher = this.launcher;
        if (!launcher.bindingMap.isEmpty()) {
            // Animates only while bindingMap holds entries, using this bar's delete target as the
            // destination.
            launcher.animateViewTransition(null, true, launcher.dropTargetBar.getDeleteDropTarget());
        }
    }

    @Override
    protected final boolean acceptsItems(ShortcutInfo2[] shortcutInfoArr) {
        return true;
    }

    @Override
    public final void onHideComplete() {
        super.onHideComplete();
        // Restores the remove label, which setTextBasedOnDragSource may have switched to cancel
        // during the drag.
        setText(R.string.remove_drop_target_label);
    }

    @Override
    protected final boolean canDrop2(DragGroup dragGroup) {
        // Workspace thumbnail drags cannot be dropped here.
        return !(dragGroup.getCurrentDragSource() instanceof WorkspaceThumbnailView);
    }

    @Override
    public final DropTarget findDropTarget(DragGroup dragGroup) {
        // Returns null because this target offers no nested target.
        return null;
    }

    @Override
    public final void finishDrop(DragGroup dragGroup) {
        if (this.launcher.hasSceneScreen()) {
            this.launcher.getSceneScreen().onDeleteDrop();
            return;
        }
        // The same index i selects the drag view, its source and its item info.
        for (int i = 0; i < dragGroup.dragViews.length; i++) {
            DragSource dragSource = dragGroup.getDragSourceAt(i);
            // Items dragged from any other source are left untouched.
            if ((dragSource instanceof Workspace) || (dragSource instanceof Folder) || (dragSource instanceof HotSeats)) {
                final ItemInfo info = dragGroup.getDragInfoAt(i);
                DragView dragView = dragGroup.dragViews[i];
                if (info != null) {
                    if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                        FolderInfo folderInfo = (FolderInfo) info;
                        LauncherModel.deleteFolderFromDatabase(launcher, folderInfo);
                        launcher.removeItemInfo(folderInfo);
                        if (dragSource instanceof Workspace) {
                            // Only a folder dragged from the workspace triggers filling of empty
                            // cells.
                            launcher.fillEmptyCells((ItemInfo) folderInfo);
                        }
                        // Each shortcut inside the deleted folder is forwarded to the uninstall
                        // proxy one by one.
                        for (ShortcutInfo2 shortcutInfo2 : folderInfo.items) {
                            this.dropTargetBar.getUninstallDialogProxy().onDrop(shortcutInfo2, dragSource, true);
                        }
                    } else if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                        LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) info;
                        // The widget is dropped from the launcher's list and its host view
                        // reference is cleared. Its id is released only when a widget host exists.
                        launcher.appWidgetInfos.remove(launcherAppWidgetInfo);
                        launcherAppWidgetInfo.hostView = null;
                        LauncherAppWidgetHost launcherAppWidgetHost = launcher.appWidgetHost;
                        if (launcherAppWidgetHost != null) {
                            launcherAppWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
                        }
                        this.dropTargetBar.getUninstallDialogProxy().onDrop(info, dragSource, true);
                    } else {
                        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_GADGET) {
                            // Gadget removal is deferred until the drag view itself is removed.
                            dragView.setOnRemoveCallback(new Runnable() {
                                @Override
                                public final void run() {
                                    DeleteDropTarget.this.launcher.removeGadget(info);
                                }
                            });
                        }
                        this.dropTargetBar.getUninstallDialogProxy().onDrop(info, dragSource, true);
                    }
                    // Runs for each non-null item from an accepted source, whatever its type.
                    info.onRemoved();
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Text tint used by this target, set before the drawable and label.
        this.currentTextColor = getResources().getColor(R.color.delete_target_hover_tint);
        setDrawable(R.integer.remove);
        setText(R.string.remove_drop_target_label);
    }

    @Override
    public final void onDragEnd() {
    }

    @Override
    public final void onDragStart2(DragGroup dragGroup) {
        super.onDragStart2(dragGroup);
        setTextBasedOnDragSource(dragGroup);
    }

    @Override
    public View getHitView() {
        return this;
    }

    public void setTextBasedOnDragSource(DragGroup dragGroup) {
        // The label is left as it is for thumbnail drags or when the text is empty.
        if (!(dragGroup.getCurrentDragSource() instanceof WorkspaceThumbnailView) && !TextUtils.isEmpty(getText())) {
            ItemInfo currentDragInfo = dragGroup.getCurrentDragInfo();
            boolean removable = true;
            // Cancel is shown for a null item, an unremovable shortcut, a pending widget, or an
            // item whose id is -1. The null check comes first so the id is never read from null.
            if (currentDragInfo == null || ((currentDragInfo instanceof ShortcutInfo2) && ((ShortcutInfo2) currentDragInfo).isUnremovable) || (currentDragInfo instanceof PendingAppWidgetInfo) || currentDragInfo.id == -1) {
                removable = false;
            }
            if (!removable) {
                setText(android.R.string.cancel);
            } else {
                setText(R.string.remove_drop_target_label);
            }
        }
    }
}
