/*
 * Runs the app-drawer search: it watches the search box, feeds each non-empty query to the
 * subclass's search engine, and animates between the drawer, a suggestion mask and the results
 * list. initialize must run first, because it looks up every view, registers the listeners and
 * creates the engine. enterSearch swaps the fake box for the real input and fades the mask in, and
 * typing runs doSearch with the callback. fadeInSearchResults and fadeOutSearchResults swap the
 * mask and the results, and exitSearch clears the query and fades everything out. One animator
 * field, plus a tag on the mask view naming its target state, lets tryCancelRunningAnimation skip
 * a repeated transition or cancel a different one.
 */
package com.miui.home.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.globallauncher.branch.SearchResultListener;
import com.mi.globallauncher.recommend.RecommendAdapter;
import com.mi.globallauncher.recommend.RecommendItem;
import com.mi.globallauncher.search.SearchResultMaskView;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.search.SearchResultContainerView;
import com.miui.home.launcher.search.SearchRecommendManager;
import com.miui.home.launcher.util.ComponentKey;
import com.mi.globallauncher.util.PackageUtils;
import com.miui.home.launcher.util.ViewUtils;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the search type and the engine; the instance itself is the input's text
 * watcher, editor-action and back-key listener.
 */
public abstract class BaseSearchController implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, ExtendedEditText.OnBackKeyListener {
    private final String simpleName = getClass().getSimpleName();
    private Context appContext;
    protected AllAppsCategoryController appsController;
    /**
     * Set by the delete icon so that afterTextChanged fades the mask colour back in even when the
     * input has no focus; cleared once used.
     */
    private boolean clearedByUser = false;
    private int columns;
    boolean fromHomeScreen;
    private final long enterDuration = 300;
    private final long exitDuration = 220;
    private final long exitDelay = 50;
    private final long resultDuration = 300;
    /**
     * fadeDuration times the swap of drawer, results and action bar; resultDuration times the mask
     * fade in fadeInSearchResults, so the mask keeps fading 150 ms after the swap ends.
     */
    private final long fadeDuration = 150;
    /**
     * Placeholder box shown while search is hidden; showSearchViews and hideSearchViews swap it
     * with searchBoxInput.
     */
    private View searchBoxFake;
    public ExtendedEditText searchBoxInput;
    public View searchBoxView;
    /** A search box the result page shows in its action bar, if any. */
    public View actionBarSearchBox;
    SearchCallback searchCallback;
    public SearchResultMaskView searchResultMaskView;
    View searchResultRecyclerView;
    /**
     * Last started transition; together with the mask view's anim_search_tag it tells which target
     * state is still running.
     */
    private Animator searchAnimator;
    /**
     * True once exitSearch has run; exitSearch does nothing while it is true, and enterSearch or
     * setActive(false) clears it.
     */
    private boolean searchActive;
    private SearchResultContainerView searchContainer;
    public boolean hasExtraColumn = false;
    public boolean hasPendingResults = false;
    /**
     * Public flags that setColumns clears on every text change; getColumnCount reads
     * hasExtraColumn.
     */
    public boolean hasEditedQuery = false;
    private InputMethodManager inputMethodManager;
    private View allAppsView;
    /**
     * Set true by showSearch and false when an animated exit starts.
     */
    private boolean isSearchShowing;
    private View maskBackgroundView;
    private AppsSearchAlgorithm searchEngine;
    private View deleteIcon;
    private String queryText;
    /**
     * Any scroll-state change of a list this is attached to, including the scroll stopping, hides
     * the soft keyboard.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            BaseSearchController.this.hideKeyboard();
        }
    };
    /**
     * Whether the box was empty just before the current edit.
     */
    boolean searchEmpty = true;
    /**
     * Built around the mask view in initialize; exitSearch calls exposeAds on it, and the animated
     * exit calls refresh.
     */
    SearchRecommendManager maskAnimHelper;

    /**
     * The engine delivers results to this callback. onSearchExiting fires both on exit and
     * whenever the query becomes empty.
     */
    public interface SearchCallback extends SearchResultListener {
        void showResults(String str, ArrayList<ComponentKey> arrayList);

        void onSearchCleared();

        void onSearchEntered();

        void onSearchExiting();
    }

    public abstract int getSearchType();

