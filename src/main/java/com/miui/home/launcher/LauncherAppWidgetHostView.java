/*
 * Hosts one app widget on the launcher and decides which touches the launcher claims from the
 * widget. onInterceptTouchEvent arms a long-press timer on down. It cancels the timer on up,
 * cancel, or a move past touch slop, and intercepts once the long press fires or the secondary
 * click detector claims the gesture. An up within 300 ms of the down calls the listener saved by
 * setOnClickListener. Enter switches on a key mode that lets focus enter the widget's children,
 * and Escape switches it off. Each layout records whether an AdapterView exists in the tree, which
 * decides whether the drag layer is told to stop intercepting.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RemoteViews;

import com.miui.home.R;
import com.miui.home.launcher.util.AutoLayoutHost;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.ViewHelper;
import com.miui.launcher.views.LauncherWidgetHostView;

import java.util.ArrayList;

public class LauncherAppWidgetHostView extends LauncherWidgetHostView implements View.OnLongClickListener, DragLayer.TouchCompleteListener, DragStateDispatcher.DragStateListener, SetFrameHelper.Host, AutoLayoutHost {
    /**
     * Kept here instead of in View, so it fires only from the quick-tap check in
     * onInterceptTouchEvent.
     */
    private OnClickListener clickListener;
    private float touchSlop;
    /**
     * The longest time in milliseconds between down and up for a tap to count as a click.
     */
    private final long clickTimeout = 300;
    private boolean enableAutoLayoutAnimation = true;
    private final SecondaryClickDetector gestureHelper;
    /**
     * Recomputed on each layout. It is true when this host or any descendant is an AdapterView.
     */
    private boolean hasAdapterView = false;
    private LayoutInflater inflater;
    /**
     * True while keyboard focus may sit inside the widget's children. Enter in onKeyUp sets it.
     * Escape, the host itself gaining focus, or finding no focusable child clears it.
     */
    private boolean focusedByKey;
    /**
     * Time of the last intercepted down, compared with clickTimeout on up.
     */
    private long lastTouchTime;
    private Launcher launcher;
    private LongPressHelper longPressHelper;
    private float scaleToFit = 1.0f;
    private boolean skipNextAutoLayoutAnimation = false;
    private ViewHelper viewHelper;

    public LauncherAppWidgetHostView(Context context , Launcher launcher) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.longPressHelper = new LongPressHelper(this, this);
        this.launcher = launcher;
        this.gestureHelper = new SecondaryClickDetector(new LongClickCallbackAdapter(this), this);
        this.viewHelper = new ViewHelper(this);
        // Layer type 2 is LAYER_TYPE_HARDWARE and 0 is LAYER_TYPE_NONE.
        setLayerType(LauncherUtils2.useHardwareLayer ? 2 : 0, null);
    }

    protected View getErrorView() {
        return this.inflater.inflate(R.layout.appwidget_error, this, false);
    }

    public boolean getSkipNextAutoLayoutAnimation() {
        return this.skipNextAutoLayoutAnimation;
    }

    public void setEnableAutoLayoutAnimation(boolean enable) {
        this.enableAutoLayoutAnimation = enable;
    }

    public void setSkipNextAutoLayoutAnimation(boolean skip) {
        this.skipNextAutoLayoutAnimation = skip;
    }

    @Override
    public final void onDragStart() {
        this.viewHelper.onDragStart();
    }

    @Override
    public final void onDragEnd() {
        this.viewHelper.onDragEnd();
    }

    public void cancelLongPress() {
        super.cancelLongPress();
        this.longPressHelper.cancel();
    }

    @Override
    public boolean isAutoLayoutAnimationEnabled() {
        return this.enableAutoLayoutAnimation;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The slop comes from the context's ViewConfiguration as scaled pixels and is read again
        // on each attach.
        this.touchSlop = (float) ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Focus returning to the host ends key mode and clears the selected state.
        if (gainFocus) {
            this.focusedByKey = false;
            setSelected(false);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Checked again after every layout, since updateAppWidget can replace the child tree.
        this.hasAdapterView = hasAdapterView(this);
    }

    /**
     * Depth-first search that stops at the first AdapterView. It returns false for a tree without
     * one, including a group with no children.
     */
    private boolean hasAdapterView(ViewGroup viewGroup) {
        if (viewGroup instanceof AdapterView) {
            return true;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if ((child instanceof ViewGroup) && hasAdapterView((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void cancelPendingPress() {
        // A long press that already fired is not cancelled here.
        if (!this.longPressHelper.triggered) {
            this.longPressHelper.cancel();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        Launcher launcher;
        // Each new gesture first cancels any timer left from an earlier one.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.longPressHelper.cancel();
        }
        // After the long press fires, the event is intercepted, so the children stop receiving
        // this gesture.
        if (this.longPressHelper.triggered) {
            this.longPressHelper.cancel();
            result = true;
        } else {
            // The secondary click detector sees every event first. When it claims one, the long
            // press is dropped and the event is intercepted.
            if (this.gestureHelper.onTouchEvent(ev)) {
                this.longPressHelper.cancel();
                return true;
            }
            result = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    launcher = MainApplication.getLauncher();
                    if (launcher != null) {
                        DragLayer dragLayer = launcher.dragLayer;
                        // While a list is inside and isNotLoadingState() is false, the drag layer
                        // is told not to intercept. onLongClick lifts this again.
                        if (this.hasAdapterView && !this.launcher.isNotLoadingState()) {
                            dragLayer.requestDisallowInterceptTouchEvent(true);
                        }
                        // The long-press timer is not armed while the secondary detector reports a
                        // press in progress.
                        if (!this.gestureHelper.pressed) {
                            this.longPressHelper.start();
                        }
                        dragLayer.setTouchCompleteListener(this);
                        this.lastTouchTime = System.currentTimeMillis();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // For example, a down at 1000 ms and an up at 1250 ms fire the click, and an
                    // up at 1300 ms does not. The up still reaches the children, since result
                    // stays false.
                    if (System.currentTimeMillis() - this.lastTouchTime < this.clickTimeout && this.clickListener != null) {
                        this.clickListener.onClick(this);
                    }
                    this.longPressHelper.cancel();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Leaving the slop area cancels the long press but still lets the children
                    // have the move.
                    if (!LauncherUtils2.isWithinSlop(this, ev.getX(), ev.getY(), this.touchSlop)) {
                        this.longPressHelper.cancel();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.longPressHelper.cancel();
                    break;
            }
        }
        return result;
    }

    public boolean onLongClick(View v) {
        if (this.hasAdapterView) {
            // Undoes the disallow set on down so the drag layer can intercept again.
            Launcher.fromContext(getContext()).dragLayer.requestDisallowInterceptTouchEvent(false);
        }
        // Forwards to v's performLongClick and always reports the long click as handled.
        v.performLongClick();
        return true;
    }

    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
        setSelected(false);
    }

    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // The selected state shows key-driven focus inside the widget. Touch focus leaves the host
        // unselected.
        setSelected(this.focusedByKey && focused != null);
        if (focused != null) {
            focused.setFocusableInTouchMode(false);
        }
    }

    public int getDescendantFocusability() {
        if (this.focusedByKey) {
            // 131072 is FOCUS_BEFORE_DESCENDANTS in key mode and 393216 is FOCUS_BLOCK_DESCENDANTS
            // otherwise, so children can take focus only after Enter.
            return 131072;
        }
        return 393216;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Escape released while in key mode is taken here; it leaves key mode and moves
        // focus back to the host.
        if (!this.focusedByKey || event.getKeyCode() != KeyEvent.KEYCODE_ESCAPE || event.getAction() != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        this.focusedByKey = false;
        requestFocus();
        return true;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        // In key mode, a directional move with no target is consumed, so focus stays inside the
        // widget. Outside key mode it is reported unhandled.
        return this.focusedByKey;
    }

    /**
     * Empty override, so this view never builds a drawing cache.
     */
    public void buildDrawingCache(boolean autoScale) {
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.longPressHelper.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!LauncherUtils2.isWithinSlop(this, ev.getX(), ev.getY(), this.touchSlop)) {
                    this.longPressHelper.cancel();
                    break;
                }
                break;
            default:
                break;
        }
        // Always returns false. Touches reaching here only cancel the long press on up, cancel, or
        // a move past slop.
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter is tracked on down so that onKeyUp sees isTracking().
        if (this.focusedByKey || keyCode != KeyEvent.KEYCODE_ENTER) {
            return super.onKeyDown(keyCode, event);
        }
        event.startTracking();
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.isTracking() && !this.focusedByKey && keyCode == KeyEvent.KEYCODE_ENTER) {
            ArrayList<View> focusable;
            this.focusedByKey = true;
            View targetView = this;
            // The host itself is removed from the list, so the size counts only focusable
            // descendants.
            focusable = getFocusables(View.FOCUS_FORWARD);
            focusable.remove(targetView);
            switch (focusable.size()) {
                // No child can take focus, so key mode ends at once.
                case 0:
                    this.focusedByKey = false;
                    break;
                case 1:
                    // A 1x1 item with a single focusable child has that child clicked instead of
                    // focused, and key mode ends.
                    if ((getTag() instanceof BaseItemInfo)) {
                        BaseItemInfo item = (BaseItemInfo) getTag();
                        if (item.spanX == 1 && item.spanY == 1) {
                            focusable.get(0).performClick();
                            this.focusedByKey = false;
                            return true;
                        }
                    }
                // One child in a larger item, or a tag that is not an item, falls through here, as
                // do two or more children. Focus moves to the first focusable child and key mode
                // stays on.
                default:
                    focusable.get(0).requestFocus();
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setOnClickListener(OnClickListener l) {
        // The listener is never handed to View, so it runs only through the quick-tap path.
        this.clickListener = l;
    }

    public Object getVersionTag() {
        return Integer.valueOf(getWindowAttachCount());
    }

    public void setScaleToFit(float scale) {
        // The scale is stored so getScaleToFit returns the value set here.
        this.scaleToFit = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getScaleToFit() {
        return this.scaleToFit;
    }

    /**
     * SetFrameHelper.Host hooks: no ghost view is kept, and the frame is always set through
     * SetFrameHelper.
     */
    public SetFrameHelper.GhostView getGhostView() {
        return null;
    }

    public void setGhostView(SetFrameHelper.GhostView ghostView) {
    }

    public boolean doSetFrame(int left, int top, int right, int bottom) {
        return SetFrameHelper.setFrame(this, left, top, right, bottom);
    }

    public boolean overrideSetFrame() {
        return true;
    }

    public void updateAppWidget(RemoteViews remoteViews) {
        super.updateAppWidget(remoteViews);
        // With exactly one child, the widget root's margins are zeroed so it sits flush with the
        // host. With more children the margins are left as they are.
        if (getChildCount() == 1) {
            View view = getChildAt(0);
            if (view != null && (view.getLayoutParams() instanceof MarginLayoutParams)) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(0, 0, 0, 0);
                view.setLayoutParams(marginLayoutParams);
                view.requestLayout();
            }
        }
    }
}
