/*
 * Picks and drives the page transitions. A table of up to 11 transitions is filled lazily by
 * setTransition at currentIndex. Duration, tension and reset go to the slot at currentIndex, while
 * each frame update goes to every slot listed in activeIndexes. Two shared camera distances are
 * computed once from the system display metrics when the class loads, and the 3D transitions read
 * them. Static helpers translate between a settings index and a transition type.
 */
package com.miui.home.launcher.transition;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;

import java.util.ArrayList;

public final class TransitionManager extends AllAppsContainerCallbacks {
    public static final float defaultCameraDistance;
    /**
     * Width-based distance read by the Cube, LeftPage and Rotate transitions; unlike
     * defaultCameraDistance, it is not final.
     */
    public static float cameraDistance;
    /**
     * Its nine entries are named in the order of setTransition's types 0 to 8, with -1 at position
     * 6, where type 6 builds NoneTransition.
     */
    public static final int[] transitionEffectIcons = new int[]{R.drawable.transition_effect_classic, R.drawable.transition_effect_classic_no_over_shoot, R.drawable.transition_effect_fade_out, R.drawable.transition_effect_fall_down, R.drawable.transition_effect_cube, R.drawable.transition_effect_left_page, -1, R.drawable.transition_effect_stack, R.drawable.transition_effect_rotate};
    public int currentIndex;
    public ArrayList<Integer> activeIndexes = new ArrayList();
    /**
     * Slots are indexed by currentIndex; the size 11 matches the upper bound in isIndexValid and
     * the cases 0 to 10 in setTransition.
     */
    public AllAppsContainerCallbacks[] transitions = new AllAppsContainerCallbacks[11];

    static {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        defaultCameraDistance = displayMetrics.density * 1280.0f;
        // Worked example: density 2 and widthPixels 1080 give 2² × 1080 / 2 / 320 × 1280 = 8640,
        // while defaultCameraDistance is 2 × 1280 = 2560.
        cameraDistance = (float) (Math.pow(2.0d, (double) displayMetrics.density) * ((double) displayMetrics.widthPixels) / ((double) displayMetrics.density) / 320.0d * 1280.0d);
    }

    /**
     * Maps a settings index to a transition type; settings 6 and any unlisted value fall back to
     * type 0. For 1 to 5, 7 and 8 it inverts toSettingsIndex, e.g. settings 4 maps to type 6.
     */
    public static int fromSettingsIndex(int settingsIndex) {
        switch (settingsIndex) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 6;
            case 5:
                return 3;
            case 7:
                return 4;
            case 8:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Reverse mapping; types 7 and above, and negative types, fall back to settings index 1, the
     * same result as type 0.
     */
    public static int toSettingsIndex(int transitionType) {
        switch (transitionType) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 5;
            case 4:
                return 7;
            case 5:
                return 8;
            case 6:
                return 4;
            default:
                return 1;
        }
    }

    public final boolean isIndexValid() {
        return this.currentIndex >= 0 && this.currentIndex < 11;
    }

    @Override
    public final float getOvershootTension() {
        if (isIndexValid()) {
            return this.transitions[this.currentIndex].getOvershootTension();
        }
        return 0.0f;
    }

    @Override
    public final int getDuration() {
        if (isIndexValid()) {
            return this.transitions[this.currentIndex].getDuration();
        }
        return 0;
    }

    /**
     * Checks only currentIndex, yet applies every transition in activeIndexes in list order, so
     * several effects act on one view in the same frame; each listed index must hold a created
     * transition.
     */
    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
        if (isIndexValid()) {
            for (Integer index : this.activeIndexes) {
                this.transitions[index.intValue()].updateTransformation(progress, deltaX, touchX, touchY, view, viewGroup);
            }
        }
    }

    /**
     * Set currentIndex first. A transition is created only if the current slot is empty; a filled
     * slot is kept whatever transitionType says. Types 0, 1 and 9 all build ClassicTransition, and
     * a type outside 0 to 10 creates nothing. The delegate is then assigned to the slot at
     * currentIndex on every call.
     */
    public final void setTransition(int transitionType, AllAppsContainerCallbacks delegate) {
        if (isIndexValid() && this.transitions[this.currentIndex] == null) {
            switch (transitionType) {
                case 0:
                    this.transitions[this.currentIndex] = new ClassicTransition();
                    break;
                case 1:
                    this.transitions[this.currentIndex] = new ClassicTransition();
                    break;
                case 2:
                    this.transitions[this.currentIndex] = new FadeOutTransition();
                    break;
                case 3:
                    this.transitions[this.currentIndex] = new FallDownTransition();
                    break;
                case 4:
                    this.transitions[this.currentIndex] = new CubeTransition();
                    break;
                case 5:
                    this.transitions[this.currentIndex] = new LeftPageTransition();
                    break;
                case 6:
                    this.transitions[this.currentIndex] = new NoneTransition();
                    break;
                case 7:
                    this.transitions[this.currentIndex] = new StackTransition();
                    break;
                case 8:
                    this.transitions[this.currentIndex] = new RotateTransition();
                    break;
                case 9:
                    this.transitions[this.currentIndex] = new ClassicTransition();
                    break;
                case 10:
                    this.transitions[this.currentIndex] = new DelayTransition();
                    break;
            }
        }
        this.transitions[this.currentIndex].delegate = delegate;
    }

    /**
     * Resets only the current slot, not the other slots listed in activeIndexes.
     */
    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        if (isIndexValid()) {
            this.transitions[this.currentIndex].resetTransformation(view, viewGroup);
        }
    }
}
