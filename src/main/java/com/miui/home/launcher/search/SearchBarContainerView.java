/*
 * Hosts the all-apps drawer's search bar, which switches between a full-width fake search box and
 * a narrow bar holding a row of colour-filter radio buttons. setUp must run before clicks, colour
 * filters or reveals, because those paths read allAppsContainer and colorFilterColors;
 * setupColorFilterView then builds one button per colour type. Picking a colour reverses the
 * current recycler view's layout, applies the filter through the category controller, and prepares
 * a reveal. dispatchDraw steps that reveal by hand, drawing a fading circle each frame while its
 * listener moves an outline clip on the apps view. Every width change goes through
 * setSearchBarWidth, which also recomputes padding, and the view tag search_bar_show_color_filter
 * records which mode is showing.
 */
package com.miui.home.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.ColorUtils;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AllAppsCategoryController;
import com.miui.home.launcher.allapps.BaseSearchController;
import com.miui.home.launcher.allapps.category.CategoryTracker;
import com.miui.home.launcher.allapps.effect.AllAppsAnimator;
import com.miui.home.launcher.allapps.effect.OutlineClipProvider;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.launcher.util.ViewUtils;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.TreeSet;

public class SearchBarContainerView extends FrameLayout implements View.OnClickListener {
    private View searchBar;
    private View searchBarDivider;
    public TextView searchBoxFake;
    public ExtendedEditText searchBoxInput;
    private TypefaceIconView deleteIcon;
    private View searchIcon;
    public RadioGroup colorFilterGroup;
    /**
     * Maps a colour type to a colour resource. setUp fills it for types 0 to 6, and a lookup of
     * any other type falls back to the none colour.
     */
    private SparseIntArray colorFilterColors;
    /**
     * A fresh set replaces each of these on every call to animateToSearchBox or
     * animateToColorFilter, and onClick ignores taps while either one is running.
     */
    public AnimatorSet hideColorFilterAnimator;
    public AnimatorSet showColorFilterAnimator;
    /**
     * Read from the preference in onFinishInflate. Together with parentAllowColorFilter it decides
     * whether attaching switches to colour-filter mode, and when it is true a search-bar tap first
     * switches back to the search box.
     */
    public boolean colorFilterEnabled;
    /**
     * Holds the last type passed to selectColorType; tapping the same type a second time falls
     * back to 0.
     */
    private int selectedColorType = 0;
    private boolean parentAllowColorFilter = false;
    private boolean colorGroupAnimOpen;
    /**
     * dispatchDraw advances this reveal by hand on each frame while running is true, and a
     * search-bar tap stops it.
     */
    public AllAppsAnimator revealAnimator;
    /**
     * Diagonal of the screen in pixels, used as the reveal's far extent. For example, a 1080 x
     * 2340 screen gives sqrt(1166400 + 5475600), which is about 2577.
     */
    private int screenDiagonal;
    private AllAppsContainerView allAppsContainer;
    public BaseSearchController searchController;
    /**
     * Base timings in milliseconds for the mode switch. The animate methods scale each of them by
     * the share of the width change that is still left.
     */
    public int mainAnimDuration = 375;
    private int alphaAnimDuration = 150;
    public int alphaAnimDelay = 225;
    private int childAnimStagger = 50;
    /** The bar's width with only the colour filter shown, and with the full search box. */
    public int collapsedWidth;
    public int fullWidth;
    /** A bar animation held back until the drawer's pager moves; the pager's scroll runs it. */
    public PendingAnimation headerAnim;
    /**
     * Keeps colorGroupAnimOpen in sync with the preference. It is registered in
     * onAttachedToWindow and removed in onDetachedFromWindow, and startRevealAnimation does
     * nothing while the flag is false.
     */
    private PrefChangeNotifier colorGroupAnimListener = new PrefChangeNotifier(null) {
        @Override
        public void onPrefChanged(String key) {
            // Other keys that reach this notifier are ignored.
            if (TextUtils.equals(key, "key_color_group_anim_open")) {
                colorGroupAnimOpen = DefaultPrefManager.sInstance.isColorGroupAnimOpen();
            }
        }
    };

    public SearchBarContainerView(Context context) {
        this(context, null);
    }

    public SearchBarContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBarContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets callers check through pending whether the wrapped animation has run yet. The flag is
     * cleared before the animation starts, so it already reads false while the animation runs.
     */
    public static final class PendingAnimation implements Runnable {
        public boolean pending = true;
        private final Runnable animation;

