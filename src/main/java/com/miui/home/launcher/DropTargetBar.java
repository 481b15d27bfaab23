/*
 * Runs the bar of drop buttons that appears while an item is dragged, and passes drag and drop
 * calls on to whichever button lies under the finger. When a drag starts, the work zone grows by
 * the delete-indicate panel height and the launcher's scene container slides down by the same
 * amount. Each drag move reaches onDragLeave, which hit-tests the shown buttons and sends drop
 * calls to the button found. onDragEnter folds the bar back unless ignoreNextDrop is set. setup
 * must run after inflation, because it walks the view tree for buttons and keys them by tag.
 * Visibility of the work zone is driven by the launcher's conflicts registry through
 * conflictsListener.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.util.ConflictsRegistry;
import com.miui.home.launcher.util.DefaultConflictsListener;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.views.LauncherFrameLayout;

import java.util.HashMap;
import java.util.Iterator;

public class DropTargetBar extends LauncherFrameLayout implements ThemeUtils.DarkModeListener, DropTarget {
    /**
     * Looked up in onFinishInflate. Its layout height is grown once by extraHeight, then animated
     * as an offset above expandedHeight.
     */
    LinearLayout workzone;
    /** The row holding the buttons; it shows while any of them does. */
    View container;
    /**
     * When set, the next onDragEnter only clears the flag and skips folding the bar and notifying
     * the current button.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected boolean ignoreNextDrop;
    private Launcher launcher;
    /**
     * The button found under the touch by the last onDragLeave, or null. It receives onDrop,
     * canDrop, findDropTarget and onDragEnd.
     */
    private ButtonDropTarget currentTarget;
    /**
     * The button that got onDragStart on an earlier hit test. Comparing it with currentTarget
     * tells when the finger has moved onto a different button, so the old one can be notified.
     */
    private ButtonDropTarget previousTarget;
    /**
     * Keyed by each button's String tag, so a second button with the same tag replaces the first.
     * Iteration order is the HashMap's, so overlapping buttons have no defined priority in the hit
     * test.
     */
    private HashMap<String, ButtonDropTarget> targetsByName = new HashMap<>();
    /**
     * Work zone height after extraHeight is added. The height animator's values are offsets added
     * to this base.
     */
    private int expandedHeight = 0;
    /**
     * Both are reused on every hit test instead of being allocated per touch move.
     */
    private Rect hitRect = new Rect();
    private final int[] tempLocation = new int[2];
    private ValueAnimator translateAnimator = new ValueAnimator();
    private ValueAnimator heightAnimator = new ValueAnimator();
    /**
     * The notch height on devices with a notch, else the dp36 dimension. It is added to the work
     * zone height.
     */
    private int extraHeight;
    private boolean isEditMode;

    /**
     * onSuspend hides every button and the work zone. onActivate shows the zone and turns dark
     * system bars off, and does both only if the zone is not already on screen. onDeactivate hides
     * the zone and sets system bars dark only while launcher.isNotLoadingState() is false.
     */
    private ConflictsRegistry.ConflictsListener conflictsListener = new DefaultConflictsListener() {
        @Override
        public void onSuspend() {
            for (ButtonDropTarget v : targetsByName.values()) {
                v.setVisibility(INVISIBLE);
            }
            workzone.setVisibility(INVISIBLE);
        }

        @Override
        public void onActivate() {
            if (!workzone.isShown()) {
                launcher.setSystemBarsDark(false);
                workzone.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onDeactivate() {
            workzone.setVisibility(INVISIBLE);
            if (!launcher.isNotLoadingState()) {
                launcher.setSystemBarsDark(true);
            }
        }

        @Override
        public boolean canActivate() {
            // The refresh of the buttons is posted, so it runs after this check returns. The
            // activation decision itself is the default one.
            post(() -> updateForItems(launcher.getItemsArray()));
            return super.canActivate();
        }
    };
    private int deleteIndicatePanelHeight;
    UninstallDropHandler uninstallDialogProxy;

    public DropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        launcher = Launcher.fromContext(context);
        Resources res = context.getResources();
        deleteIndicatePanelHeight = res.getDimensionPixelSize(R.dimen.delete_indicate_panel_height);
        // Resources are read here, before inflation. onFinishInflate later adds extraHeight to the
        // work zone.
        extraHeight = LauncherUtils2.hasNotch() ? LauncherUtils2.getNotchHeight(context) : getResources().getDimensionPixelSize(R.dimen.dp36);
    }

    private ButtonDropTarget findTarget(String tag) {
        return this.targetsByName.get(tag);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.workzone = (LinearLayout) findViewById(R.id.drop_target_bar_workzone);
        // container and workzone are the same view, so showing or hiding the container shows or
        // hides the work zone.
        this.container = this.workzone;
        // The uninstall handler is chosen once per inflation. Its isDropEnabled result decides how
        // the bar folds back.
        uninstallDialogProxy = LauncherUtils2.useDefaultUninstallDialog() ? new UninstallDialogController(this) : new SystemAppUninstallController(this);
        // The height is grown in place on the layout params, then captured as the base. For
        // example, 150 px from layout plus a 36 px extraHeight gives an expandedHeight of 186.
        this.workzone.getLayoutParams().height += this.extraHeight;
        expandedHeight = this.workzone.getLayoutParams().height;
        Resources res = getContext().getResources();
        this.translateAnimator.setDuration((long) res.getInteger(android.R.integer.config_shortAnimTime));
        this.translateAnimator.addUpdateListener(animation -> applyTranslation(animation));
        this.heightAnimator.setDuration((long) res.getInteger(android.R.integer.config_shortAnimTime));
        this.heightAnimator.addUpdateListener(animation -> applyHeightAnimation(animation));
    }

    /**
     * The animated value is an offset, not a height. With expandedHeight 186 and an animated value
     * of 80, the work zone is laid out 266 px tall.
     */
    private void applyHeightAnimation(ValueAnimator animator) {
        int animatedHeight = ((Integer) animator.getAnimatedValue()).intValue();
        this.workzone.getLayoutParams().height = this.expandedHeight + animatedHeight;
        this.workzone.requestLayout();
    }

    /**
     * Walks the tree depth-first, last child first. A ButtonDropTarget is registered but not
     * descended into. Every button's tag must be a String, or the cast throws. Each button becomes
     * a drag listener and points back to this bar.
     */
    private void registerTargets(View v, DragController controller) {
        if (v instanceof ButtonDropTarget) {
            ButtonDropTarget target = (ButtonDropTarget) v;
            target.setDropTargetBar(this);
            controller.addDragListener((DragController.DragListener) target);
            this.targetsByName.put((String) target.getTag(), target);
        } else if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                registerTargets(((ViewGroup) v).getChildAt(i), controller);
            }
        }
    }

    /**
     * Registers the bar itself as the drop target, so every drop call comes here first and is then
     * forwarded to the current button.
     */
    public void setup(DragController dragController) {
        dragController.addDropTarget(this);
        registerTargets(this, dragController);
    }

    private void applyTranslation(ValueAnimator animator) {
        int animatedTranslation = ((Integer) animator.getAnimatedValue()).intValue();
        this.launcher.sceneContainer.setTranslationY((float) animatedTranslation);
    }

    /**
     * Opening animates from the current translation to the panel height, so a reversal
     * mid-animation starts where the view is. Closing cancels a running animation and animates
     * back to 0, but only when the uninstall handler has drop disabled. Otherwise the scene
     * container keeps its offset.
     */
    private void animateTranslation(boolean containerMoving) {
        FrameLayout sceneContainer = this.launcher.sceneContainer;
        if (containerMoving) {
            this.translateAnimator.setIntValues(new int[]{(int) sceneContainer.getTranslationY(), this.deleteIndicatePanelHeight});
            this.translateAnimator.start();
        } else if (!this.uninstallDialogProxy.isDropEnabled()) {
            if (this.translateAnimator.isRunning()) {
                this.translateAnimator.cancel();
            }
            this.translateAnimator.setIntValues(new int[]{(int) sceneContainer.getTranslationY(), 0});
            this.translateAnimator.start();
        }
    }

    private void animateHeight(boolean open) {
        // The current offset above the base height. A height of 266 over a base of 186 gives 80,
        // which is where the next animation starts.
        int originalHeight = this.workzone.getLayoutParams().height - this.expandedHeight;
        if (open) {
            this.heightAnimator.setIntValues(new int[]{originalHeight, this.deleteIndicatePanelHeight});
            this.heightAnimator.start();
        } else if (this.uninstallDialogProxy.isDropEnabled()) {
            if (this.heightAnimator.isRunning()) {
                this.heightAnimator.cancel();
            }
            this.workzone.getLayoutParams().height = this.expandedHeight;
            this.workzone.requestLayout();
        } else {
            if (this.heightAnimator.isRunning()) {
                this.heightAnimator.cancel();
            }
            this.heightAnimator.setIntValues(new int[]{originalHeight, 0});
            this.heightAnimator.start();
        }
    }

    /**
     * The scene container is not shifted while a folder is shown, but the work zone always grows.
     */
    @Override
    public void onDragStart(DragGroup dragObject) {
        if (!this.launcher.isFolderShowing()) {
            animateTranslation(true);
        }
        animateHeight(true);
    }

    /**
     * Registering and then promoting puts this listener at the front of the registry. Disabling
     * only unregisters it.
     */
    public void setListening(boolean enable) {
        if (enable) {
            this.launcher.conflictsListeners.register(this.conflictsListener);
            this.launcher.conflictsListeners.promote(this.conflictsListener);
        } else {
            this.launcher.conflictsListeners.unregister(this.conflictsListener);
        }
    }

    public void updateForItems(ShortcutInfo2[] dragItems) {
        for (ButtonDropTarget target : this.targetsByName.values()) {
            target.updateForItems(dragItems);
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    protected void markIgnoreNextDrop() {
        this.ignoreNextDrop = true;
    }

    /**
     * Folding mirrors onDragStart: the scene container stays put if a folder is shown. The current
     * button gets onDragEnter before both targets are cleared, so the next hit test starts fresh.
     */
    @Override
    public void onDragEnter(DragGroup dragObject) {
        if (!this.ignoreNextDrop) {
            if (!this.launcher.isFolderShowing()) {
                animateTranslation(false);
            }
            animateHeight(false);
            if (this.currentTarget != null) {
                this.currentTarget.onDragEnter(dragObject);
            }
            this.currentTarget = null;
            this.previousTarget = null;
            return;
        }
        // A set flag absorbs exactly one call, after which normal folding resumes.
        this.ignoreNextDrop = false;
    }

    @Override
    public void applyTheme() {
        for (ButtonDropTarget target : this.targetsByName.values()) {
            target.applyTheme();
        }
    }

    /**
     * A drop that has already happened leaves target null, so the state below only tells the
     * previous button to let go.
     */
    @Override
    public void onDragLeave(DragGroup dragObject) {
        ButtonDropTarget target = null;
        if (!dragObject.dropped) {
            int x = dragObject.touchX;
            int y = dragObject.touchY;
            Iterator<ButtonDropTarget> it = this.targetsByName.values().iterator();
            while (it.hasNext()) {
                ButtonDropTarget candidate = it.next();
                // Only buttons on screen are hit-tested. Hidden buttons cannot catch a drag.
                if (candidate.isShown()) {
                    Rect hitRect = this.hitRect;
                    int[] coords = this.tempLocation;
                    candidate.getHitView().getHitRect(hitRect);
                    float scale = this.launcher.dragLayer.getLocationInDragLayer(candidate.getHitView(), coords, false);
                    // The hit rect is rebuilt in drag-layer coordinates with the button's scale
                    // applied. Location (100, 50), an 80x40 hit rect and scale 0.5 give the rect
                    // from (100, 50) to (140, 70).
                    hitRect.set(coords[0], coords[1], (int) (((float) coords[0]) + (((float) hitRect.width()) * scale)), (int) (((float) coords[1]) + (((float) hitRect.height()) * scale)));
                    if (hitRect.contains(x, y)) {
                        coords[0] = (int) (((float) coords[0]) - ((((float) candidate.getWidth()) * (1.0f - scale)) / 2.0f));
                        coords[1] = (int) (((float) coords[1]) - ((((float) candidate.getHeight()) * (1.0f - scale)) / 2.0f));
                        coords[0] = x - coords[0];
                        coords[1] = y - coords[1];
                        target = candidate;
                        break;
                    }
                }
            }
        }
        // With no button under the touch, the previous one gets onDragEnter and is forgotten. A
        // new button causes the old one to get onDragEnter and the new one onDragStart. Whichever
        // button is current then gets onDragLeave on every move.
        this.currentTarget = target;
        if (this.currentTarget == null) {
            if (this.previousTarget != null) {
                this.previousTarget.onDragEnter(dragObject);
                this.previousTarget = null;
            }
            return;
        }
        if (this.currentTarget != this.previousTarget) {
            if (this.previousTarget != null) {
                this.previousTarget.onDragEnter(dragObject);
                this.previousTarget = null;
            }
            this.currentTarget.onDragStart(dragObject);
        }
        this.currentTarget.onDragLeave(dragObject);
        this.previousTarget = this.currentTarget;
    }

    /**
     * INVISIBLE and GONE both count as hidden. The listener is dropped only when no button is
     * VISIBLE.
     */
    public void hideIfAllHidden() {
        for (ButtonDropTarget target : this.targetsByName.values()) {
            if (target.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        setListening(false);
    }

    /** Shows or hides the row of buttons. */
    public void setBarShown(boolean shown) {
        // Showing also registers and promotes the listener. Hiding leaves it registered.
        if (shown) {
            this.container.setVisibility(VISIBLE);
            setListening(true);
        } else {
            this.container.setVisibility(INVISIBLE);
        }
    }

    /** A button finished sliding out; the row goes once none is left. */
    public void onTargetHidden() {
        hideIfAllHidden();
    }

    /** A dragged item starts flying into one of the buttons: the next exit of the drag is its drop. */
    public void onDropAnimationStart() {
        markIgnoreNextDrop();
    }

    /** The drop into a button is over: the bar folds back. */
    public void onDragEnd(DragGroup dragGroup) {
        // The flag is cleared first, so the following onDragEnter folds the bar instead of only
        // consuming the flag.
        this.ignoreNextDrop = false;
        onDragEnter(dragGroup);
    }

    public boolean isDragging() {
        // Returns false when the launcher has no drag controller yet.
        return this.launcher.dragController != null && this.launcher.dragController.isDragging();
    }

    public boolean isShowing() {
        // Returns false before inflation, while container is still null.
        return this.container != null && this.container.isShown();
    }

    public boolean isAnimating() {
        return this.translateAnimator.isRunning() || this.heightAnimator.isRunning();
    }

    @Override
    public void onDragEnd() {
        if (this.currentTarget != null) {
            this.currentTarget.onDragEnd();
        }
    }

    public boolean dismissUninstallDialog() {
        // Acts only with the default uninstall dialog controller. It returns true, and announces
        // the deleted market shortcut, only when setUninstallState(false, true) reports true.
        if ((this.uninstallDialogProxy instanceof UninstallDialogController) && ((UninstallDialogController) this.uninstallDialogProxy).setUninstallState(false, true)) {
            ((UninstallDialogController) this.uninstallDialogProxy).notifyMarketShortcutDeleted();
            return true;
        }
        return false;
    }

    @Override
    public boolean acceptDrop(DragGroup dragObject) {
        // The bar accepts any drop. Whether it can actually land is decided per button in canDrop.
        return true;
    }

    @Override
    public void onDrop(DragGroup dragObject) {
        if (this.currentTarget != null) {
            this.currentTarget.onDrop(dragObject);
        }
    }

    @Override
    public boolean canDrop(DragGroup dragObject) {
        return this.currentTarget != null && this.currentTarget.canDrop(dragObject);
    }

    @Override
    public DropTarget.DropAnnouncer getOnDropAnnounce() {
        return null;
    }

    @Override
    public DropTarget findDropTarget(DragGroup dragObject) {
        return this.currentTarget != null ? this.currentTarget.findDropTarget(dragObject) : null;
    }

    @Override
    public View getHitView() {
        return this.workzone;
    }

    /**
     * Each of these three getters looks a button up by its tag and returns null if setup found no
     * button with that tag.
     */
    public DeleteDropTarget getDeleteDropTarget() {
        return (DeleteDropTarget) findTarget("DeleteDropTarget");
    }

    public GroupDropTarget getGroupDropTarget() {
        return (GroupDropTarget) findTarget("GroupDropTarget");
    }

    public UninstallDropTarget getUninstallDropTarget() {
        return (UninstallDropTarget) findTarget("UninstallDropTarget");
    }

    public ConflictsRegistry.ConflictsListener getWorkzoneConflictsListener() {
        return this.conflictsListener;
    }

    public UninstallDropHandler getUninstallDialogProxy() {
        return this.uninstallDialogProxy;
    }

    /**
     * isEditMode starts false, so the first call with false returns at once and keeps the inflated
     * order. Every call that changes the mode needs all three tagged buttons registered by setup,
     * because each is re-added to the work zone.
     */
    public void setEditMode(boolean isEditMode) {
        if (this.isEditMode == isEditMode) {
            return;
        }
        this.workzone.removeAllViews();
        // Outside edit mode the order is uninstall, group, delete, with uninstall left-aligned and
        // padded 25dp from the left. In edit mode the group and uninstall buttons swap places and
        // roles. These padding calls reset right and bottom padding to 0.
        if (!isEditMode) {
            this.workzone.addView(getUninstallDropTarget());
            this.workzone.addView(getGroupDropTarget());
            this.workzone.addView(getDeleteDropTarget());
            getUninstallDropTarget().setGravity(Gravity.LEFT);
            getUninstallDropTarget().setPadding((int) getResources().getDimension(R.dimen.dp25), getUninstallDropTarget().getPaddingTop(), 0, 0);
            getGroupDropTarget().setGravity(Gravity.CENTER);
            getGroupDropTarget().setPadding(0, getGroupDropTarget().getPaddingTop(), 0, 0);
        } else {
            this.workzone.addView(getGroupDropTarget());
            this.workzone.addView(getUninstallDropTarget());
            this.workzone.addView(getDeleteDropTarget());
            getGroupDropTarget().setGravity(Gravity.LEFT);
            getGroupDropTarget().setPadding((int) getResources().getDimension(R.dimen.dp25), getGroupDropTarget().getPaddingTop(), 0, 0);
            getUninstallDropTarget().setGravity(Gravity.CENTER);
            getUninstallDropTarget().setPadding(0, getUninstallDropTarget().getPaddingTop(), 0, 0);
        }
        requestLayout();
        this.isEditMode = isEditMode;
    }
}
