/*
 * Guide overlay that plays a looping long-press animation and reports two user actions to a
 * GuideListener: the got-it button and a long press anywhere on the view. dismissDelayed schedules
 * startAnimation 500 ms later. startAnimation loads the animated vector drawable into the image
 * view, registers an end callback that restarts it, and starts it. An AnimationHolder keeps the
 * drawable and the callback, so onDetachedFromWindow can unregister the callback and stop the
 * drawable.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.Animatable2Compat;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CategoryGuideView extends FrameLayout {
    private GuideListener actionListener;
    private AnimationHolder animationHolder;
    private ImageView longPressAnim;

    public CategoryGuideView(Context context) {
        this(context, null);
    }

    public CategoryGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true consumes the long press, whether or not a listener is set.
     */
    private boolean onLongPressed(View v) {
        if (this.actionListener != null) {
            this.actionListener.onLongPress();
        }
        return true;
    }

    private void startAnimation() {
        this.longPressAnim.setImageResource(R.drawable.category_guide_long_press);
        this.animationHolder = new AnimationHolder(this, this.longPressAnim.getDrawable());
        AnimationHolder h = this.animationHolder;
        // The loaded drawable may be the framework AnimatedVectorDrawable or the support library's
        // compat class, and each one needs its own callback type.
        if (h.drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) h.drawable;
            // Framework animation callbacks exist only from API 23, so below that level the
            // framework drawable plays once and does not loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // restart the animation whenever it ends
                h.callback = new Animatable2.AnimationCallback() {
                    @Override
                    public final void onAnimationEnd(Drawable d) {
                        // The restart is posted to the view's message queue rather than called
                        // inside the end callback.
                        h.view.post(drawable::start);
                    }
                };
                drawable.registerAnimationCallback((Animatable2.AnimationCallback) h.callback);
            }
            drawable.start();
        } else if (h.drawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat drawableCompat = (AnimatedVectorDrawableCompat) h.drawable;
            h.callback = new Animatable2Compat.AnimationCallback() {
                @Override
                public final void onAnimationEnd(Drawable d) {
                    h.view.post(drawableCompat::start);
                }

            };
            // The compat path registers its looping callback at every API level.
            drawableCompat.registerAnimationCallback((Animatable2Compat.AnimationCallback) h.callback);
            drawableCompat.start();
        }
    }

    @SensorsDataInstrumented
    private void onGotItClick(View v) {
        if (this.actionListener != null) {
            this.actionListener.onGotIt();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void dismissDelayed() {
        // Runs startAnimation 500 ms after this call; the view must already be inflated, because
        // startAnimation uses longPressAnim.
        postDelayed(() -> startAnimation(), 500L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.animationHolder != null) {
            AnimationHolder h = this.animationHolder;
            if (h.drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) h.drawable;
                // When no callback was registered (below API 23, or none set), stopping is all
                // that is needed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || h.callback == null) {
                    drawable.stop();
                    return;
                }
                drawable.unregisterAnimationCallback((Animatable2.AnimationCallback) h.callback);
                drawable.stop();
            } else if (h.drawable instanceof AnimatedVectorDrawableCompat) {
                AnimatedVectorDrawableCompat drawable = (AnimatedVectorDrawableCompat) h.drawable;
                // The callback is unregistered before stopping, so no restart is posted after
                // detach.
                if (h.callback != null) {
                    drawable.unregisterAnimationCallback((Animatable2Compat.AnimationCallback) h.callback);
                    drawable.stop();
                    return;
                }
                drawable.stop();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.btn_got_it).setOnClickListener(v -> onGotItClick(v));
        this.longPressAnim = (ImageView) findViewById(R.id.long_press_anim);
        setOnLongClickListener(v -> onLongPressed(v));
    }

    public void setActionListener(GuideListener listener) {
        this.actionListener = listener;
    }

    public interface GuideListener {
        void onGotIt();

        void onLongPress();

    }

    /**
     * Links a running drawable to its restart callback; callback is typed Object because it holds
     * either the framework or the compat callback class.
     */
    static final class AnimationHolder {
        Object callback;
        Drawable drawable;
        View view;

        AnimationHolder(View view2, Drawable drawable2) {
            this.drawable = drawable2;
            this.view = view2;
        }
    }


}