    protected abstract AppsSearchAlgorithm createSearchEngine();

    public final void setSearchImeAction() {
        this.searchBoxInput.setImeOptions(6);
    }

    public final void setShowUniSearchContent(boolean show) {
        this.searchResultMaskView.setNeedToShowUniSearchContentOnMaskView(show);
    }

    public final void setAppsController(AllAppsCategoryController apps) {
        this.appsController = apps;
    }

    /**
     * False re-arms exitSearch, so the next exit runs even when this controller already exited.
     */
    public final void setActive(boolean active) {
        this.searchActive = active;
    }

    /**
     * Gives the search bar back to the drawer after another view used it: the fake box shows again.
     */
    public final void updateSearchBar(boolean showFakeBox) {
        this.searchBoxView = null;
        if (showFakeBox) {
            // hideSearchViews also hides the results container and the real input, not only
            // restores the fake box.
            hideSearchViews();
        }
    }

    public final String getQuery() {
        return this.queryText;
    }

    /**
     * Must run before any other method, since every view field is null until then. The ids are
     * looked up inside maskBackgroundView and the results container, so a missing search_box_input
     * or delete_icon fails at once with a NullPointerException.
     */
    public final void initialize(AllAppsCategoryController apps, View allApps, View maskBackgroundView, SearchResultContainerView searchResultContainerView, Context context, SearchCallback callback, boolean fromHomeScreen) {
        this.appsController = apps;
        this.searchCallback = callback;
        this.appContext = context;
        this.allAppsView = allApps;
        this.maskBackgroundView = maskBackgroundView;
        this.searchContainer = searchResultContainerView;
        this.searchBoxFake = maskBackgroundView.findViewById(R.id.search_box_fake);
        this.searchResultMaskView = (SearchResultMaskView) searchResultContainerView.findViewById(R.id.search_result_mask);
        this.searchResultRecyclerView = searchResultContainerView.findViewById(R.id.search_result_recyclerview);
        this.searchBoxInput = (ExtendedEditText) maskBackgroundView.findViewById(R.id.search_box_input);
        // Because this is the watcher, each setText here and in exitSearch, setQueryText or the
        // delete icon re-enters afterTextChanged.
        this.searchBoxInput.addTextChangedListener(this);
        this.searchBoxInput.setOnEditorActionListener(this);
        this.searchBoxInput.setOnBackKeyListener(this);
        this.deleteIcon = maskBackgroundView.findViewById(R.id.delete_icon);
        // clearedByUser is set before the text is cleared, so the empty branch of afterTextChanged
        // sees it.
        this.deleteIcon.setOnClickListener(view -> {
            this.clearedByUser = true;
            this.searchBoxInput.setText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        this.inputMethodManager = (InputMethodManager) this.searchBoxInput.getContext().getSystemService("input_method");
        // The engine is created once for each initialize call.
        this.searchEngine = createSearchEngine();
        this.fromHomeScreen = fromHomeScreen;
        this.maskAnimHelper = new SearchRecommendManager(this.searchResultMaskView);
    }

    /**
     * setText runs afterTextChanged, which starts a search and sets isUserTyped to true. Only
     * after that is the flag reset, so a query set by code is not counted as typed; moving the
     * reset above setText would lose it.
     */
    public final void setQueryText(String query) {
        this.searchBoxInput.setText(query);
        // Puts the cursor after the last character; for "maps" the selection is 4.
        this.searchBoxInput.setSelection(this.searchBoxInput.getText().length());
        hideKeyboard();
        this.appsController.isUserTyped = false;
    }

    /**
     * Clears searchActive so that the next exitSearch runs.
     */
    public final void enterSearch() {
        this.searchActive = false;
        MainApplication.getLauncher();
        // Views are shown first, so the input is visible when it asks for focus.
        showSearchViews();
        this.searchBoxInput.requestInputFocus();
        showSearch();
        if (this.searchCallback != null) {
            this.searchCallback.onSearchEntered();
        }
    }

    /**
     * Runs once per entry. Focus is moved off the input before the text is cleared, so the
     * afterTextChanged triggered by setText normally skips its mask-colour animation. The engine
     * is cancelled before that, too.
     */
    public final void exitSearch(boolean animated) {
        if (!this.searchActive) {
            this.searchActive = true;
            clearSearchFocus();
            this.searchEngine.setCancelled(true);
            this.searchCallback.onSearchExiting();
            this.searchBoxInput.setText("");
            // Set after setText, which had stored ""; getQuery therefore returns null after an
            // exit.
            this.queryText = null;
            this.searchCallback.onSearchCleared();
            hideKeyboard();
            if (animated) {
                exitSearchDelayed();
            } else {
                // Without animation, the end state is applied at once: action bar, results and
                // mask transparent, drawer opaque, background clear.
                this.searchContainer.getActionBarHolder().setAlpha(0.0f);
                this.searchResultRecyclerView.setAlpha(0.0f);
                this.searchResultMaskView.setAlpha(0.0f);
                this.allAppsView.setAlpha(1.0f);
                this.maskBackgroundView.setBackgroundColor(ContextCompat.getColor(this.appContext, R.color.transparent));
                // fadeInSearchResults leaves the mask INVISIBLE; it is made visible again so the
                // next showSearch can fade it in.
                if (this.searchResultMaskView.getVisibility() != View.VISIBLE) {
                    this.searchResultMaskView.setVisibility(View.VISIBLE);
                }
                hideSearchViews();
            }
            // Runs in both paths.
            this.maskAnimHelper.exposeAds();
        }
    }

    @Override
    public final boolean onBackKey() {
        // Non-blank text returns false and leaves the key to other handlers; only a box that is
        // empty after ViewUtils.trimText exits, animated, and consumes the key.
        if (!ViewUtils.trimText(this.searchBoxInput.getEditableText().toString()).isEmpty()) {
            return false;
        }
        exitSearch(true);
        return true;
    }

    /**
     * Records emptiness before the edit; afterTextChanged sees the text after it.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.searchEmpty = TextUtils.isEmpty(s);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * An empty query cancels the engine, tells the callback and hides the delete icon. Non-empty
     * text re-enables the engine and searches on every change: typing "ab" searches "a" and then
     * "ab". Both branches mark the input as typed and reset the columns to 1.
     */
    public void afterTextChanged(Editable editable) {
        this.queryText = editable.toString();
        if (this.queryText.isEmpty()) {
            this.searchEngine.setCancelled(true);
            this.searchCallback.onSearchExiting();
            if (this.deleteIcon.getVisibility() != View.INVISIBLE) {
                this.deleteIcon.setVisibility(View.INVISIBLE);
            }
            // Fades the mask background back in only when the user is in the box or tapped delete.
            if (this.searchBoxInput.isFocused() || this.clearedByUser) {
                animateMaskColor(true);
                this.clearedByUser = false;
            }
        } else {
            this.searchEngine.setCancelled(false);
            this.searchEngine.doSearch(this.queryText, this.searchCallback);
            if (this.deleteIcon.getVisibility() != View.VISIBLE) {
                this.deleteIcon.setVisibility(View.VISIBLE);
            }
        }
        this.appsController.isUserTyped = true;
        setColumns(1);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Exits only when the box is blank after trimming; the click is tracked either way.
        if (TextUtils.isEmpty(ViewUtils.trimText(this.searchBoxInput.getEditableText().toString()))) {
            exitSearch(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Consumes only the action id checked below, and only with non-empty, untrimmed text, so a
     * single space counts; it then hides the keyboard. Anything else returns false.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == 3) {
            if (!v.getText().toString().isEmpty()) {
                handled = true;
            }
            if (handled) {
                hideKeyboard();
            }
        }
        return handled;
    }

    public final Intent createMarketSearchIntent(String query, String referrer) {
        Uri uri = Uri.parse("market://search").buildUpon().appendQueryParameter("c", "apps").appendQueryParameter("q", query).appendQueryParameter("ref", referrer).build();
        Intent marketSearch = new Intent("android.intent.action.VIEW");
        marketSearch.setData(uri);
        // The referrer doubles as the target package, and is pinned only when installed; otherwise
        // any handler of the VIEW intent may resolve it.
        if (PackageUtils.isPackageInstalled(this.appContext, referrer)) {
            marketSearch.setPackage(referrer);
        }
        return marketSearch;
    }

    /**
     * Also clears the three flags; afterTextChanged calls it with 1 on every edit.
     */
    public final void setColumns(int columns) {
        this.columns = columns;
        this.hasExtraColumn = false;
        this.hasPendingResults = false;
        this.hasEditedQuery = false;
    }

    /**
     * Adds 40 only when both the field and the argument are true: with columns 1 that gives 41,
     * otherwise 1.
     */
    public final int getColumnCount(boolean hasExtra) {
        return this.hasExtraColumn && hasExtra ? this.columns + 40 : this.columns;
    }

    /**
     * False whenever the drawer container is hidden. Otherwise the drawer's transparency setting
     * chooses between the theme check and the system light mode. The launcher is dereferenced
     * without a check, so one must exist.
     */
    public static boolean isLightMode() {
        if (MainApplication.getLauncher().allAppsContainer.isHidden) {
            return false;
        }
        return DrawerBackgroundUtils.isTransparencyHighInLightLauncher() ? ThemeUtils.isLightTheme() : SystemUtil.isLauncherInLightMode();
    }

    /**
     * Skipped while an enter transition is running. The mask's content is refreshed before it
     * fades: whether results can show, the theme, the prediction setting and the frequent apps.
     */
    private void showSearch() {
        if (tryCancelRunningAnimation(R.id.anim_search_start)) {
            this.isSearchShowing = true;
            this.searchResultMaskView.updateMask(canShowSearchResults(), false, isLightMode(), DefaultPrefManager.sInstance.isPredictAppSwitchOn());
            updateFrequentApps();
            // The tag lets a repeat call within 300 ms see the running enter and do nothing.
            this.searchResultMaskView.setTag(R.id.anim_search_tag, R.id.anim_search_start);
            ObjectAnimator mask = ObjectAnimator.ofFloat(this.searchResultMaskView, "alpha", new float[]{0.0f, 1.0f});
            // Alpha drops to 0 at once, so the mask is transparent before the first frame.
            this.searchResultMaskView.setAlpha(0.0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{mask});
            this.searchAnimator = set;
            set.setDuration(300);
            set.addListener(new AnimatorListenerAdapter() {
                // A cancelled enter snaps the mask fully opaque, so the next transition starts
                // from a known alpha.
                public void onAnimationCancel(Animator animation) {
                    BaseSearchController.this.searchResultMaskView.setAlpha(1.0f);
                    BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
                }

                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
                }
            });
            set.start();
            // The background tint animates separately from the mask alpha.
            animateMaskColor(true);
        }
    }

    /**
     * The exit animation starts on the main thread after a 50 ms RxJava timer. The mask tag is not
     * set until then, but refresh runs right away.
     */
    private void exitSearchDelayed() {
        if (tryCancelRunningAnimation(R.id.anim_search_exit)) {
            this.isSearchShowing = false;
            Observable.timer(50L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Long>) delay -> runExitAnimation(delay), (Consumer<Throwable>) error -> printError(error));
            this.maskAnimHelper.refresh();
        }
    }

    /**
     * Error handler for the exit timer; it only prints the stack trace.
     */
    private static void printError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * delay is the timer's tick value and is not read. Both the end and the cancel hide the search
     * views, so an interrupted exit still finishes hidden.
     */
    private void runExitAnimation(Long delay) {
        this.searchResultMaskView.setTag(R.id.anim_search_tag, R.id.anim_search_exit);
        ObjectAnimator maskFade = ObjectAnimator.ofFloat(this.searchResultMaskView, "alpha", new float[]{1.0f, 0.0f});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{maskFade});
        this.searchAnimator = set;
        set.setDuration(220);
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                BaseSearchController.this.searchResultMaskView.setAlpha(0.0f);
                BaseSearchController.this.hideSearchViews();
                BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
            }

