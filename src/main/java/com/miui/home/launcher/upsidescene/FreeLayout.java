/*
 * A ViewGroup that places one SpriteView per SpriteData of a ScreenData at absolute x/y offsets.
 * setScreenData rebuilds every child from the data. addSprite and removeSprite update both
 * screenData.sprites and the child views, so the list and the children stay in step.
 * setSceneScreen must be called before setScreenData or addSprite, because sprite creation reads
 * sceneScreen. The edit-mode methods switch sprite clickability and state by walking the children
 * and skipping any that are not SpriteViews.
 */
package com.miui.home.launcher.upsidescene;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.GadgetManager;
import com.miui.home.launcher.upsidescene.data.FreeStyleAppComponentProvider;
import com.miui.home.launcher.upsidescene.data.ScreenData;
import com.miui.home.launcher.upsidescene.data.SpriteData;

public class FreeLayout extends ViewGroup {
    private static Rect tempRect = new Rect();
    ScreenData screenData;
    SceneScreen sceneScreen;
    private Context context;

    public FreeLayout(Context context) {
        this(context, null);
    }

    public FreeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Returns null without adding a view when no content view can be made for the data.
     */
    private SpriteView createSpriteView(SpriteData data) {
        View contentView = SpriteView.createContentView(data, sceneScreen, context);
        if (contentView == null)
            return null;
        SpriteView sprite = new SpriteView(context, data, sceneScreen, contentView);
        SpriteLayoutParams lp = new SpriteLayoutParams();
        lp.y = data.y;
        lp.x = data.x;
        // adjust with a persistent width, height.
        if (data.width <= 0 || data.height <= 0) {
            if (data.getAppComponent().type == 4){
                float cell_width = getResources().getDimension(R.dimen.freeStyleWidthCellWidth);
                float cell_height = getResources().getDimension(R.dimen.freeStyleWidthCellHeight);
                GadgetInfo gi = GadgetManager.getGadgetInfo(((FreeStyleAppComponentProvider.GadgetComponent)data.getAppComponent()).getGadgetId());
                lp.width = (int) ((cell_width * gi.spanX));
                lp.height = (int) ((cell_height * gi.spanY));
            }
        }
        else {
            lp.width = data.width;
            lp.height = data.height;
        }
        addView(sprite, lp);
        return sprite;
    }

    /**
     * The data is appended before the view is built, so it stays in the list even when
     * createSpriteView returns null.
     */
    public final SpriteView addSprite(SpriteData data){
        sceneScreen.getFreeStyle();
        screenData.sprites.add(data);
        return createSpriteView(data);
    }

    public final void refreshSprites() {
        for (int i = getChildCount() - 1; i >= 0; i-- ) {
            View v = getChildAt(i);
            if (!(v instanceof SpriteView)) continue;
            SpriteView sv = (SpriteView) v;
            sv.refresh();
        }
    }

    public final void setSpritesState(int state) {
        for (int i = getChildCount() - 1; i >= 0; i-- ) {
            View v = getChildAt(i);
            if (!(v instanceof SpriteView)) continue;
            SpriteView sv = (SpriteView) v;
            sv.applyState(state);
        }
    }

    public final void removeSprite(SpriteView sv) {
        // Widget sprites (type 5) release their app widget id from the host. Gadget content is
        // told it was deleted. Both happen before the data and the view are dropped.
        if (sv.getSpriteData().getAppComponent().type == 5) {
            FreeStyleAppComponentProvider.WidgetComponent ac = (FreeStyleAppComponentProvider.WidgetComponent) sv.getSpriteData().getAppComponent();
            sceneScreen.getAppWidgetHost().deleteAppWidgetId(ac.getAppWidgetId());
        }
        else if (sv.getContentView() instanceof Gadget) {
            ((Gadget) sv.getContentView()).onDeleted();
        }
        sceneScreen.getFreeStyle();
        screenData.sprites.remove(sv.getSpriteData());
        removeView(sv);
    }

    public final void enterEditMode() {
        for (int i = getChildCount() - 1; i >= 0; i -- ) {
            View v = getChildAt(i);
            if (!(v instanceof SpriteView)) continue;
            SpriteView sv = (SpriteView) v;
            // Only actionable sprites change. They become unclickable, are set to state 1 and lose
            // any pressed state.
            if (!sv.isActionable()) continue;
            sv.setClickable(false);
            sv.setState(1);
            SpriteView.resetPressedState();
            sv.updateEditState();
            sv.invalidate();
        }
    }

    public final void exitEditMode() {
        for (int i = getChildCount() - 1; i >= 0; i -- ) {
            View v = getChildAt(i);
            if (!(v instanceof SpriteView)) continue;
            SpriteView sv = (SpriteView) v;
            // Clickability is restored from isActionable for every sprite, including ones that
            // enterEditMode skipped.
            sv.setClickable(sv.isActionable());
        }
    }

    public final void disableSpriteClicks() {
        for (int i = getChildCount() - 1; i >= 0; i -- ) {
            View v = getChildAt(i);
            if (!(v instanceof SpriteView)) continue;
            SpriteView sv = (SpriteView) v;
            sv.setClickable(false);
            SpriteView.resetPressedState();
        }
    }

    public ScreenData getScreenData() {
        return screenData;
    }

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Every child is assumed to carry SpriteLayoutParams; children added through
                // createSpriteView always do.
                final SpriteLayoutParams lp = (SpriteLayoutParams) child
                        .getLayoutParams();
                int childLeft = lp.x;
                int childTop = lp.y;
                child.layout(
                        childLeft,
                        childTop,
                        childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthMeasureSpec, childHeightMeasureSpec;

        // If either dimension is unconstrained, both are taken from the screen data, for example
        // when a scrolling parent measures this layout.
        if ((widthMode == MeasureSpec.UNSPECIFIED)|| (heightMode == MeasureSpec.UNSPECIFIED)){
            widthSize = screenData.width;
            heightSize = screenData.height;
        }

        setMeasuredDimension(widthSize, heightSize);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            childWidthMeasureSpec = 0;
            childHeightMeasureSpec = 0;
            View v = getChildAt(i);

            // Only children with a positive layout width get exact sizes. For others, both specs
            // stay 0, which is UNSPECIFIED with size 0, so a WRAP_CONTENT sprite sizes itself.
            if (v.getLayoutParams().width > 0) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(v.getLayoutParams().width,
                        MeasureSpec.EXACTLY);
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(v.getLayoutParams().height,
                        MeasureSpec.EXACTLY);
            }
            v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    public void setSceneScreen(SceneScreen s) {
        sceneScreen = s;
    }

    public void setScreenData(ScreenData sd) {
        screenData = sd;
        // Requires this view to already have layout params. The layout's own width is set to the
        // screen width.
        getLayoutParams().width = screenData.width;
        removeAllViews();

        for (SpriteData d : screenData.sprites) {
            createSpriteView(d);
        }
    }

    /**
     * x and y are pixel offsets from this layout's top-left, read directly by onLayout. The
     * margins are not used.
     */
    public final static class SpriteLayoutParams extends MarginLayoutParams {
        public int y;
        public int x;
        public SpriteLayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }
    }
}
