/*
 * Drives the launcher's own uninstall flow: items dragged to the uninstall target are collected
 * into an UninstallDialog that slides the launcher content down, and their packages are deleted on
 * confirmation. setUninstallState flips isUninstallMode and registers or deactivates dragListener
 * in the launcher's conflicts registry. The registry's callbacks call setDialogVisible, which runs
 * heightAnimator. When the animator ends it runs pendingAction, which requestUninstall sets to
 * performUninstall, so deletion starts only after the dialog has collapsed. A single item is
 * deleted at once; several go through UninstallTask one per posted step, and results come back
 * through PackageDeleteObserver.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.util.ConflictsRegistry;
import com.miui.home.launcher.util.DefaultConflictsListener;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PackageStateUtils;
import com.miui.home.launcher.util.ParticleExplosionAnimator;
import com.miui.home.launcher.util.platform.XSpaceUtils;
import com.miui.launcher.common.PackageDeleteObserverDelegate;
import com.miui.launcher.utils.LauncherUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public final class UninstallDialogController extends UninstallDropHandler {
    UninstallDialog uninstallDialog;
    /**
     * Set only by requestUninstall and cleared when the dialog opens. While non-null, it runs at
     * every end of heightAnimator.
     */
    Runnable pendingAction;

    /**
     * Height the dialog animates from when opening, or 0 when closing. It is also the lower bound
     * of the fraction in updateAnimation.
     */
    private int collapsedHeight;
    boolean isUninstallMode = false;
    boolean isAnimating = false;
    private boolean skipAnimation = false;

    /**
     * True for single deletes, so the observer fills the freed cell itself. False in batches,
     * where UninstallTask fills the cells of all successes at the end.
     */
    boolean removeOnDelete = true;
    private ValueAnimator heightAnimator = new ValueAnimator();
    UninstallTask uninstallTask = new UninstallTask();

    // Uninstalls the queued views one by one, posting itself again until all are handled
    final class UninstallTask implements Runnable {
        /**
         * failedViews holds every view in the batch despite its name. failedList collects views
         * whose deletion was refused or reported failed. index is the next view to handle.
         */
        ArrayList<View> failedList = new ArrayList<>();
        View[] failedViews;
        /**
         * Set true for batches. PackageDeleteObserver reads it to route failures into failedList
         * instead of showing the error bar.
         */
        boolean cancelled = false;
        int index;

        /**
         * Records the view at the current index, so it must be called before index advances.
         */
        public void addToFailed() {
            this.failedList.add(this.failedViews[this.index]);
        }

        @Override
        @SuppressLint({"StringFormatInvalid", "WrongConstant"})
        public void run() {
            // A false return means the request was refused or threw. A failure reported later by
            // the package manager arrives through the observer instead.
            if (!uninstallView(this.failedViews[this.index])) {
                addToFailed();
            }
            index++;
            // After the last view: the cells of every view not in failedList are filled, failed
            // views are taken back out of the dialog, and a toast reports the outcome. With 3
            // views of which 2 failed, the plural failure string is formatted with 2; with exactly
            // 1 failure, that item's title is used instead.
            if (index == this.failedViews.length) {
                for (View iconView : this.failedViews) {
                    if (!this.failedList.contains(iconView)) {
                        launcher.fillEmptyCells((ItemInfo) iconView.getTag());
                    }
                }
                while (index < this.failedViews.length) {
                    addToFailed();
                    index++;
                }
                if (!failedList.isEmpty()) {
                    View[] removeItems = new View[failedList.size()];
                    failedList.toArray(removeItems);
                    removeViews(removeItems);
                    String message = "";
                    if (removeItems.length == 1) {
                        message = String.format(context.getResources().getString(R.string.uninstall_result_failed),
                                ((ShortcutInfo2) removeItems[0].getTag()).getTitle(context));
                    } else if (removeItems.length >= 2) {
                        message = context.getResources().getQuantityString(R.plurals.uninstall_result_multi_failed,
                                removeItems.length, Integer.valueOf(removeItems.length));
                    }
                    Toast.makeText(context, message, 200).show();
                } else {
                    String message = "";
                    if (failedViews.length == 1) {
                        message = context.getResources().getString(R.string.uninstall_result_succeeded);
                    } else if (failedViews.length > 1) {
                        message = context.getResources().getQuantityString(R.plurals.uninstall_result_multi_succeeded,
                                failedViews.length, Integer.valueOf(failedViews.length));
                    }
                    Toast.makeText(context, message, 200).show();
                }
                // Resets the task so the next batch starts from an empty list.
                failedList.clear();
                failedViews = null;
                return;
            }
            // Posting again on the dialog handles the next view in a later message, so the UI
            // thread is free between deletions.
            uninstallDialog.post(this);
        }
    }

    /**
     * Receives the package manager's delete result for one item. appItem is null for pending
     * widgets.
     */
    final class PackageDeleteObserver extends PackageDeleteObserverDelegate {
        private ShortcutInfo2 appItem;

        public PackageDeleteObserver(ShortcutInfo2 appItem) {
            this.appItem = appItem;
        }

        @Override
        public void onPackageDeleted(String packageName, int returnCode) {
            // Code 1 is handled as success: the package's rows are removed from the database for
            // the item's user, and the item leaves the launcher's bindings.
            if (returnCode == 1) {
                PackageStateUtils.deleteFromDb(context, packageName, appItem != null ? appItem.getUser() : null);
                if (appItem != null) {
                    if (removeOnDelete) {
                        launcher.fillEmptyCells(appItem);
                    }
                    launcher.removeItemFromBinding(appItem, true);
                }
            } else {
                // In a batch, the failure is added to the task's list at the task's current index.
                // Otherwise, on the UI thread, an error bar is shown and the item is put back.
                if (uninstallTask.cancelled) {
                    uninstallTask.addToFailed();
                } else {
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launcher.setErrorBarVisibility(R.string.failed_to_delete_temporary);
                            if (appItem != null) {
                                launcher.addItem(appItem, false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Registry callbacks that show or hide the dialog. setUninstallState triggers activation
     * through register and promote, and deactivation through deactivate.
     */
    private ConflictsRegistry.ConflictsListener dragListener = new DefaultConflictsListener() {
        @Override
        public void onActivate() {
            setDialogVisible(true);
        }

        @Override
        public void onDeactivate() {
            setDialogVisible(false);
        }
    };

    /**
     * The fraction runs from 0 at collapsedHeight to 1 at the measured height. Launcher content
     * alpha is 1 - 0.7 * fraction, so a fully open dialog leaves it at 0.3. For example, collapsed 0,
     * measured 400 and value 200 give fraction 0.5 and alpha 0.65.
     */
    private void updateAnimation(ValueAnimator animation) {
        int animationValue = (Integer) animation.getAnimatedValue();
        FrameLayout sceneContainer = launcher.sceneContainer;
        float fraction = ((float) (animationValue - collapsedHeight)) / ((float) (uninstallDialog.getMeasuredHeight() - collapsedHeight));
        float contentAlpha = 1.0f - (0.7f * fraction);
        if (launcher.isFolderShowing()) {
            launcher.folderCling.setContentAlpha(contentAlpha);
        }
        launcher.screenContent.setAlpha(contentAlpha);
        // Outside an overlay, or with no folder open, the whole scene moves down by the dialog
        // height. With a folder open in an overlay, only the folder and its recommend screen move.
        if (launcher.isNotOverlayState() || !launcher.isFolderShowing()) {
            sceneContainer.setTranslationY((float) animationValue);
        } else {
            Folder folder = launcher.folderCling.getFolder();
            float translationY = (float) animationValue;
            folder.setTranslationY(translationY);
            launcher.folderCling.getRecommendScreenView().setTranslationY(translationY);
        }

        uninstallDialog.setContentAlpha(fraction);
        uninstallDialog.setFrameHeight(animationValue);
    }

    public UninstallDialogController(DropTargetBar parent) {
        super(parent);
        // Any dialog already inflated in the bar's layout is removed and replaced by a freshly
        // inflated one that points back to this controller.
        uninstallDialog = parent.findViewById(R.id.uninstall_dialog);
        if (uninstallDialog != null) {
            parent.removeView(uninstallDialog);
        }
        uninstallDialog = (UninstallDialog) LayoutInflater.from(context).inflate(R.layout.uninstall_dialog, null);
        uninstallDialog.proxy = this;
        parent.addView(uninstallDialog);
        uninstallDialog.setUninstallDialogBtnClick(new UninstallDialog.UninstallDialogListener() {
            @Override
            public void onCancel() {
                // Cancel is ignored while an uninstall is pending. Otherwise, leaving uninstall
                // mode without animation also takes the queued icon views out of the dialog
                // through notifyMarketShortcutDeleted.
                if (pendingAction == null && setUninstallState(false, true)) {
                    notifyMarketShortcutDeleted();
                }
            }

            @Override
            public void onConfirm() {
                UninstallDialog confirmDialog = uninstallDialog;
                // status is -1 when there is no XSpace item or the icon container has no screens,
                // 0 when it has one screen, and 1 when it has more. -1 uninstalls straight away;
                // the other two first ask for confirmation with a matching message.
                int status = confirmDialog.containsXSpaceItem() ? confirmDialog.iconContainer.getScreenCount() == 1 ? 0 : confirmDialog.iconContainer.getScreenCount() > 1 ? 1 : -1 : -1;
                if (status == -1) {
                    requestUninstall();
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(launcher);
                alert.setTitle(R.string.confirm_uninstall_dialog_title);
                if (status == 0) {
                    alert.setMessage(R.string.confirm_uninstall_dialog_has_xspace_app_msg);
                } else {
                    alert.setMessage(R.string.confirm_uninstall_dialog_contain_xspace_app_msg);
                }
                alert.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining behaves like the dialog's own cancel, except that it doesn't
                        // check pendingAction.
                        if (setUninstallState(false, true)) {
                            notifyMarketShortcutDeleted();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                alert.setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        requestUninstall();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                alert.create().show();
            }
        });
        // The slide runs for the platform's medium animation time.
        heightAnimator.setDuration((long) launcher.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        heightAnimator.addUpdateListener(animation -> updateAnimation(animation));
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // pendingAction runs here, after the collapse, so deletion and its toasts follow
                // the animation. After an opening it is null.
                if (pendingAction != null) {
                    pendingAction.run();
                }
                // Accessibility focus moves to the description only when the dialog has just
                // opened.
                if (isUninstallMode) {
                    LauncherUtils2.requestAccessibilityFocus(uninstallDialog.findViewById(R.id.description_text));
                }
                isAnimating = false;
            }
        });
        // The listener is registered at construction with priority 4, which places it in the
        // registry's ordering against other listeners.
        launcher.conflictsListeners.register(dragListener);
        dragListener.setPriority(4);
    }

    @Override
    public void onDragStart(DragGroup dragInfo) {
        // Each dragged item is sorted. App shortcuts without an intent or component are only
        // deleted from the database. Apps whose activity no longer resolves are dropped with the
        // true flag. Resolvable apps are dropped with false and queued in the dialog. Type 15
        // items only notify their folder's commercialProvider, and every other item is queued.
        for (int i = 0, n = dragInfo.dragViews.length; i < n; i++) {
            ItemInfo itemInfo = dragInfo.getDragInfoAt(i);
            DragView view = dragInfo.dragViews[i];
            DragSource dragSource = dragInfo.getDragSourceAt(i);
            if (itemInfo != null) {
                if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                    ShortcutInfo2 shortcutInfo = (ShortcutInfo2) itemInfo;
                    if (shortcutInfo.intent == null || shortcutInfo.intent.getComponent() == null) {
                        LauncherModel.deleteItemFromDatabase(context, shortcutInfo);
                    } else {
                        if (LauncherAppsCompat.getInstance(context).resolveActivity(shortcutInfo.intent, shortcutInfo.getUser()) == null) {
                            onDrop(itemInfo, dragSource, true);
                        } else {
                            onDrop(itemInfo, dragSource, false);
                            uninstallDialog.acceptDrop(itemInfo, view);
                        }
                    }
                } else if (itemInfo.itemType == 15) {
                    launcher.getFolder(itemInfo.container).commercialProvider.onPackageAdded(((ShortcutInfo2) itemInfo).getPackageName());
                } else {
                    uninstallDialog.acceptDrop(itemInfo, view);
                }
            }
        }
        // Layout is forced before entering uninstall mode, so the dialog's measured height is
        // ready when setDialogVisible reads it as the animation's end value.
        if (uninstallDialog.getUninstallItemCount() > 0) {
            Launcher.performLayoutNow(uninstallDialog.getRootView());
            setUninstallState(true, false);
        }
    }

    public void setDialogVisible(boolean visible) {
        // isAnimating stays true until heightAnimator ends, and isDragEnabled reports it.
        isAnimating = true;
        Background background = launcher.background;
        background.dimmed = visible;
        background.invalidate();
        launcher.setFolderVisible(!visible);
        UninstallDialog dialog = uninstallDialog;
        boolean needAnimation = !skipAnimation;
        // Opening restores the icon container's scale and alpha, which the closing animation
        // shrinks to zero.
        if (visible) {
            dialog.iconContainer.setScaleX(1.0f);
            dialog.iconContainer.setScaleY(1.0f);
            dialog.iconContainer.setAlpha(1.0f);
        } else if (needAnimation && DeviceConfig.isUninstallAnimationEnabled()) {
            dialog.shakeAnimator.start();
            dialog.iconContainer.animate().setDuration(150).setStartDelay(200).scaleX(0.0f).scaleY(0.0f).alpha(0.0f).start();
            Bitmap createViewBitmap = DragController.createViewBitmap(dialog.iconContainer);
            int[] points = new int[2];
            DragLayer dragLayer = dialog.mLauncher.dragLayer;
            dragLayer.getLocationInDragLayer(dialog.iconContainer, points, false);
            Rect rect = new Rect(points[0], points[1], points[0] + dialog.iconContainer.getWidth(), points[1] + dialog.iconContainer.getHeight());
            // The burst area spans the drag layer's width and runs from its top to twice the
            // container's top plus the container's height. A container at top 100 with height 200
            // gives bottom 300, then 400, so the rect is (0, 0, width, 400).
            rect.bottom += rect.top;
            rect.left = 0;
            rect.top = 0;
            rect.right = dragLayer.getWidth();
            ParticleExplosionAnimator particleExplosionAnimator = new ParticleExplosionAnimator(dragLayer, createViewBitmap, rect);
            dragLayer.runningAnimators.add(particleExplosionAnimator);
            particleExplosionAnimator.setStartDelay(200);
            particleExplosionAnimator.setDuration(1100);
            particleExplosionAnimator.start();
        }
        if (visible) {
            pendingAction = null;
            // Opening animates from the current height to the measured full height, and announces
            // the dialog for accessibility in a later post.
            collapsedHeight = uninstallDialog.getHeight();
            heightAnimator.setIntValues(collapsedHeight, uninstallDialog.getMeasuredHeight());
            heightAnimator.setStartDelay(0L);
            LauncherUtils2.post(() -> announceUninstallDialog());
        } else {
            collapsedHeight = 0;
            heightAnimator.setIntValues(uninstallDialog.getHeight(), collapsedHeight);
            // When the animation is on, closing waits 600 ms so the shrink and the burst play
            // before the content slides back.
            heightAnimator.setStartDelay(skipAnimation || !DeviceConfig.isUninstallAnimationEnabled() ? 0L : 600);
            if (!launcher.isNotOverlayState()) {
                launcher.setSystemBarsDark(true);
            }
            // Leaving also deactivates the drop target bar's work-zone listener.
            launcher.conflictsListeners.deactivate(launcher.dropTargetBar.getWorkzoneConflictsListener());
        }
        heightAnimator.start();
    }

    /**
     * Returns true once a delete request has been submitted; the result arrives later in
     * PackageDeleteObserver. It refuses items that canRemove rejects and, for widgets (null info),
     * protected packages.
     */
    private boolean deletePackage(String packageName, ShortcutInfo2 info) {
        if (info != null && !canRemove(info)) {
            return false;
        }
        if (info == null && LauncherUtils2.isProtectedPackage(context, packageName)) {
            return false;
        }
        if (info == null) {
            LauncherUtils.deletePackage(context, packageName, new PackageDeleteObserver(info));
            return true;
        }
        try {
            // An item that belongs to the XSpace user is deleted as that user. Otherwise any
            // XSpace copy of the package is deleted first, without an observer, and then the
            // package is deleted for the item's own user id.
            if (XSpaceUtils.isXSpaceUser(info.getUser())) {
                LauncherUtils.deletePackageAsXspaceUser(context, packageName, new PackageDeleteObserver(info));
            } else {
                if (XSpaceUtils.hasXSpaceApp(context, packageName)) {
                    LauncherUtils.deletePackageAsXspaceUser(context, packageName, null);
                }
                LauncherUtils.deletePackageAsUser(context, packageName, new PackageDeleteObserver(info), info.getUserId(), 4);
            }
            return true;
        } catch (Exception e) {
            Log.e("UDialogProxyInMiui", "Can not deletePackage: " + packageName, e);
            return false;
        }
    }

    /**
     * Leaves uninstall mode with animation and queues performUninstall. If the mode was already
     * off, it returns false and queues nothing.
     */
    boolean requestUninstall() {
        if (setUninstallState(false, false)) {
            pendingAction = () -> performUninstall();
            return true;
        }
        return false;
    }

    private static void announceUninstallDialog() {
        LauncherUtils2.announceForAccessibility(R.string.announce_for_show_uninstall_dialog);
    }

    /**
     * A single view is deleted directly and, if refused, taken back out at once; several views
     * reset and start UninstallTask. Whatever the outcome, the analytics event is sent with the
     * current action, and the action is then cleared.
     */
    private void performUninstall() {
        View[] itemViews = uninstallDialog.extractIconViews();
        if (itemViews.length == 1) {
            removeOnDelete = true;
            uninstallTask.cancelled = false;
            if (!uninstallView(itemViews[0])) {
                removeViews(itemViews);
            }
        } else if (itemViews.length > 1) {
            removeOnDelete = false;
            uninstallTask.index = 0;
            uninstallTask.failedViews = itemViews;
            uninstallTask.cancelled = true;
            uninstallTask.failedList.clear();
            uninstallDialog.post(uninstallTask);
        }
        AnalyticsEvent.create("Uninstall_app").put("type", action).send();
        setAction("");
    }

    public void notifyMarketShortcutDeleted() {
        removeViews(uninstallDialog.extractIconViews());
    }

    /**
     * Only pending widgets and application shortcuts can be deleted; any other item returns false.
     * An app shortcut leaves the bindings as soon as its request is submitted, and onRemoved runs
     * for any item whose request went out.
     */
    boolean uninstallView(View view) {
        ItemInfo itemInfo = (ItemInfo) view.getTag();
        boolean result = false;
        if (itemInfo instanceof PendingAppWidgetInfo) {
            result = deletePackage(((PendingAppWidgetInfo) itemInfo).providerInfo.provider.getPackageName(), null);
        } else if ((itemInfo instanceof ShortcutInfo2) && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            ShortcutInfo2 shortcutInfo = (ShortcutInfo2) itemInfo;
            result = deletePackage(shortcutInfo.intent.getComponent().getPackageName(), shortcutInfo);
            if (result) {
                launcher.removeItemFromBinding(shortcutInfo, true);
            }
        }
        if (result) {
            itemInfo.onRemoved();
        }
        return result;
    }

    /**
     * Returns false with no side effects when the mode already equals value, so callers run
     * follow-up steps only on a real change. skipAnimation is stored for the next setDialogVisible
     * call.
     */
    public boolean setUninstallState(boolean value, boolean skipAnimation) {
        if (isUninstallMode == value) {
            return false;
        }
        isUninstallMode = value;
        this.skipAnimation = skipAnimation;
        if (value) {
            launcher.conflictsListeners.register(dragListener);
            launcher.conflictsListeners.promote(dragListener);
        } else {
            launcher.conflictsListeners.deactivate(dragListener);
        }
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are taken only while in uninstall mode.
        return isUninstallMode;
    }

    @Override
    public boolean isDragEnabled() {
        // Reports true only while the dialog is sliding.
        return isAnimating;
    }

    @Override
    public boolean acceptsItems(ItemInfo[] mItems) {
        return canRemoveAny(mItems);
    }
}