            public void onAnimationEnd(Animator animation) {
                BaseSearchController.this.hideSearchViews();
                BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
            }
        });
        set.start();
        // Runs alongside the mask fade, taking the background from 90% to transparent.
        animateMaskColor(false);
    }

    /**
     * While the drawer is shown, a high-transparency dark launcher with visible results gets a
     * fixed 60% black; every other case lets the container recompute its colour.
     */
    private void updateAllAppsBackground() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null && launcher.allAppsContainer != null && !launcher.allAppsContainer.isHidden) {
            if (DrawerBackgroundUtils.isTransparencyHighInDarkLauncher() && isSearchResultVisible()) {
                launcher.allAppsContainer.setAllAppsBackgroundColor(ContextCompat.getColor(this.appContext, R.color.alpha60black));
                return;
            }
            launcher.allAppsContainer.updateBackgroundColor();
        }
    }

    /**
     * Same guard as updateAllAppsBackground, but it always recomputes.
     */
    private static void resetAllAppsState() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null && launcher.allAppsContainer != null && !launcher.allAppsContainer.isHidden) {
            launcher.allAppsContainer.updateBackgroundColor();
        }
    }

    // Returns false if an animation toward the same state is already running; otherwise cancels any running one.
    private boolean tryCancelRunningAnimation(int targetState) {
        if (this.searchAnimator == null || !this.searchAnimator.isRunning()) {
            return true;
        }
        // A running animator whose tag is null returns true without a cancel, so the new animator
        // runs alongside it.
        Object lastState = this.searchResultMaskView.getTag(R.id.anim_search_tag);
        if (lastState == null) {
            return true;
        }
        // For example, exitSearch during an enter sees the tag anim_search_start, not exit, and
        // cancels. The cancel listener snaps the mask to alpha 1, and the exit then fades it from
        // there.
        if (((Integer) lastState).intValue() == targetState) {
            return false;
        }
        this.searchAnimator.cancel();
        return true;
    }

    private void clearSearchFocus() {
        // Moves focus to the view found from the input in the given direction; if there is none,
        // focus stays.
        View succ = this.searchBoxInput.focusSearch(33);
        if (succ != null) {
            succ.requestFocus();
        }
    }

    /**
     * Each setVisibility is guarded so that an unchanged view is not set again.
     */
    private void showSearchViews() {
        if (this.searchContainer.getVisibility() != View.VISIBLE) {
            this.searchContainer.setVisibility(View.VISIBLE);
        }
        if (this.searchBoxInput.getVisibility() != View.VISIBLE) {
            this.searchBoxInput.setVisibility(View.VISIBLE);
        }
        if (this.searchBoxFake.getVisibility() != View.INVISIBLE) {
            this.searchBoxFake.setVisibility(View.INVISIBLE);
        }
    }

    private void hideSearchViews() {
        if (this.searchContainer.getVisibility() != View.GONE) {
            // GONE makes isSearchResultVisible return false.
            this.searchContainer.setVisibility(View.GONE);
        }
        if (this.searchBoxFake.getVisibility() != View.VISIBLE) {
            this.searchBoxFake.setVisibility(View.VISIBLE);
        }
        if (this.searchBoxInput.getVisibility() != View.INVISIBLE) {
            this.searchBoxInput.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates the mask background alpha between 0 and 0.9 over 300 ms, in the direction given by
     * enter. The base colour follows the theme. colorWithHighAlpha holds a resource id, which the
     * listeners resolve at start, end and cancel to force exact values. These animators are not
     * stored, so tryCancelRunningAnimation never stops them; when two calls overlap, the one
     * ending last sets the colour.
     */
    private void animateMaskColor(boolean enter) {
        int colorWithNoAlpha = ContextCompat.getColor(this.appContext, isLightMode() ? R.color.search_mask_white_bg : R.color.black);
        int colorWithHighAlpha = isLightMode() ? R.color.search_mask_white_bg_90 : R.color.alpha90black;
        ValueAnimator bgAnimator = ValueAnimator.ofFloat(enter ? new float[]{0.0f, 0.9f} : new float[]{0.9f, 0.0f});
        bgAnimator.setDuration(300);
        bgAnimator.addUpdateListener(animation -> updateMaskBackgroundColor(colorWithNoAlpha, animation));
        bgAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
                BaseSearchController.this.maskBackgroundView.setBackgroundColor(ContextCompat.getColor(BaseSearchController.this.appContext, enter ? R.color.transparent : colorWithHighAlpha));
            }

            public void onAnimationEnd(Animator animator) {
                BaseSearchController.this.maskBackgroundView.setBackgroundColor(ContextCompat.getColor(BaseSearchController.this.appContext, enter ? colorWithHighAlpha : R.color.transparent));
            }

            public void onAnimationCancel(Animator animator) {
                BaseSearchController.this.maskBackgroundView.setBackgroundColor(ContextCompat.getColor(BaseSearchController.this.appContext, enter ? colorWithHighAlpha : R.color.transparent));
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        bgAnimator.start();
    }

    /**
     * Each frame passes the current fraction (0 to 0.9) and the opaque base colour to
     * DrawerBackgroundUtils.colorWithAlpha.
     */
    private void updateMaskBackgroundColor(int colorWithNoAlpha, ValueAnimator animation) {
        this.maskBackgroundView.setBackgroundColor(DrawerBackgroundUtils.colorWithAlpha(colorWithNoAlpha, ((Float) animation.getAnimatedValue()).floatValue()));
    }

    /**
     * Needs the drawer visible and a search type of 0.
     */
    public final boolean canShowSearchResults() {
        return !MainApplication.getLauncher().allAppsContainer.isHidden && getSearchType() == 0;
    }

    /**
     * Rebuilt on every showSearch. Items of the app-widget type are flagged as widgets. Clicks and
     * long clicks go to the launcher, so the icons act like drawer icons.
     */
    public final void updateFrequentApps() {
        ArrayList<RecommendItem> frequentUsedAppList = new ArrayList<>();
        for (AppInfo info : this.appsController.frequentApps) {
            frequentUsedAppList.add(new RecommendItem(info.getTitle(), info.getIcon(this.appContext), info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET, info));
        }
        this.searchResultMaskView.setFrequentUsedAppList(frequentUsedAppList);
        this.searchResultMaskView.setFrequentUsedAppsColumn(LauncherUtils2.getAppsColumnCount());
        this.searchResultMaskView.setFrequentUsedAppIconScale(DefaultPrefManager.sInstance.getIconZoomRatio());
        this.searchResultMaskView.setFrequentUsedAppClickListener(new RecommendAdapter.ItemActionListener() {
            @Override
            public void onItemClicked(View view) {
                MainApplication.getLauncher().onClick(view);
            }

            @Override
            public void onItemLongClicked(View view) {
                MainApplication.getLauncher().onLongClick(view);
            }
        });
    }

    public final void fadeInSearchResults() {
        // After one fade-in the mask is INVISIBLE, so repeat calls do nothing until a fade-out or
        // an exit makes it visible again.
        if (this.searchResultMaskView.getVisibility() == View.VISIBLE && tryCancelRunningAnimation(R.id.anim_search_fade_in)) {
            Log.i("SearchAnim", " play fade in result anim , child count: " + this.searchContainer.getActionBarHolder().getChildCount() + " visible:" + this.searchContainer.getActionBarHolder().getVisibility() + " alpha:" + this.searchContainer.getActionBarHolder().getAlpha());
            this.searchResultMaskView.setTag(R.id.anim_search_tag, R.id.anim_search_fade_in);
            ObjectAnimator showResults = ObjectAnimator.ofFloat(this.searchResultRecyclerView, "alpha", new float[]{0.0f, 1.0f});
            showResults.setDuration(this.fadeDuration);
            ObjectAnimator hideAllApps = ObjectAnimator.ofFloat(this.allAppsView, "alpha", new float[]{1.0f, 0.0f});
            hideAllApps.setDuration(this.fadeDuration);
            ObjectAnimator showActionBar = ObjectAnimator.ofFloat(this.searchContainer.getActionBarHolder(), "alpha", new float[]{0.0f, 1.0f});
            showActionBar.setDuration(this.fadeDuration);
            ObjectAnimator hideMask = ObjectAnimator.ofFloat(this.searchResultMaskView, "alpha", new float[]{1.0f, 0.0f});
            hideMask.setDuration(this.resultDuration);
            // Drawer out and results in over 150 ms, while the mask fades over 300 ms in the same
            // set.
            AnimatorSet swap = new AnimatorSet();
            swap.playTogether(new Animator[]{hideAllApps, showResults});
            AnimatorSet set = new AnimatorSet();
            this.searchAnimator = set;
            set.playTogether(new Animator[]{hideMask, swap, showActionBar});
            set.addListener(new AnimatorListenerAdapter() {
                // A cancel snaps every view to the fade-in's end state.
                public void onAnimationCancel(Animator animation) {
                    if (BaseSearchController.this.searchResultMaskView.getVisibility() != View.INVISIBLE) {
                        BaseSearchController.this.searchResultMaskView.setVisibility(View.INVISIBLE);
                    }
                    BaseSearchController.this.searchResultRecyclerView.setAlpha(1.0f);
                    BaseSearchController.this.allAppsView.setAlpha(0.0f);
                    BaseSearchController.this.searchContainer.getActionBarHolder().setAlpha(1.0f);
                    BaseSearchController.this.searchResultMaskView.setAlpha(0.0f);
                    BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
                }

                public void onAnimationEnd(Animator animation) {
                    if (BaseSearchController.this.searchResultMaskView.getVisibility() != View.INVISIBLE) {
                        BaseSearchController.this.searchResultMaskView.setVisibility(View.INVISIBLE);
                    }
                    BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
                }
            });
            set.start();
            updateAllAppsBackground();
            // The mask tint clears as the results appear.
            animateMaskColor(false);
        }
    }

    /**
     * The mask is made visible at full alpha at once, so suggestions sit under the fading results;
     * it is not animated here. Over 150 ms the drawer comes back as the results and action bar
     * fade out.
     */
    public final void fadeOutSearchResults() {
        if (tryCancelRunningAnimation(R.id.anim_search_fade_out)) {
            Log.i("SearchAnim", " play fade out result anim , child count: " + this.searchContainer.getActionBarHolder().getChildCount() + " visible:" + this.searchContainer.getActionBarHolder().getVisibility() + " alpha:" + this.searchContainer.getActionBarHolder().getAlpha());
            this.searchResultMaskView.setTag(R.id.anim_search_tag, R.id.anim_search_fade_out);
            this.searchResultMaskView.setVisibility(View.VISIBLE);
            this.searchResultMaskView.setAlpha(1.0f);
            ObjectAnimator hideResults = ObjectAnimator.ofFloat(this.searchResultRecyclerView, "alpha", new float[]{1.0f, 0.0f});
            hideResults.setDuration(this.fadeDuration);
            ObjectAnimator showAllApps = ObjectAnimator.ofFloat(this.allAppsView, "alpha", new float[]{0.0f, 1.0f});
            showAllApps.setDuration(this.fadeDuration);
            ObjectAnimator hideActionBar = ObjectAnimator.ofFloat(this.searchContainer.getActionBarHolder(), "alpha", new float[]{1.0f, 0.0f});
            hideActionBar.setDuration(this.fadeDuration);
            AnimatorSet fadeIn = new AnimatorSet();
            this.searchAnimator = fadeIn;
            fadeIn.playTogether(new Animator[]{showAllApps, hideResults, hideActionBar});
            fadeIn.addListener(new AnimatorListenerAdapter() {
                public void onAnimationCancel(Animator animation) {
                    if (BaseSearchController.this.searchResultMaskView.getVisibility() != View.VISIBLE) {
                        BaseSearchController.this.searchResultMaskView.setVisibility(View.VISIBLE);
                    }
                    BaseSearchController.this.searchResultRecyclerView.setAlpha(0.0f);
                    BaseSearchController.this.allAppsView.setAlpha(1.0f);
                    BaseSearchController.this.searchContainer.getActionBarHolder().setAlpha(0.0f);
                    BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
                }

                public void onAnimationEnd(Animator animation) {
                    if (BaseSearchController.this.searchResultMaskView.getVisibility() != View.VISIBLE) {
                        BaseSearchController.this.searchResultMaskView.setVisibility(View.VISIBLE);
                    }
                    BaseSearchController.this.searchResultMaskView.setTag(R.id.anim_search_tag, null);
                }
            });
            fadeIn.start();
            // Unlike fadeInSearchResults, this starts no mask-colour animation; it only restores
            // the drawer background.
            resetAllAppsState();
        }
    }

    public final AllAppsCategoryController getAppsController() {
        return this.appsController;
    }

    public final void hideKeyboard() {
        // Uses the input's window token, so the input must be attached to a window.
        this.inputMethodManager.hideSoftInputFromWindow(this.searchBoxInput.getWindowToken(), 0);
    }

    public final boolean isSearchResultVisible() {
        return this.searchContainer.getVisibility() == View.VISIBLE;
    }
}
