/*
 * Shows a top bar in edit mode whose finish button acts as a back press. show and hide do not
 * change visibility directly; they register or unregister a listener with the launcher's conflicts
 * registry. The registry's activate call slides the bar in from the top. Its deactivate and
 * suspend calls slide the bar out, and the bar becomes GONE when the exit animation ends. Button
 * colours follow dark mode, and top padding leaves room for the status bar and any notch.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.ConflictsRegistry;
import com.miui.home.launcher.util.DefaultConflictsListener;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EditModeTopMenu extends RelativeLayout implements ThemeUtils.DarkModeListener {
    private int extraTopPadding;
    private Launcher launcher;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private LinearLayout finishButton;
    private TypefaceIconView finishIcon;
    private TextView finishText;

    private ConflictsRegistry.ConflictsListener conflictsListener = new DefaultConflictsListener() {
        @Override
        public void onSuspend() {
            // Suspension is handled exactly like deactivation.
            onDeactivate();
        }

        @Override
        public void onDeactivate() {
            // When the bar is not on screen it is set GONE at once, instead of relying on the exit
            // animation's end listener.
            if (isShown()) {
                startAnimation(exitAnimation);
            } else {
                setVisibility(View.GONE);
            }
        }

        @Override
        public void onActivate() {
            // Activating a bar already on screen does nothing, so the enter animation is not
            // restarted.
            if (!isShown()) {
                setVisibility(View.VISIBLE);
                startAnimation(enterAnimation);
            }

        }

        @Override
        public boolean canActivate() {
            // Registration is renewed on a later pass, and only once the launcher reports it is
            // not loading. The activation decision itself is the default one.
            post(new Runnable() {
                @Override
                public void run() {
                    if (launcher.isNotLoadingState()) {
                        setListening(true);
                    }
                }
            });
            return super.canActivate();
        }
    };

    @SensorsDataInstrumented
    private void onFinishClick(View v) {
        // The back press runs first, then the click is reported to analytics.
        launcher.onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public EditModeTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the Launcher activity itself; any other context makes this cast
        // throw.
        this.launcher = (Launcher) context;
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

    @Override
    public void applyTheme() {
        ColorStateList color;
        if (ThemeUtils.isDarkMode()) {
            color = getResources().getColorStateList(R.color.edit_mode_top_menu_dark);
        } else {
            color = getResources().getColorStateList(R.color.edit_mode_top_menu_light);
        }
        this.finishIcon.setTextColor(color);
        this.finishText.setTextColor(color);
    }

    /** Asks for the bar; it shows unless a bar of higher priority holds the place. */
    public void show() {
        setListening(true);
    }

    public void hide() {
        setListening(false);
    }

    public ConflictsRegistry.ConflictsListener getEditModeTopMenuConflictsListener() {
        return this.conflictsListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Notch height on devices with a notch, else 0.
        this.extraTopPadding = LauncherUtils2.hasNotch() ? LauncherUtils2.getNotchHeight(getContext()) : 0;
        this.finishButton = (LinearLayout) findViewById(R.id.edit_mode_finish);
        this.finishButton.setOnClickListener(this::onFinishClick);
        this.finishIcon = (TypefaceIconView) findViewById(R.id.edit_mode_finish_icon);
        this.finishText = (TextView) findViewById(R.id.edit_mode_finish_text);
        this.enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_enter_from_top);
        this.exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_exit_to_top);
        // Both animations are forced to 300 ms and share one decelerate interpolator.
        this.enterAnimation.setDuration(300);
        this.exitAnimation.setDuration(300);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        this.enterAnimation.setInterpolator(decelerateInterpolator);
        this.exitAnimation.setInterpolator(decelerateInterpolator);
        // GONE is applied only once the slide-out finishes, so the bar stays visible while it
        // animates away.
        this.exitAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                EditModeTopMenu.this.setVisibility(View.GONE);
            }
        });
        // Top padding is the layout's own padding plus the notch plus the status bar. For example,
        // 10 + 0 + 24 gives 34 px.
        setPadding(getPaddingLeft(), (getPaddingTop() + this.extraTopPadding) + LauncherUtils2.getStatusBarHeight(getContext()), getPaddingRight(), getPaddingBottom());
        // Must follow the lookups above, because applyTheme recolours finishIcon and finishText.
        applyTheme();
    }
}
