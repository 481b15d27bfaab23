/*
 * A clickable view that draws a sprite's images as its background and hands taps to a
 * SceneButtonController built around it. applyBackground is this view's ButtonListener callback.
 * It resolves a drawable for the named normal and pressed states, wraps the pair in a
 * StateListDrawable, and returns how long any frame animation runs. Only the four-argument
 * constructor sets the sprite data, scene screen and controller, which background loading and
 * click handling read.
 */
package com.miui.home.launcher.upsidescene;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.upsidescene.data.DrawableSource;
import com.miui.home.launcher.upsidescene.data.SpriteData;

public class FreeButton extends View implements SceneButtonController.ButtonListener {
    private Context context;
    private SceneButtonController controller;    private SpriteData data;
    private SceneScreen sceneScreen;

    public FreeButton(Context context) {
        this(context, null);
    }

    public FreeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FreeButton(Context context, SpriteData data, SceneScreen sceneScreen) {
        super (context);
        this.context = context;
        this.data = data;
        this.sceneScreen = sceneScreen;
        setClickable(true);
        controller = new SceneButtonController(this.context, data, this, sceneScreen, this);
    }

    /**
     * Adds up every frame's duration, starts the animation and returns the total in milliseconds.
     * For example, three frames of 100 ms give 300. Any other background gives 0.
     */
    private int playAnimationDuration() {
        if (getBackground() instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) getBackground();
            int duration = 0;
            for (int i = ad.getNumberOfFrames() - 1; i >= 0; i--) {
                duration += ad.getDuration(i);
            }
            ad.start();
            return duration;
        }
        return 0;
    }

    private Drawable loadStateDrawable(String stateNormal, String stateHighlight) {
        DrawableSource.FreeStyleDrawableProvider fsdp;
        // Runs at most twice. If the requested normal image is missing, it retries once with
        // "normal"/"normal_pressed". If "normal" itself is missing, it returns null. A source that
        // is not a FreeStyleDrawableProvider yields null at once.
        while (data.getDrawableSource() instanceof DrawableSource.FreeStyleDrawableProvider) {
            fsdp = (DrawableSource.FreeStyleDrawableProvider) data.getDrawableSource();
            Drawable dNormal = fsdp.getDrawableLoader().getDrawable(stateNormal, context);
            if (dNormal == null) {
                if ("normal".equals(stateNormal)) {
                    return null;
                }
                // fall back to the default states
                stateNormal = "normal";
                stateHighlight = "normal_pressed";
            } else {
                // The pressed entry must be added first: StateListDrawable picks the first
                // matching entry, and EMPTY_STATE_SET matches every state.
                if (stateHighlight != null) {
                    Drawable dHighlight = fsdp.getDrawableLoader().getDrawable(stateHighlight, context);
                    if (dHighlight != null) {
                        StateListDrawable sd = new StateListDrawable();
                        sd.addState(PRESSED_STATE_SET, dHighlight);
                        sd.addState(EMPTY_STATE_SET, dNormal);
                        dNormal = sd;
                    }
                }
                return dNormal;
            }
        }

        return null;
    }

    @Override
    public final int applyBackground(String stateNormal, String stateHighlight) {
        int componentType = data.getAppComponent().type;
        Drawable background = null;
        if (data.getDrawableSource().getType() == 0) {
            // Drawable source type 0 with component type 3 always uses the fixed drawer icon
            // resource and ignores the state names.
            if (componentType == 3) {
                background = getResources().getDrawable(R.drawable.free_style_icon_drawer);
            } else {
                background = loadStateDrawable(stateNormal, stateHighlight);
            }
        } else {
            background = loadStateDrawable(stateNormal, stateHighlight);
        }

        // When no drawable is found, the current background stays and the duration reported is 0.
        if (background == null)
            return 0;
        setBackground(background);
        return playAnimationDuration();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts any frame animation each time the view is attached to a window.
        playAnimationDuration();
    }

    @Override
    public boolean performClick() {
        if (!sceneScreen.isInEditMode())
            controller.handleClick();
        // Always reports the click as handled, even in edit mode, when the controller is skipped.
        return true;
    }
}
