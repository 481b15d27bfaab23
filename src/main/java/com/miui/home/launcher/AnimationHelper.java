/*
 * Builds ObjectAnimators and AnimatorSets that all share one static listener, which records an
 * animator in runningAnimators when it starts and drops it when it ends or is cancelled. This lets
 * cancelAll stop whatever is in flight. The property animator factories also construct a
 * FrameSyncListener from the animator and a view without keeping it, so whatever it does happens
 * in its constructor.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.HashSet;

public final class AnimationHelper {
    /**
     * Holds only animators that have started and not yet ended or been cancelled; animators from
     * the factories or trackAnimator appear here once start() fires the shared listener.
     */
    static HashSet<Animator> runningAnimators = new HashSet<Animator>();

    static Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator animation) {
            runningAnimators.remove(animation);
        }

        public void onAnimationEnd(Animator animation) {
            runningAnimators.remove(animation);
        }

        public void onAnimationRepeat(Animator animation) {
        }

        public void onAnimationStart(Animator animation) {
            runningAnimators.add(animation);
        }
    };

    public static ObjectAnimator createPropertyAnimator(View view, String property, float... values) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(view);
        animator.setPropertyName(property);
        animator.setFloatValues(values);
        animator.addListener(animatorListener);
        new FrameSyncListener(animator, view);
        return animator;
    }

    public static ObjectAnimator createValuesAnimator(View view, PropertyValuesHolder... values) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(view);
        animator.setValues(values);
        animator.addListener(animatorListener);
        new FrameSyncListener(animator, view);
        return animator;
    }

    /**
     * Unlike the other factories, the animated object can be any target, while the view is only
     * handed to the FrameSyncListener.
     */
    public static ObjectAnimator createTargetAnimator(Object target, View view, PropertyValuesHolder... values) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(target);
        animator.setValues(values);
        animator.addListener(animatorListener);
        new FrameSyncListener(animator, view);
        return animator;
    }

    public static void cancelAll() {
        // Iterates a copy because cancel() on a running animator fires onAnimationCancel and
        // onAnimationEnd, which remove it from runningAnimators and would break iteration over the
        // live set.
        HashSet<Animator> animators = new HashSet<Animator>(runningAnimators);
        for (Animator animator : animators) {
            if (animator.isRunning()) {
                animator.cancel();
            } else {
                runningAnimators.remove(animator);
            }
        }
    }

    public static void trackAnimator(Animator animator) {
        animator.addListener(animatorListener);
    }

    /**
     * Only the set itself is tracked; its children are tracked only if they came from these
     * factories or trackAnimator.
     */
    public static AnimatorSet createAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        set.addListener(animatorListener);
        return set;
    }
}
