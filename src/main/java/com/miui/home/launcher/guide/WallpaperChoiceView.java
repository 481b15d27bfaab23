/*
 * First-launch screen where the user picks either the current wallpaper or a bundled recommended
 * one, and must accept the privacy terms to continue. The constructor inflates the layout and
 * sizes both previews from the screen width. It then loads the previews through Glide with rounded
 * corners, wires the click handlers and, after the first layout, plays a logo intro. The intro
 * ends by moving the logo back to its laid-out place and fading the other sections in. The two
 * wallpaper checkboxes are kept in opposite states. Storage permission gates both the
 * current-wallpaper choice and the finishing step. Confirming with privacy agreed sets up
 * analytics and jobs, optionally sets the recommended wallpaper, and calls finishGuide on the
 * StartUpGuide.
 */
package com.miui.home.launcher.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.mi.launcher.analytics.AnalyticsTracker;
import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataJobService;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.config.UuidManager;
import com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PermissionUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public class WallpaperChoiceView extends RelativeLayout{
    private static final String TAG = "WallpaperChoiceView";

    private View rootView;
    private StartUpGuide guideCallback;
    private RelativeLayout currentContainer;
    private RelativeLayout pocoContainer;
    private CheckBox currentCheckBox;
    private CheckBox pocoCheckBox;
    private CheckBox privacyCheckBox;
    private ImageView currentWallpaperImage;
    private ImageView recommendImage;
    private TextView permissionMsg;
    TextView okButton;
    private TextView privacyText;
    LinearLayout wallpaperContainer;

    private com.bumptech.glide.request.RequestOptions glideRequestOptions;
    boolean privacyAgreed;
    /**
     * Set to true when the current-wallpaper preview fell back to a plain colour because a
     * permission request was made instead.
     */
    boolean waitingForWallpaper = false;
    private int screenWidth;
    /**
     * Screen height in pixels, read once in the constructor. The logo centring and the section
     * slide offsets are computed from it.
     */
    int screen;
    ImageView startUpLogo;
    LinearLayout privacyContainer;
    TextView selectWallpaperTitle;
    DisplayMetrics displayMetrics;
    /**
     * The logo's laid-out position, saved before the logo is moved to the screen centre so the
     * second animation can return it there.
     */
    float logoOriginX;
    float logoOriginY;

    public WallpaperChoiceView(Context context, StartUpGuide guide) {
        super(context, null);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.launcher_first_guide_wallpaper, null);
        guideCallback = guide;

        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        screen = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        pocoContainer = rootView.findViewById(R.id.wallpaper_poco_container);
        currentContainer = rootView.findViewById(R.id.wallpaper_current_container);
        currentWallpaperImage = rootView.findViewById(R.id.image_wallpaper_current);
        recommendImage = rootView.findViewById(R.id.image_wallpaper_recommend);
        pocoCheckBox = rootView.findViewById(R.id.checkbox_wallpaper_poco);
        currentCheckBox = rootView.findViewById(R.id.checkbox_wallpaper_current);
        privacyCheckBox = rootView.findViewById(R.id.checkbox_privacy);
        permissionMsg = rootView.findViewById(R.id.request_permission_msg);
        okButton = rootView.findViewById(R.id.text_guide_ok);
        privacyText = rootView.findViewById(R.id.text_guide_privacy);
        wallpaperContainer = rootView.findViewById(R.id.wallpaper_container);
        privacyContainer = rootView.findViewById(R.id.privacy_container);
        startUpLogo = rootView.findViewById(R.id.start_up_logo);
        selectWallpaperTitle = rootView.findViewById(R.id.select_wallpaper_title);

        // Side length of each preview. Example: a 1080 px wide screen with 96dp = 288 px at
        // density 3 gives (1080 - 288) / 2 = 396 px, and 396 * 1.88 = 744.48 truncates to a height
        // of 744.
        int widthAndHeight = (screenWidth - LauncherUtils2.dpToPx(getContext(), 96f)) / 2;
        double recommendWallpaperRatio = 1.88;
        ViewGroup.LayoutParams numberDialLayoutParams = recommendImage.getLayoutParams();
        numberDialLayoutParams.width = widthAndHeight;
        numberDialLayoutParams.height = (int) (widthAndHeight * recommendWallpaperRatio);
        // One LayoutParams object is shared by both images, so the two previews always have
        // identical sizes.
        currentWallpaperImage.setLayoutParams(numberDialLayoutParams);
        recommendImage.setLayoutParams(numberDialLayoutParams);

        RelativeLayout.LayoutParams msgParam = (RelativeLayout.LayoutParams) permissionMsg.getLayoutParams();
        // Sets the top margin so a 48dp message sits vertically centred over the preview. With the
        // numbers above at density 3 this is (744 - 144) / 2 = 300 px.
        msgParam.setMargins(msgParam.leftMargin, (numberDialLayoutParams.height - DensityUtils.dpToPx(48f)) / 2, msgParam.rightMargin, msgParam.bottomMargin);
        permissionMsg.setLayoutParams(msgParam);

        // The rounded-corner transform is built from the preview size so the corners match the
        // scaled image.
        glideRequestOptions = com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.widget.RoundCornerTransform(numberDialLayoutParams.width, numberDialLayoutParams.height));

        Glide.with(getContext())
                .load(R.drawable.third_party_wallpaper_preview)
                .apply(glideRequestOptions)
                .into(recommendImage);

        // With sSkipWallpaperPreview set, the current preview is not loaded and no permission
        // request starts from here.
        if (!LauncherUtils2.sSkipWallpaperPreview) {
            loadCurrentWallpaper();
        }

        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // false picks the link colour for the light inline text.
        PrivacyPolicyHelper.linkPrivacyLinks(getContext(), privacyText, false);

        pocoContainer.setOnClickListener(this::onPocoContainerClick);
        currentContainer.setOnClickListener(this::onCurrentContainerClick);
        pocoCheckBox.setOnClickListener(this::onPocoCheckClick);
        currentCheckBox.setOnClickListener(this::onCurrentCheckClick);
        okButton.setOnClickListener(this::onConfirmClick);

        // Play the logo intro animation once the layout has been measured
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing a listener from an observer that is no longer alive throws
                // IllegalStateException. Removing it on the first call makes the intro play only
                // once.
                if (rootView.getViewTreeObserver().isAlive()) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The sections start invisible; animateXtoY fades each one to full opacity
                    // later.
                    selectWallpaperTitle.setAlpha(0f);
                    wallpaperContainer.setAlpha(0f);
                    okButton.setAlpha(0f);
                    privacyContainer.setAlpha(0f);
                    // The position is captured before setX and setY move the logo away from where
                    // layout placed it.
                    logoOriginX = startUpLogo.getX();
                    logoOriginY = startUpLogo.getY();
                    // Centres a 50dp logo. Example: (1080 - 150) / 2 = 465 px across on the screen
                    // above at density 3.
                    startUpLogo.setX((screenWidth - LauncherUtils2.dpToPx(getContext(), 50f)) / 2);
                    startUpLogo.setY((screen - LauncherUtils2.dpToPx(getContext(), 50f)) / 2);
                    startUpLogo.setImageDrawable(getContext().getDrawable(R.drawable.startup_logo_animator));
                    AnimationDrawable anim = (AnimationDrawable) startUpLogo.getDrawable();
                    anim.start();
                    AnimatorSet logoAnimatorSet = new AnimatorSet();
                    // Moves the logo's Y from the vertical centre to a third of (height - 128dp).
                    // Example: a 2340 px tall screen at density 3 goes from 1170 - 75 = 1095 to
                    // (2340 - 384) / 3 = 652.
                    ObjectAnimator translate = ObjectAnimator.ofFloat(startUpLogo, "Y", screen / 2 - LauncherUtils2.dpToPxWithMetrics(50f, displayMetrics) / 2,
                            (screen - LauncherUtils2.dpToPxWithMetrics(128f, displayMetrics)) / 3);
                    translate.setDuration(650);
                    // The logo grows 2.56 times over 500 ms while the move takes 650 ms and the
                    // fade-in only 200 ms, all under one shared interpolator.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(startUpLogo, "scaleX", 1f, 2.56f);
                    scaleX.setDuration(500);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(startUpLogo, "scaleY", 1f, 2.56f);
                    scaleY.setDuration(500);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(startUpLogo, "alpha", 0f, 1f);
                    alpha.setDuration(200);
                    logoAnimatorSet.playTogether(translate, scaleX, scaleY, alpha);
                    Interpolator interpolator = new PathInterpolator(0.4f,0f,0.6f,1f);
                    logoAnimatorSet.setInterpolator(interpolator);
                    logoAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AnimatorSet pathAnimatorSet = new AnimatorSet();
                            Path path = new Path();
                            // The curve starts at the logo's current x and the Y the first stage
                            // ended on. Its control point lies at 20% of that x on the same line,
                            // and it ends at the saved layout origin.
                            path.moveTo(startUpLogo.getX(), (screen - LauncherUtils2.dpToPxWithMetrics(128f, displayMetrics)) / 3);
                            path.quadTo((float) (startUpLogo.getX() * 0.2), (screen - LauncherUtils2.dpToPxWithMetrics(128f, displayMetrics)) / 3.0f, logoOriginX, logoOriginY);
                            ObjectAnimator pathAnimator = ObjectAnimator.ofFloat(startUpLogo, "x", "y", path);
                            pathAnimator.setDuration(500);
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(startUpLogo, "scaleX", 2.56f, 1f);
                            scaleX.setDuration(500);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(startUpLogo, "scaleY", 2.56f, 1f);
                            scaleY.setDuration(500);
                            pathAnimatorSet.playTogether(pathAnimator, scaleX, scaleY);
                            Interpolator pathInterpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
                            pathAnimatorSet.setInterpolator(pathInterpolator);
                            // The 1040 ms delay keeps the enlarged logo in place before it shrinks
                            // back along the path.
                            pathAnimatorSet.setStartDelay(1040);
                            pathAnimatorSet.start();

                            // Each section starts screen/2 - screen/3 pixels below its laid-out
                            // place, which is 1170 - 780 = 390 px on a 2340 px screen. The delays
                            // are staggered from 1080 to 1190 ms after the intro ends, so the
                            // sections slide in as the logo returns.
                            animateXtoY(selectWallpaperTitle, 1080, (screen / 2 - screen / 3));
                            animateXtoY(wallpaperContainer, 1090, (screen / 2 - screen / 3));
                            animateXtoY(okButton, 1110, (screen / 2 - screen / 3));
                            animateXtoY(privacyContainer, 1190, (screen / 2 - screen / 3));
                        }
                    });
                    logoAnimatorSet.start();
                }
            }
        });
    }

    /**
     * Animates the view's y from startY plus its current y back to its current y, so startY is an
     * offset rather than a position. The alpha fade from 0 to 1 begins 200 ms after the slide. The
     * whole set waits for the given delay before starting.
     */
    void animateXtoY(View view, long delay, float startY) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The current y is read when this method is called, so it gives the final position only
        // after layout has placed the view.
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "y", startY + view.getY(), view.getY());
        translation.setDuration(500);
        translation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alpha.setDuration(500);
        Interpolator intEase =  new PathInterpolator(.17f,.54f,.44f,1f);
        alpha.setInterpolator(intEase);
        alpha.setStartDelay(200);
        animatorSet.setStartDelay(delay);
        animatorSet.playTogether(translation, alpha);
        animatorSet.start();
    }

    @SensorsDataInstrumented
    private void onPocoContainerClick(View v) {
        // Clicking an already selected recommended option only records the click.
        if (pocoCheckBox.isChecked()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        setRecommendedBtnChecked();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onPocoCheckClick(View v) {
        // While permission would still be needed, the recommended option is forced back on.
        // Otherwise the click has already toggled this box, and the current box is set to the
        // opposite state.
        if (shouldRequestPermission(getContext())) {
            setRecommendedBtnChecked();
        } else {
            currentCheckBox.setChecked(!pocoCheckBox.isChecked());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCurrentContainerClick(View v) {
        if (currentCheckBox.isChecked()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Without permission, a container click only starts the request and the selection stays
        // unchanged. The switch happens only once permission exists.
        if (shouldRequestPermission(getContext())) {
            PermissionUtils.requestStoragePermission(getContext());
        } else {
            setCurrentBtnChecked();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCurrentCheckClick(View v) {
        if (shouldRequestPermission(getContext())) {
            PermissionUtils.requestStoragePermission(getContext());
            // Undoes the toggle this click just made, because the current wallpaper cannot be
            // chosen without permission.
            currentCheckBox.setChecked(false);
        } else {
            // The click already toggled the current box, so flipping the recommended box keeps the
            // pair opposite. Example: current true and poco false become false and true.
            pocoCheckBox.setChecked(!pocoCheckBox.isChecked());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onConfirmClick(View view) {
        // Agreement is recorded from the checkbox. completeGuide then forces privacyAgreed to true
        // on both paths that call it.
        privacyAgreed = privacyCheckBox.isChecked();

        if (privacyCheckBox.isChecked()) {
            completeGuide();
        } else {
            CommonDialog dialog = CommonDialog.create(new CommonDialog.Builder(getContext())
                    .setTitle(R.string.guide_privacy_dialog_title)
                    .setContentRes(R.string.guide_privacy_dialog_msg)
                    .setDimAmount2(0.6f).setBottomGravity()
                    .setNegativeButton(R.string.btn_cancel, null)
                    .setPositiveButton(R.string.btn_agree, WallpaperChoiceView.this::onAgreeClick).params);

            dialog.show();

            // The dialog's content text gets clickable links in the dark link colour.
            TextView privacyTextView = (TextView) dialog.contentView.findViewById(R.id.txt_content);
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            PrivacyPolicyHelper.linkPrivacyLinks(getContext(), privacyTextView, true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onAgreeClick(View view) {
        privacyCheckBox.setChecked(true);
        completeGuide();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Applies the same rule as StoragePermissionGuide.needsPermission: ask only when permission is
     * missing and requests are enabled.
     */
    private static boolean shouldRequestPermission(Context context) {
        return !PermissionUtils.hasStoragePermission(context) && PermissionUtils.isPermissionRequestEnabled();
    }

    /**
     * Runs only after the user agrees. Analytics is set up first, then the jobs are scheduled, and
     * only after that is the wallpaper choice applied and the guide finished.
     */
    private void completeGuide() {
        privacyAgreed = true;

        AnalyticsTracker.init(SystemUtil.getNormalBaseContext(),
                LocaleUtils.getRegion(getContext()),
                LauncherUtils2.getDeviceModel(),
                LauncherUtils2.getDeviceVersion(),
                UuidManager.getUuid());

        // Tracking is switched off in restricted regions even though the tracker was just
        // initialised.
        AnalyticsTracker.setTrackingEnabled(!LocaleUtils.isRestrictedRegion(getContext()));

        Context context = getContext();
        JobScheduler scheduler  = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ServiceInfo info = null;
        ComponentName componentName = new ComponentName(context, AnalyticalDataJobService.class);

        try {
            // getServiceInfo throws when the component is not found. The exception is printed,
            // info stays null, and the analytics job is not scheduled.
            info = context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Schedule the daily analytics job only when its service is enabled
        if (info != null && info.isEnabled()) {
            // Job id 1 runs once a day on any network. Scheduling again with the same id replaces
            // the earlier job.
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1, componentName);
            jobInfoBuilder.setPeriodic(DateUtils.DAY_IN_MILLIS);
            jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            scheduler.schedule(jobInfoBuilder.build());
        }

        if (DefaultPrefManager.sInstance.isAllAppsModeCategory()) {
            AppCategoryInfoUpdateService.scheduleUpdateJob(scheduler);
        }

        LauncherApplication.reportExperimentFlags();

        // Without permission, the request is made and finishGuide is not called, so the guide
        // stays open and no success result is sent.
        if (shouldRequestPermission(getContext())) {
            PermissionUtils.requestStoragePermission(getContext());
        } else {
            if (pocoCheckBox.isChecked()) {
                setPocoWallpaperIfNecessary();
            }

            guideCallback.finishGuide();
            AnalyticsEvent.create("First_Launch_Sto_Result").put("result", 1).send();
        }

        // Sent on every call, including when permission is still missing. Action 1 means the
        // recommended wallpaper was chosen and 2 means the current one.
        AnalyticsEvent.create("First_Launch_Storage").put("action", pocoCheckBox.isChecked() ? 1 : 2).send();
    }

    private Drawable getCurrentWallPaper() {
        // A plain colour drawable is the fallback. It is returned when a permission request is
        // made instead of reading the wallpaper.
        Drawable wallPaper = ContextCompat.getDrawable(getContext(), R.color.icon_pack_default_preview_bg);
        if (shouldRequestPermission(getContext())) {
            PermissionUtils.requestStoragePermission(getContext());
            waitingForWallpaper = true;
        } else {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext().getApplicationContext());
            if (wallpaperManager != null) {
                wallPaper = wallpaperManager.getDrawable();
            }
        }
        return wallPaper;
    }

    /**
     * Being public, this can be called again once permission is granted, to replace the fallback
     * preview with the real wallpaper.
     */
    public final void loadCurrentWallpaper() {
        Glide.with(getContext())
                .load(getCurrentWallPaper())
                .apply(glideRequestOptions)
                .into(currentWallpaperImage);
        // The message stays visible while only the fallback colour was loaded.
        permissionMsg.setVisibility(shouldRequestPermission(getContext()) ? View.VISIBLE : View.GONE);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Sets both boxes at once so exactly one stays checked.
     */
    public void setCurrentBtnChecked() {
        currentCheckBox.setChecked(true);
        pocoCheckBox.setChecked(false);
    }

    public void setPocoWallpaperIfNecessary() {
        if (pocoCheckBox.isChecked()) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext().getApplicationContext());
            try {
                // Failures to decode or set the wallpaper are printed and ignored, and
                // completeGuide still finishes the guide afterwards.
                wallpaperManager.setBitmap(LauncherUtils2.drawableToBitmap(getContext().getDrawable(R.drawable.third_party_wallpaper)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The mirror of setCurrentBtnChecked, which also leaves exactly one box checked.
     */
    public void setRecommendedBtnChecked() {
        currentCheckBox.setChecked(false);
        pocoCheckBox.setChecked(true);
    }
}
