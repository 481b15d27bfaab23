/*
 * Shows a looping hint for hiding apps: an image slides sideways by the dp154 dimension, plays
 * twice, disappears, and starts again two seconds later. The animation is built in the
 * constructor, the back button and image are bound in onFinishInflate, and setUp stores the
 * container and starts the loop. setUp must come after inflation and before any back tap, because
 * the tap handler calls the container. Tapping back stops the image's animation, asks the
 * container to hide the guide, and turns the guide off for good when the stored preference equals
 * 2.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.HideAppsUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HideAppsGuideView extends FrameLayout {
    private AllAppsContainerView allAppsContainer;
    private TranslateAnimation slideAnimation;
    private TextView backButton;
    private ImageView guideImage;

    public HideAppsGuideView(Context context) {
        this(context, null);
    }

    public HideAppsGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slideAnimation = new TranslateAnimation(0.0f, context.getResources().getDimension(R.dimen.dp154), 0.0f, 0.0f);
        slideAnimation.setInterpolator(new AccelerateInterpolator());
        slideAnimation.setDuration(500);
        // A repeat count of 1 plays the 500 ms slide twice, so each cycle moves for about one
        // second before the image is hidden.
        slideAnimation.setRepeatCount(1);
        slideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                guideImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                guideImage.setVisibility(View.INVISIBLE);
                // Replay the hint after a short pause
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideImage.startAnimation(animation);
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (TextView) findViewById(R.id.hide_apps_guide_back);
        guideImage = (ImageView) findViewById(R.id.hide_apps_guide_img);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                guideImage.clearAnimation();
                allAppsContainer.showHideAppsGuide(false);
                // The preference defaults to 0 when unset, so only a stored value of exactly 2
                // disables the guide permanently; any other value just closes it this time.
                if (DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0) == 2) {
                    HideAppsUtils.disableGuide();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        guideImage.setImageDrawable(new HideAppsGuideDrawable(getContext()));
    }

    public void setUp(AllAppsContainerView allAppsContainer) {
        this.allAppsContainer = allAppsContainer;
        guideImage.startAnimation(slideAnimation);
    }
}