        public PendingAnimation(Runnable animation) {
            this.animation = animation;
        }

        @Override
        public void run() {
            pending = false;
            animation.run();
        }
    }

    /**
     * fullWidth is the view width less dp16 on each side; for example, a 1080 px view with dp16 at
     * 48 px gives 984. collapsedWidth comes from a fixed dimension and does not depend on w.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        collapsedWidth = getResources().getDimensionPixelSize(R.dimen.search_background_outer_size);
        fullWidth = w - getResources().getDimensionPixelSize(R.dimen.dp16) * 2;
    }

    /**
     * Builds an int animator whose every frame calls setSearchBarWidth, so the padding follows the
     * width. The caller adds the animator to a set and starts it.
     */
    private ValueAnimator createWidthAnimator(int from, int to, long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> onWidthAnimated(animation));
        animator.addListener(listener);
        return animator;
    }

    private void onWidthAnimated(ValueAnimator animation) {
        setSearchBarWidth((int) animation.getAnimatedValue());
    }

    /**
     * Looks up the child views, wires up clicks and starts in search-box mode. updateMargins reads
     * the layout params of searchBar and colorFilterGroup, so it has to come after the lookups.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchBar = findViewById(R.id.search_bar);
        searchBoxFake = findViewById(R.id.search_box_fake);
        colorFilterGroup = findViewById(R.id.color_filter_group);
        searchIcon = findViewById(R.id.search_icon);
        searchBoxInput = findViewById(R.id.search_box_input);
        deleteIcon = findViewById(R.id.delete_typeface_icon);
        searchBarDivider = findViewById(R.id.search_bar_divider);
        searchBar.setOnClickListener(this);
        searchBoxFake.setOnClickListener(this);
        colorFilterEnabled = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
        hideColorFilterAnimator = new AnimatorSet();
        showColorFilterAnimator = new AnimatorSet();
        // The tag has to hold a Boolean before anything casts getTag to boolean, because unboxing
        // a null tag throws NullPointerException.
        setTag(R.id.search_bar_show_color_filter, false);
        updateMargins();
        setOnClickListener(this);
        int width = DensityUtils.getScreenWidth();
        int height = DensityUtils.getScreenHeight();
        screenDiagonal = (int) Math.sqrt(Math.pow(width, 2d) + Math.pow(height, 2d));
    }

    /**
     * Prepares a colour reveal from the tapped button. The circle's centre is the button's centre
     * in this view's coordinates. The clip's centre uses the same button mapped into the
     * container, with y placed below the apps view's bottom by the group's top offset. Nothing
     * happens while the preference flag is off or while no apps view exists.
     */
    private void startRevealAnimation(final View view, int type) {
        View allAppsView = allAppsContainer.getAllAppsView();
        if (!colorGroupAnimOpen || allAppsView == null) {
            return;
        }
        allAppsContainer.prepareRevealAnimation();
        final int colorResId = colorFilterColors.get(type, R.color.all_apps_color_filter_none);
        final int buttonWidth = view.getWidth();
        // Half the width is used on both axes, and it is an integer division. For example, a group
        // left of 40, a button x of 120 and a width of 61 give 40 + 120 + 30 = 190.
        final float offsetX = colorFilterGroup.getLeft() + view.getX() + (buttonWidth / 2);
        final float offsetY = colorFilterGroup.getTop() + (buttonWidth / 2);
        final int[] coordinate = new int[2];
        // dispatchDraw reads startValue and endValue as the circle's centre and startOffset and
        // endOffset as the ends of its radius, and it tints with paintColor.
        revealAnimator = new AllAppsAnimator(offsetX, offsetY, view.getWidth(), screenDiagonal, getContext().getResources().getColor(colorResId));
        revealAnimator.interpolator = new AccelerateDecelerateInterpolator();
        // dispatchDraw compares this value with the frame time it adds up, so the reveal lasts
        // about 500 ms of drawing.
        revealAnimator.duration = 500;
        // coordinate receives the button's position mapped into allAppsContainer; only its x is
        // used below.
        ViewUtils.mapPointToAncestor(view, allAppsContainer, coordinate, true);
        int sx = coordinate[0] + (buttonWidth / 2);
        int sy = allAppsView.getBottom() + colorFilterGroup.getTop() + (buttonWidth / 2);
        OutlineClipProvider provider = new OutlineClipProvider(allAppsView, sx, sy, buttonWidth, screenDiagonal);
        revealAnimator.listener = new AllAppsAnimator.Listener() {
            @Override
            public void onUpdate(float progress) {
                // Moves the clip's half-size from clipWidth at progress 0 to clipHeight at
                // progress 1 and places a square rect of that half-size around the provider's
                // centre. For example, clipWidth 60, clipHeight 2577 and progress 0.5 give 1318.5,
                // which makes a rect about 2637 px across.
                provider.cornerRadius = progress * provider.clipHeight + (1 - progress) * provider.clipWidth;
                provider.clipRect.left = (int) (provider.offsetX - provider.cornerRadius);
                provider.clipRect.top = (int) (provider.offsetY - provider.cornerRadius);
                provider.clipRect.right = (int) (provider.offsetX + provider.cornerRadius);
                provider.clipRect.bottom = (int) (provider.offsetY + provider.cornerRadius);
                provider.refresh();
            }

            @Override
            public void onStart() {
                // Runs on the first drawn frame, so the container is prepared again right before
                // the clip starts to move.
                allAppsContainer.prepareRevealAnimation();
            }

            @Override
            public void onCancel() {
                // Cancel and end both call expandToScreen, so a stopped reveal leaves the clip in
                // the same state as a finished one.
                provider.expandToScreen();
            }

            @Override
            public void onEnd() {
                provider.expandToScreen();
            }
        };
        invalidate();
    }

    /**
     * Children are drawn first, so the circle lands on top of them. Each step adds the time since
     * the previous step to frame, maps frame / duration through the interpolator, and draws a
     * circle whose radius moves from startOffset to endOffset while its colour gets remaining as
     * alpha. The invalidate at the end keeps frames coming until running turns false; after that,
     * nothing more is drawn or invalidated.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (revealAnimator != null && revealAnimator.running) {
            // 逐帧推进揭示动画: 绘制逐渐扩大并渐隐的颜色圆, 并回调监听器
            AllAppsAnimator animator = revealAnimator;
            if (animator.running) {
                if (animator.frame < animator.duration) {
                    // Only the first step sees frame at 0, so onStart fires once.
                    if (animator.frame == 0 && animator.listener != null) {
                        animator.listener.onStart();
                    }
                    // startTime is reset at the end of each step, so this is the gap since the
                    // previous step. With frames 16 ms apart, a 500 ms reveal takes about 32
                    // steps.
                    long frameTime = AnimationUtils.currentAnimationTimeMillis() - animator.startTime;
                    animator.frame = (int) (animator.frame + frameTime);
                    // On the last step frame can pass duration, so progress can go above 1; for
                    // example, frame 510 of 500 gives 1.02, which reaches the interpolator as it
                    // is.
                    float progress = animator.frame * 1.0f / animator.duration;
                    if (animator.interpolator != null) {
                        progress = animator.interpolator.getInterpolation(progress);
                    }
                    float remaining = 1.0f - progress;
                    // At progress 0.25 the radius is 0.75 of startOffset plus 0.25 of endOffset;
                    // for example, 60 and 2577 give 689.
                    int radius = (int) (animator.startOffset * remaining + animator.endOffset * progress);
                    animator.paint.setColor(ColorUtils.applyAlpha(animator.paintColor, remaining));
                    canvas.drawCircle(animator.startValue, animator.endValue, radius, animator.paint);
                    if (animator.listener != null) {
                        animator.listener.onUpdate(progress);
                    }
                    animator.startTime = AnimationUtils.currentAnimationTimeMillis();
                } else {
                    // The end is reached on the draw after frame passes duration, so onEnd runs
                    // one frame after the last circle is drawn.
                    animator.running = false;
                    if (animator.listener != null) {
                        animator.listener.onEnd();
                    }
                }
            }
            invalidate();
        }
    }

    /**
     * Used on the posted path of selectColorType; the direct path calls applyColorFilter itself.
     */
    private static void setAllAppsColorType(AllAppsCategoryController allAppsController, int type) {
        allAppsController.applyColorFilter(type);
    }

    /**
     * In colour-filter mode, if centring the search icon in the given width needs less than dp14,
     * both side paddings shrink to that centring value; otherwise dp14 is used. For example, width
     * 100 and icon 48 give 26, which is used when dp14 is 42 px, while width 200 gives 76 and
     * falls back to 42. Top and bottom padding are taken from this container.
     */
    private void updateSearchBarPadding(int searchBarWidth) {
        int normalPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.dp14);
        // Before the icon is measured, the method returns and keeps whatever padding the caller
        // left, which is zero after resetSearchBarPadding.
        if (searchIcon.getWidth() == 0) {
            return;
        }
        int searchIconPaddingHorizontal = (searchBarWidth - searchIcon.getWidth()) / 2;
        if ((boolean) getTag(R.id.search_bar_show_color_filter) && searchIconPaddingHorizontal < normalPaddingHorizontal) {
            searchBar.setPadding(searchIconPaddingHorizontal, getPaddingTop(), searchIconPaddingHorizontal, getPaddingBottom());
        } else {
            searchBar.setPadding(normalPaddingHorizontal, getPaddingTop(), normalPaddingHorizontal, getPaddingBottom());
        }
    }

    /**
     * While the container is at position 0, the content view's enterSearch gets the tap first. If
     * it takes the tap, or a mode animation is running, the click is only tracked. Otherwise a tap
     * on the bar or the fake box, with no results showing, logs an event, stops a running reveal,
     * returns to search-box mode when colour filters are on, and enters search. A tap on the
     * container itself is only tracked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        boolean consumed = false;
        if (allAppsContainer.currentPosition == 0) {
            consumed = allAppsContainer.allAppsContentView.enterSearch();
        }
        if (consumed || hideColorFilterAnimator.isRunning() || showColorFilterAnimator.isRunning()) {
            // Each exit path calls trackViewOnClick once.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;

        }
        if ((v == searchBoxFake || v == searchBar) && !allAppsContainer.isSearchResultVisible()) {
            // Search type 0 logs Click_Search_Bar with states 1 or 2, chosen by isBranchOpen.
            // Other types log the edit event both to analytics and to the category tracker.
            if (searchController.getSearchType() == 0) {
                AnalyticsEvent.of("Click_Search_Bar").put("states", BranchSearchManager.sInstance.isBranchOpen() ? 1 : 2).commit();
            } else {
                AnalyticsEvent.of("Click_Edit_Search_Bar").commit();
                CategoryTracker.logAction("Click_Edit_Search_Bar", "");
            }
            if (revealAnimator != null && revealAnimator.running) {
                revealAnimator.stop();
            }
            if (colorFilterEnabled) {
                switchColorFilter(false);
            }
            enterSearch();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Tapping the selected colour again goes back to all colours and reveals from the first child,
     * which holds the smallest type in the set. Any other tap selects that type and reveals from
     * the tapped button.
     */
    @SensorsDataInstrumented
    private void onColorFilterClicked(Integer colorFilterType, AllAppsCategoryController allAppsController, View v) {
        if (selectedColorType == colorFilterType) {
            selectAllColors(allAppsController, false);
            startRevealAnimation(colorFilterGroup.getChildAt(0), 0);
        } else {
            selectColorType(allAppsController, colorFilterType, false);
            startRevealAnimation(v, colorFilterType);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The results page is wired to the controller before search opens. With no controller, only
     * the first-enter hook runs.
     */
    public void enterSearch() {
        if(searchController!=null) {
            allAppsContainer.setupSearchResultPage(searchController);
            searchController.enterSearch();
        }
        BranchSearchManager.sInstance.onFirstEnterSearch();
    }

    /**
     * Padding is set to zero before the width change and recomputed for the new width afterwards;
     * it stays zero if the icon has not been measured yet. The method does nothing before
     * inflation.
     */
    public void setSearchBarWidth(int width) {
        if (searchBar == null) {
            return;
        }
        resetSearchBarPadding();
        searchBar.getLayoutParams().width = width;
        searchBar.requestLayout();
        updateSearchBarPadding(width);
    }

    /**
     * Switches to search-box mode at once, without animation, and returns if that mode is already
     * showing. Any visible search is left first. The bar then widens to the view width less dp16
     * on each side, the same value as fullWidth.
     */
    public void showSearchBox() {
        if (!(boolean) getTag(R.id.search_bar_show_color_filter)) {
            return;
        }
        resetSearchBarBackground();
        int startX = getContext().getResources().getDimensionPixelSize(R.dimen.dp16);
        int searchBarWidth = getWidth() - startX * 2;
        searchBoxFake.setVisibility(VISIBLE);
        searchBoxFake.setAlpha(1);
        colorFilterGroup.setVisibility(INVISIBLE);
        setTag(R.id.search_bar_show_color_filter, false);
        setSearchBarWidth(searchBarWidth);
    }

    /**
     * Switches to colour-filter mode at once, without animation. The fake box becomes GONE, so it
     * takes no space, and the bar shrinks to the collapsed size.
     */
    private void showColorFilterGroup() {
        if ((boolean) getTag(R.id.search_bar_show_color_filter)) {
            return;
        }
        resetSearchBarBackground();
        int searchBarWidth = getContext().getResources().getDimensionPixelSize(R.dimen.search_background_outer_size);
        searchBoxFake.setVisibility(GONE);
        colorFilterGroup.setVisibility(VISIBLE);
        setTag(R.id.search_bar_show_color_filter, true);
        setSearchBarWidth(searchBarWidth);
    }

    /**
     * Any non-zero type reverses the current recycler view and its grid layout manager, and type 0
     * sets normal order again. With postPonedChange the filter is posted to run later; otherwise
     * it is applied at once. Either way, showing the apps is scheduled and the check moves to the
     * button whose id equals the type. This cast assumes the apps view is an
     * AllAppsNormalContainerView.
     */
    public void selectColorType(AllAppsCategoryController allAppsController, int colorFilterType, boolean postPonedChange) {
        selectedColorType = colorFilterType;
        boolean reversed = colorFilterType != 0;
        if (allAppsContainer.allAppsContentView.getAllAppsView() != null) {
            AllAppsRecyclerView recyclerView = ((AllAppsNormalContainerView) allAppsContainer.allAppsContentView.getAllAppsView())
                    .getCurrentRecyclerView();
            if (recyclerView != null) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.reverseLayout = reversed;
                layoutManager.setReverseLayout(reversed);
            }
        }
        if (postPonedChange) {
            allAppsContainer.post(() -> setAllAppsColorType(allAppsController, colorFilterType));
        } else {
            allAppsController.applyColorFilter(colorFilterType);
        }
        allAppsContainer.scheduleShowAllApps();
        // RadioGroup.check returns early for the id that is already checked, so clearing first
        // makes check fire again for the same type.
        colorFilterGroup.clearCheck();
        colorFilterGroup.check(colorFilterType);
    }

    /**
     * Checks button 0 and then selects type 0, which also removes the reversal. selectColorType
     * repeats the clear and check, so the group ends on id 0 either way.
     */
    public void selectAllColors(AllAppsCategoryController allAppsController, boolean postPonedChange) {
        colorFilterGroup.clearCheck();
        colorFilterGroup.check(0);
        selectColorType(allAppsController, 0, postPonedChange);
    }

    /**
     * true switches to colour-filter mode and false to search-box mode, both without animation.
     */
    public void switchColorFilter(boolean select) {
        if (select) {
            showColorFilterGroup();
        } else {
            showSearchBox();
        }
    }

    /**
     * Leaves visible search results before a mode switch.
     */
    private void resetSearchBarBackground() {
        if (searchController != null && searchController.isSearchResultVisible()) {
            searchController.exitSearch(false);
        }
    }

    /**
     * Horizontal padding goes to zero, and vertical padding is copied from this container rather
     * than from the bar.
     */
    private void resetSearchBarPadding() {
        searchBar.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
    }

    /**
     * Gives the bar and the filter group the grid's search-bar margin at top and bottom and keeps
     * their left and right margins. This happens only while this view's bottom padding differs
     * from the bar's bottom margin.
     */
    public void updateMargins() {
        int margin = GridUtils.getSearchBarMargin(getContext());
        ViewGroup.MarginLayoutParams searchBarLayoutParams = (ViewGroup.MarginLayoutParams) searchBar.getLayoutParams();
        ViewGroup.MarginLayoutParams colorFilterLayoutParams = (ViewGroup.MarginLayoutParams) colorFilterGroup.getLayoutParams();
        if (getPaddingBottom() != searchBarLayoutParams.bottomMargin) {
            searchBarLayoutParams.setMargins(searchBarLayoutParams.leftMargin, margin, searchBarLayoutParams.rightMargin, margin);
            colorFilterLayoutParams.setMargins(colorFilterLayoutParams.leftMargin, margin, colorFilterLayoutParams.rightMargin, margin);
        }
    }

    /**
     * Rebuilds the group with one radio button per type, in ascending TreeSet order. Type 0 gets a
     * fixed buttonSize square, and each other type gets an equal weight-1 share of the remaining
     * width. Each icon is set once, on the button's first layout, when its real width is known.
     * The method ends by selecting all colours and sizing the padding for the collapsed width. It
     * returns early before inflation.
     */
    public void setupColorFilterView(final AllAppsCategoryController allAppsController, TreeSet<Integer> validColorTypes) {
        if (colorFilterGroup == null) {
            return;
        }
        colorFilterGroup.removeAllViews();
        Log.d("ColorFilter", "color filter size = " + validColorTypes.size());
        final int buttonSize = getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);
        for (final Integer filterType : validColorTypes) {
            final RadioButton button = new RadioButton(getContext());
            // Each id equals its type, so check(type) in selectColorType finds the button.
            if (filterType == 0) {
                button.setId(0);
                button.setLayoutParams(new RadioGroup.LayoutParams(buttonSize, buttonSize));
            } else {
                button.setId(filterType);
                button.setLayoutParams(new RadioGroup.LayoutParams(0, buttonSize, 1));
            }
            button.setBackground(null);
            button.setButtonDrawable(null);
            button.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so the icon is built only from the first
                    // layout.
                    button.removeOnLayoutChangeListener(this);
                    Log.d("ColorFilter", "button width = " + button.getWidth() + " , button height = " + button.getHeight());
                    int iconTop;
                    int iconSize;
                    // The icon is buttonSize when the button is at least that wide; otherwise it
                    // is a square of the button's width, centred vertically. For example,
                    // buttonSize 48 and width 40 give a top of 4 and a size of 40.
                    if (button.getWidth() >= buttonSize) {
                        iconTop = 0;
                        iconSize = buttonSize;
                    } else {
                        iconTop = (buttonSize - button.getWidth()) / 2;
                        iconSize = button.getWidth();
                    }
                    int colorResId = colorFilterColors.get(filterType, R.color.all_apps_color_filter_none);
                    Drawable drawable;
                    if (filterType == 0) {
                        drawable = ContextCompat.getDrawable(getContext(), DrawerBackgroundUtils.getColorItemNoneRes());
                        drawable.setBounds(0, 0, buttonSize, buttonSize);
                    } else {
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.color_item_dots);
                        drawable.setTint(ContextCompat.getColor(getContext(), colorResId));
                        drawable.setBounds(0, iconTop, iconSize, iconTop + iconSize);
                    }
                    // The drawable goes in the top slot, and setCompoundDrawables uses the bounds
                    // set above.
                    button.setCompoundDrawables(null, drawable, null, null);
                }
            });
            // filterType is captured per button, so each click passes its own type.
            button.setOnClickListener(v -> onColorFilterClicked(filterType, allAppsController, v));
            colorFilterGroup.addView(button);
        }
        Log.d("ColorFilter", "button count = " + colorFilterGroup.getChildCount());
        selectAllColors(allAppsController, false);
        resetSearchBarPadding();
        // Padding is sized for the collapsed width whatever mode is showing.
        updateSearchBarPadding(getResources().getDimensionPixelSize(R.dimen.search_background_outer_size));
    }

    /**
     * Enters colour-filter mode only when both the preference and the parent allow it. The
     * listener is registered before the flag is read, so a change made after that read still
     * reaches the flag.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (colorFilterEnabled && parentAllowColorFilter) {
            switchColorFilter(true);
        }
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("key_color_group_anim_open", colorGroupAnimListener);
        colorGroupAnimOpen = DefaultPrefManager.sInstance.isColorGroupAnimOpen();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow; while detached, colorGroupAnimOpen
        // keeps its last value.
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(colorGroupAnimListener);
    }

    /**
     * Animated switch to search-box mode. The show set is cancelled, and a new set grows the width
     * from the current value to full width, fades the fake box in after a delay, and shrinks and
     * fades every button. The tag turns false when the set starts, not when it ends.
     */
    public void animateToSearchBox() {
        if (showColorFilterAnimator != null) {
            showColorFilterAnimator.cancel();
        }
        hideColorFilterAnimator = new AnimatorSet();
        int searchBarWidth = searchBar.getWidth();
        int targetWidth = getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2;
        int minWidth = getResources().getDimensionPixelSize(R.dimen.search_background_outer_size);
        // This is the share of the full travel still left, so a switch that reverses midway runs
        // for only that share. For example, full 984, min 144 and current 564 give 0.5, which
        // makes the width run 187 ms. A negative value, from a bar already wider than the target,
        // becomes 1.
        float durationScale = ((float) (targetWidth - searchBarWidth)) / ((float) (targetWidth - minWidth));
        if (durationScale < 0) {
            durationScale = 1;
        }
        Animator widthAnimator = createWidthAnimator(searchBarWidth, targetWidth, (long) (mainAnimDuration * durationScale), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The buttons turn INVISIBLE once full width is reached, and a cancel, such as one
                // from animateToColorFilter, makes them VISIBLE again.
                colorFilterGroup.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                colorFilterGroup.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ObjectAnimator fakeTextAnimator = ObjectAnimator.ofFloat(searchBoxFake, "alpha", searchBoxFake.getAlpha(), 1f);
        fakeTextAnimator.setDuration((long) (alphaAnimDuration * durationScale));
        fakeTextAnimator.setStartDelay((long) (alphaAnimDelay * durationScale));
        if (searchBoxFake.getVisibility() != VISIBLE) {
            searchBoxFake.setVisibility(VISIBLE);
            searchBoxFake.setAlpha(0);
        }
        for (int i = 0; i < colorFilterGroup.getChildCount(); i++) {
            View child = colorFilterGroup.getChildAt(i);
            // Button durations get shorter by position, with the first button taking longest.
            // Seven buttons at scale 1 give 350 ms for index 0 down to 50 ms for index 6. All
            // buttons start together, and only their lengths differ.
            int delay = (int) (childAnimStagger * (colorFilterGroup.getChildCount() - i) * durationScale);
            ObjectAnimator childAlphaAnimator = ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), 0f);
            childAlphaAnimator.setDuration(delay);
            ObjectAnimator childScaleXAnimator = ObjectAnimator.ofFloat(child, "scaleX", child.getScaleX(), 0.33f);
            childScaleXAnimator.setDuration(delay);
            ObjectAnimator childScaleXYnimator = ObjectAnimator.ofFloat(child, "scaleY", child.getScaleY(), 0.33f);
            childScaleXYnimator.setDuration(delay);
            hideColorFilterAnimator.playTogether(childAlphaAnimator, childScaleXAnimator, childScaleXYnimator);
        }
        // The width and text animators join the same set, so everything runs in parallel.
        hideColorFilterAnimator.playTogether(widthAnimator);
        hideColorFilterAnimator.playTogether(fakeTextAnimator);
        hideColorFilterAnimator.start();
        setTag(R.id.search_bar_show_color_filter, false);
    }

    /**
     * Mirrors animateToSearchBox. The hide set is cancelled and the group is shown at once. The
     * width then animates down to the collapsed size, the fake box fades out with no delay, and
     * every button returns to full scale and alpha. The fake box becomes GONE only when the width
     * animation ends, and a cancel undoes nothing.
     */
    public void animateToColorFilter() {
        if (hideColorFilterAnimator != null) {
            hideColorFilterAnimator.cancel();
        }
        showColorFilterAnimator = new AnimatorSet();

        colorFilterGroup.setVisibility(VISIBLE);
        int searchBarWidth = searchBar.getWidth();
        int minWidth = getContext().getResources().getDimensionPixelSize(R.dimen.search_background_outer_size);
        // For example, current 564, min 144 and full 984 give (564 - 144) / (984 - 144) = 0.5 of
        // the base timings.
        float durationScale = ((float) (searchBarWidth - minWidth)) / ((float) (getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2 - minWidth));
        if (durationScale < 0) {
            durationScale = 1;
        }
        Animator widthAnimator = createWidthAnimator(searchBarWidth, minWidth, (long) (mainAnimDuration * durationScale), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                searchBoxFake.setVisibility(GONE);
                colorFilterGroup.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ObjectAnimator fakeTextAnimator = ObjectAnimator.ofFloat(searchBoxFake, "alpha", searchBoxFake.getAlpha(), 0f);
        fakeTextAnimator.setDuration((long) (alphaAnimDuration * durationScale));
        for (int i = 0; i < colorFilterGroup.getChildCount(); i++) {
            View child = colorFilterGroup.getChildAt(i);
            int delay = (int) (childAnimStagger * (colorFilterGroup.getChildCount() - i) * durationScale);
            ObjectAnimator childAlphaAnimator = ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), 1f);
            childAlphaAnimator.setDuration(delay);
            ObjectAnimator childScaleXAnimator = ObjectAnimator.ofFloat(child, "scaleX", child.getScaleX(), 1f);
            childScaleXAnimator.setDuration(delay);
            ObjectAnimator childScaleXYnimator = ObjectAnimator.ofFloat(child, "scaleY", child.getScaleY(), 1f);
            childScaleXYnimator.setDuration(delay);
            showColorFilterAnimator.playTogether(childAlphaAnimator, childScaleXAnimator, childScaleXYnimator);
        }
        showColorFilterAnimator.playTogether(widthAnimator, fakeTextAnimator);
        showColorFilterAnimator.start();
        setTag(R.id.search_bar_show_color_filter, true);
    }

    /**
     * Nothing is switched here; the value is read on the next attach or the next search-bar tap.
     */
    public void setColorFilterEnabled(boolean enabled) {
        colorFilterEnabled = enabled;
    }

    /**
     * Read only in onAttachedToWindow, so a change takes effect on the next attach.
     */
    public void setParentAllowColorFilter(boolean allow) {
        parentAllowColorFilter = allow;
    }

    /**
     * Hides the buttons without changing the mode tag or the bar width.
     */
    public void hideColorFilterGroup(){
        if(colorFilterGroup != null){
            colorFilterGroup.setVisibility(INVISIBLE);
        }
    }

    public int getSelectedColorType() {
        return selectedColorType;
    }

    /**
     * The content hint is used only for entry from the search icon while isBranchOpen is true;
     * otherwise the all-apps hint is used. The input hint and the fake box text are always set to
     * the same string.
     */
    public void updateSearchHint(boolean enterFromSearchIcon) {
        if (enterFromSearchIcon && BranchSearchManager.sInstance.isBranchOpen()) {
            searchBoxInput.setHint(R.string.search_bar_hint_content);
            searchBoxFake.setText(R.string.search_bar_hint_content);
        } else {
            searchBoxInput.setHint(R.string.all_apps_search_bar_hint);
            searchBoxFake.setText(R.string.all_apps_search_bar_hint);
        }
    }

    /**
     * Picks fixed dark or light colours by launcher dark mode. applyDrawerColors sets the same
     * views from DrawerColorProvider instead, so whichever runs last decides the look.
     */
    public void applyThemeColors() {
        searchBar.setBackgroundResource(DrawerBackgroundUtils.getSearchBackgroundRes());
        if (SystemUtil.isLauncherInDarkMode()) {
            searchBarDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.alpha20white));
            searchBoxFake.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha60white));
            deleteIcon.setPatternColor(ContextCompat.getColor(getContext(), R.color.gray_icon_dark));
            searchBoxInput.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            searchBoxInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.alpha60white));
        } else {
            searchBarDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.alpha10black));
            searchBoxFake.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha40black));
            deleteIcon.setPatternColor(ContextCompat.getColor(getContext(), R.color.gray_icon_light));
            searchBoxInput.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            searchBoxInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.alpha40black));
        }
    }

    public void applyDrawerColors() {
        searchBarDivider.setBackgroundColor(DrawerColorProvider.sInstance.getSearchBarDividerColor());
        searchBar.setBackgroundResource(DrawerColorProvider.sInstance.getSearchBarBackgroundResId());
        searchBoxFake.setTextColor(DrawerColorProvider.sInstance.getSearchHintColor());
        deleteIcon.setPatternColor(DrawerColorProvider.sInstance.getSearchHintColor());
        searchBoxInput.setTextColor(DrawerColorProvider.sInstance.getSearchTextColor());
        searchBoxInput.setHintTextColor(DrawerColorProvider.sInstance.getSearchHintColor());
    }

    /**
     * Must run before onClick, colour-filter setup or a reveal, since those read allAppsContainer
     * or colorFilterColors. Types 0 to 6 map to none, red, yellow, green, blue, purple and black.
     */
    public void setUp(BaseSearchController searchController, AllAppsContainerView allAppsContainer) {
        this.searchController = searchController;
        this.allAppsContainer = allAppsContainer;
        colorFilterColors = new SparseIntArray();
        colorFilterColors.put(0, R.color.all_apps_color_filter_none);
        colorFilterColors.put(1, R.color.all_apps_color_filter_red);
        colorFilterColors.put(2, R.color.all_apps_color_filter_yellow);
        colorFilterColors.put(3, R.color.all_apps_color_filter_green);
        colorFilterColors.put(4, R.color.all_apps_color_filter_blue);
        colorFilterColors.put(5, R.color.all_apps_color_filter_purple);
        colorFilterColors.put(6, R.color.all_apps_color_filter_black);
    }
}
