/*
 * Declares a callback that builds the animators to run on a view.
 */
package com.mi.android.newsflow.widgeet.animation;

import android.animation.Animator;
import android.view.View;

public interface AnimatorProvider {

    Animator[] createAnimators(View view);

}
