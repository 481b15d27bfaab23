/*
 * Base class for a drop-target button in the drop target bar that appears during drags. It slides
 * in or out vertically depending on whether the dragged items are accepted, and animates its text
 * color while a drag hovers over it. On a drop it shrinks the dragged view into its own icon, and
 * only then calls finishDrop. Subclasses supply acceptsItems, canDrop2, performAction and
 * finishDrop. dropTargetBar must be set through setDropTargetBar before any hide or show, because
 * every path out of animateOut notifies it. The ignoreNextDrop flag links the drop animation in
 * canDrop to the onDragEnd and onDragEnter calls that follow it.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.view.ButtonDropTargetView;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class ButtonDropTarget extends ButtonDropTargetView implements View.OnClickListener, DragController.DragListener, ThemeUtils.DarkModeListener, DropTarget {
    /**
     * Only one text-color animation runs at a time: animateTextColor cancels the previous set
     * before replacing it.
     */
    private AnimatorSet colorAnimator;
    /**
     * Color given to the dragged view and animated to on drag start; starts at 0 unless a subclass
     * assigns it.
     */
    protected int currentTextColor = 0;
    protected ColorStateList defaultTextColors;
    protected DropTargetBar dropTargetBar;
    /**
     * Set by canDrop once it has taken the drop. The next onDragEnd clears it and returns early,
     * and onDragEnter skips its color reset while it is set.
     */
    protected boolean ignoreNextDrop;
    /**
     * Both slide animators are reused; their start and end values are set again before each start.
     */
    private ValueAnimator slideInAnimator = new ValueAnimator();
    private ValueAnimator slideOutAnimator = new ValueAnimator();
    protected final Launcher launcher;
    /**
     * Added to the top padding in onFinishInflate; 0 when LauncherUtils2 reports no status bar
     * offset.
     */
    private int statusBarHeight;

    protected abstract boolean acceptsItems(ShortcutInfo2[] shortcutInfo2Arr);

    protected abstract void performAction();

    public ButtonDropTarget(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.launcher = Launcher.fromContext(context);
        this.statusBarHeight = LauncherUtils2.hasStatusBarOffset() ? LauncherUtils2.getStatusBarHeight(getContext()) : 0;
        DecelerateInterpolator decelerate = new DecelerateInterpolator();
        this.slideInAnimator.setInterpolator(decelerate);
        this.slideInAnimator.setDuration(300);
        // Both update listeners write the animated value straight into translationY. Slide-in runs
        // from -height to 0, so the button drops down from above its resting place.
        this.slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                ButtonDropTarget.this.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
            }
        });
        this.slideOutAnimator.setInterpolator(decelerate);
        this.slideOutAnimator.setDuration(300);
        this.slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                ButtonDropTarget.this.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
            }
        });
        // Runs when a visible target finishes sliding out. The immediate-hide path in animateOut
        // notifies the bar but skips onHideComplete.
        this.slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ButtonDropTarget.this.setVisibility(View.INVISIBLE);
                ButtonDropTarget.this.onHideComplete();
                ButtonDropTarget.this.dropTargetBar.onTargetHidden();
            }
        });
    }

    /**
     * ofArgb with a single value animates from the current "textColor" property to targetColor
     * over 120 ms, blending in ARGB space.
     */
    private void animateTextColor(int targetColor) {
        if (this.colorAnimator != null) {
            this.colorAnimator.cancel();
        }
        this.colorAnimator = new AnimatorSet();
        this.colorAnimator.setDuration(120);
        this.colorAnimator.play(ObjectAnimator.ofArgb(this, "textColor", new int[]{targetColor}));
        this.colorAnimator.start();
    }

    private void animateIn() {
        // With Android animators, cancel also delivers onAnimationEnd, so an interrupted slide-out
        // hides the view here and the check below can slide it in again.
        if (this.slideOutAnimator.isRunning()) {
            this.slideOutAnimator.cancel();
        }
        // Nothing happens if the button is already shown or already sliding in; this keeps
        // repeated calls from restarting the animation.
        if (!isShown() && !this.slideInAnimator.isRunning()) {
            setTranslationY((float) (-getHeight()));
            setVisibility(View.VISIBLE);
            if (!this.dropTargetBar.container.isShown()) {
                this.dropTargetBar.setBarShown(true);
            }
            this.slideInAnimator.setFloatValues(new float[]{(float) (-getHeight()), 0.0f});
            // Delays the slide-in by 300 ms while the workspace is switching state.
            this.slideInAnimator.setStartDelay(this.launcher.workspace.isSwitchingState() ? 300 : 0);
            this.slideInAnimator.start();
        }
    }

    private void animateOut() {
        if (this.slideInAnimator.isRunning()) {
            this.slideInAnimator.cancel();
        }
        // An invisible target is hidden at once without animation, but the bar is still told so it
        // can track hidden targets.
        if (!isShown()) {
            setVisibility(View.INVISIBLE);
            this.dropTargetBar.onTargetHidden();
        } else if (!this.slideOutAnimator.isRunning()) {
            this.slideOutAnimator.setFloatValues(new float[]{(float) (-getHeight())});
            this.slideOutAnimator.start();
        }
    }

    @Override
    public final void onDragStart(DragGroup dragObject) {
        // Tints the dragged view and animates this button's text to currentTextColor as the drag
        // enters it.
        dragObject.cancelAnnounce();
        dragObject.getCurrentView().setColor(this.currentTextColor);
        animateTextColor(this.currentTextColor);
        sendAccessibilityEvent(4);
    }

    /**
     * Shows the target only when no drag is running and the subclass accepts a non-empty item
     * list. Otherwise it hides when idle or while a drop is awaited. During a drag with no pending
     * drop, visibility is left unchanged.
     */
    public final void updateForItems(ShortcutInfo2[] items) {
        setTextColor(this.defaultTextColors);
        if (!this.launcher.dragController.isDragging() && items.length > 0 && acceptsItems(items)) {
            animateIn();
        } else if (!this.launcher.dragController.isDragging() || this.launcher.dragController.awaitingDrop) {
            animateOut();
        }
    }

    @Override
    public final boolean isDropEnabled() {
        return true;
    }

    @Override
    public final void applyTheme() {
        ColorStateList textColor;
        if (ThemeUtils.useDarkTheme()) {
            textColor = ContextCompat.getColorStateList(getContext(), R.color.edit_mode_top_menu_dark);
        } else {
            textColor = ContextCompat.getColorStateList(getContext(), R.color.edit_mode_top_menu_light);
        }
        setTextColor(textColor);
        this.defaultTextColors = textColor;
    }

    @Override
    public final void onDragLeave(DragGroup dragObject) {
    }

    public void onHideComplete() {
    }

    @Override
    public void onDragStart2(DragGroup dragObject) {
        DragSource[] dragSources = dragObject.dragSources;
        // Drags whose sources include a WorkspaceThumbnailView return without touching color or
        // visibility.
        if (dragSources != null) {
            int i = 0;
            while (true) {
                int length = dragSources.length;
                int i2 = i;
                if (i2 < length) {
                    if (dragSources[i2] instanceof WorkspaceThumbnailView) {
                        return;
                    }
                    i = i2 + 1;
                } else {
                    break;
                }
            }
        }
        if (this.colorAnimator != null) {
            this.colorAnimator.cancel();
            this.colorAnimator = null;
        }
        setTextColor(this.defaultTextColors);
        // Visibility for the new drag is decided by the subclass's canDrop2.
        if (canDrop2(dragObject)) {
            animateIn();
        } else {
            animateOut();
        }
    }

    @Override
    public final void onDragEnd(DragGroup dragObject) {
        // After canDrop has started its drop animation, the first onDragEnd only clears the flag.
        // So the end callback below does no further work unless the flag was already consumed.
        if (this.ignoreNextDrop) {
            this.ignoreNextDrop = false;
            return;
        }
        // Reuses onDragEnter to clear the dragged view's tint and fade the text back to its
        // default color.
        onDragEnter(dragObject);
        this.dropTargetBar.onDragEnd(dragObject);
        // Visibility then follows the launcher's current items, using the same acceptance test as
        // updateForItems.
        if (this.launcher.getItemsArray().length <= 0 || !acceptsItems(this.launcher.getItemsArray())) {
            animateOut();
        } else {
            animateIn();
        }
    }

    @Override
    public void onDrop(DragGroup dragObject) {
    }

    @Override
    public final void onDragEnter(DragGroup dragObject) {
        if (!this.ignoreNextDrop) {
            dragObject.getCurrentView().setColor(0);
            animateTextColor(this.defaultTextColors.getDefaultColor());
        }
    }

    /**
     * Moves the dragged view onto the icon area and scales it to the icon's width, then returns
     * true. Example: a 200 px wide dragged view and a 100 px icon give an offset of -50 px and a
     * scale of 0.5.
     */
    @Override
    public boolean canDrop(DragGroup dragObject) {
        Rect from = new Rect();
        this.launcher.dragLayer.getLocationInDragLayer(dragObject.getCurrentView(), from);
        int width = dragObject.getCurrentView().getMeasuredWidth();
        int height = dragObject.getCurrentView().getMeasuredHeight();
        int iconWidth = getIcon().getMeasuredWidth();
        int iconHeight = getIcon().getMeasuredHeight();
        Rect to = new Rect();
        this.launcher.dragLayer.getLocationInDragLayer(this, to);
        int left;
        int right;
        // In RTL layouts the icon sits at the right edge inside the right padding; otherwise at
        // the left edge inside the left padding.
        if (LauncherUtils2.isRtl(getResources())) {
            right = to.right - getPaddingRight();
            left = right - iconWidth;
        } else {
            left = to.left + getPaddingLeft();
            right = left + iconWidth;
        }
        // Target the icon area, centred for the dragged view's size
        int top = to.top + ((getMeasuredHeight() - iconHeight) / 2);
        to.set(left, top, right, top + iconHeight);
        // Shifts the icon rectangle so the larger dragged view's centre falls on the icon's
        // centre.
        to.offset(-((width - iconWidth) / 2), -((height - iconHeight) / 2));
        float scale = ((float) to.width()) / ((float) from.width());
        this.dropTargetBar.onDropAnimationStart();
        // Set before the animation so the onDragEnd triggered by the drop is swallowed once.
        this.ignoreNextDrop = true;
        DragView dragView = dragObject.getCurrentView();
        if (!dragObject.skipDropAnimation) {
            dragView.setTargetView(this);
            dragView.setFakeTargetMode();
            dragView.setFadeoutAnimationMode();
            dragView.setTargetScale(scale);
            dragView.animateToPosition(new float[]{(float) to.left, (float) to.top});
        }
        // Completion work waits until the view's animation ends: finishDrop first, then onDragEnd,
        // which clears ignoreNextDrop.
        if (dragObject.isAnimatingDrop()) {
            dragView.setOnAnimationEndCallback(new Runnable() {
                @Override
                public final void run() {
                    ButtonDropTarget.this.finishDrop(dragObject);
                    ButtonDropTarget.this.onDragEnd(dragObject);
                }
            });
        }
        return true;
    }

    @Override
    public final boolean acceptDrop(DragGroup dragObject) {
        // Drop acceptance uses the same subclass rule that decides visibility in onDragStart2.
        return canDrop2(dragObject);
    }

    protected abstract boolean canDrop2(DragGroup dragObject);

    @Override
    public DropTarget.DropAnnouncer getOnDropAnnounce() {
        return null;
    }

    public abstract void finishDrop(DragGroup d);

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Runs the subclass action first, then reports the click to the analytics helper.
        performAction();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Top padding grows by the status bar height and the top inset, so the content sits below
        // them.
        setPadding(getPaddingLeft(), (getPaddingTop() + this.statusBarHeight) + LauncherUtils2.getTopInset(getContext()), getPaddingRight(), getPaddingBottom());
        // Captured from the inflated view; applyTheme later replaces it with the theme's color
        // list.
        this.defaultTextColors = getTextColors();
        // Starts hidden, and only animateIn makes it visible.
        setVisibility(View.INVISIBLE);
        setOnClickListener(this);
    }

    protected void setDrawable(int resId) {
        setIcon(resId);
    }

    public void setDropTargetBar(DropTargetBar bar) {
        this.dropTargetBar = bar;
    }

    public int getTextColor() {
        return getTextColors().getDefaultColor();
    }
}
