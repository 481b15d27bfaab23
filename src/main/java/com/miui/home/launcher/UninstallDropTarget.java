/*
 * Drop-target button for uninstalling items, which hands acceptance and drop handling to the
 * uninstall dialog proxy from dropTargetBar. canDrop2 decides whether a drag can land here, and
 * finishDrop passes the drag group to the proxy or, when a scene screen exists, to the scene
 * screen's uninstall handling. onDrop only marks the drag cancelled, and findDropTarget offers no
 * nested target.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;

public class UninstallDropTarget extends ButtonDropTarget
{

    public UninstallDropTarget(Context theContext, AttributeSet attrs) {
        this(theContext, attrs, 0);
    }

    public UninstallDropTarget(Context theContext, AttributeSet attrs, int defStyle) {
        super(theContext, attrs, defStyle);
        setTag("UninstallDropTarget");
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        currentTextColor = getResources().getColor(R.color.uninstall_target_hover_tint);
        setDrawable(R.integer.uninstall);
        setText(R.string.uninstall_drop_target_label);
    }

    @Override
    protected final void performAction() {
        Launcher theActivity = launcher;
        // The view transition runs only when bindingMap has entries; the proxy's action is
        // recorded either way.
        if(!theActivity.bindingMap.isEmpty()) {
            theActivity.animateViewTransition(null, true, theActivity.dropTargetBar.getUninstallDropTarget());
        }

        dropTargetBar.getUninstallDialogProxy().setAction("click_uninstall");
    }

    @Override
    protected final boolean acceptsItems(ShortcutInfo2[] infos) {
        return dropTargetBar.getUninstallDialogProxy().acceptsItems(infos);
    }

    @Override
    public final void onDragEnd() {
    }

    @Override
    public final void onDrop(DragGroup dragGroup) {
        // Marked cancelled here; this target does its drop work in finishDrop through the proxy or
        // scene screen.
        dragGroup.cancelled = true;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public final boolean canDrop(DragGroup dragGroup) {
        if(dragGroup.getCurrentDragSource() instanceof UninstallDropTargetMarker) {
            dragGroup.getCurrentDragSource();
        }
        return super.canDrop(dragGroup);
    }

    @Override
    protected final boolean canDrop2(DragGroup dragGroup) {
        // Checks run in this order: thumbnail drags are always refused, a scene screen accepts
        // anything without looking at drag info, and otherwise drag info must exist and the proxy
        // must accept the info of every drag view.
        if(dragGroup.getCurrentDragSource() instanceof WorkspaceThumbnailView)
            return false;


        if(launcher.hasSceneScreen())
            return true;

        if (dragGroup.getCurrentDragInfo() == null) {
            return false;
        }

        // One info per drag view, taken by index.
        ItemInfo[] itemInfos = new ItemInfo[dragGroup.dragViews.length];
        for (int i = 0; i < dragGroup.dragViews.length; i++) {
            itemInfos[i] = dragGroup.getDragInfoAt(i);
        }

        return dropTargetBar.getUninstallDialogProxy().acceptsItems(itemInfos);
    }

    @Override
    public final void finishDrop(DragGroup dragGroup) {
        if(this.launcher.hasSceneScreen()) {
            this.launcher.getSceneScreen().handleUninstallDrop();
            return;
        }

        dropTargetBar.getUninstallDialogProxy().onDragStart(dragGroup);
    }

    @Override
    public final DropTarget findDropTarget(DragGroup dragGroup) {
        // Null: this target exposes no nested drop target.
        return null;
    }

    public interface UninstallDropTargetMarker {}
}
