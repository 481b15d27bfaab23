/*
 * Shows a short error message as a text bar, scheduled through the launcher's conflicts registry.
 * showError stores the message id, then registers and promotes a listener. When the registry
 * activates it, the bar sets the text, fades in and schedules hideRunnable after
 * error_notification_duration ms. hideRunnable calls setHiding(true), which fades the bar out, and
 * the fade-out's end unregisters the listener. setLauncher must be called before showError,
 * because the registry is reached through launcher.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.ConflictsRegistry;
import com.miui.home.launcher.util.DefaultConflictsListener;

@SuppressLint({"AppCompatCustomView"})
public class ErrorBar extends TextView implements ThemeUtils.DarkModeListener {
    private Launcher launcher;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    // Set by setHiding(false) and cleared when a fade-out starts. While set, the end of a fade-out
    // does not make the system bars dark.
    private boolean dismissed = false;
    // -1 means no message yet; activation shows nothing until showError stores an id.
    private int pendingMessageId = -1;
    private Runnable hideRunnable

            = new Runnable() {
        @Override
        public void run() {
            setHiding(true);
        }
    };
    private DefaultConflictsListener conflictsListener
            = new DefaultConflictsListener() {
        @Override
        public void onActivate() {
            // Removing any pending hide before posting restarts the timer, so repeated activation
            // never stacks hides.
            if (pendingMessageId != -1) {
                setText(pendingMessageId);
                setVisibility(View.VISIBLE);
                startAnimation(fadeInAnimation);
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, getContext().getResources().getInteger(R.integer.error_notification_duration));
            }
        }

        @Override
        public void onDeactivate() {
            setVisibility(View.INVISIBLE);
            // The system bars become dark again only while launcher.currentState is 7.
            if (launcher.currentState == 7) {
                launcher.setSystemBarsDark(true);
            }
        }
    };

    public ErrorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener stays registered until the fade-out ends, then leaves the registry.
                launcher.conflictsListeners.unregister(conflictsListener);
                if (!dismissed && 7 == launcher.currentState && !dismissed) {
                    launcher.setSystemBarsDark(true);
                }
            }
        });
    }

    public final void showError(int notificationTextId) {

        this.pendingMessageId = notificationTextId;
        launcher.conflictsListeners.register(conflictsListener);
        launcher.conflictsListeners.promote(conflictsListener);
    }

    // false unregisters at once with no fade, cancels the pending timed hide and marks the bar
    // dismissed. true starts the fade-out and leaves unregistering to the animation's end.
    final void setHiding(boolean isHiding) {
        if (!isHiding) {
            launcher.conflictsListeners.unregister(conflictsListener);
            dismissed = true;
            removeCallbacks(hideRunnable);
            return;
        }
        dismissed = false;
        startAnimation(fadeOutAnimation);

    }

    public final boolean isShowing() {
        // Checks only the VISIBLE flag, so the bar still counts as showing while it fades out.
        return getVisibility() == VISIBLE;
    }

    @Override
    public final void applyTheme() {
        if (ThemeUtils.isDarkMode()) {
            setTextAppearance(getContext(), R.style.WorkspaceIconTitle_notification_dark);
        } else {
            setTextAppearance(getContext(), R.style.WorkspaceIconTitle_notification);
        }
    }

    public ConflictsRegistry.ConflictsListener getConflictsListener() {
        return conflictsListener;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // The bar must sit in a FrameLayout, or this cast throws. Setting the params back requests
        // a new layout with the margins.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();

        layoutParams.setMargins(left, top, right, bottom);
        setLayoutParams(layoutParams);
    }
}
