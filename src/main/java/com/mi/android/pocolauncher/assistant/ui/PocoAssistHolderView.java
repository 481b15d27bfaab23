/*
 * Hosts the assistant screen: a RecyclerView of cards whose order comes from SettingOrderManager,
 * loaded on a computation thread and applied to an AssistAdapter on the main thread. The
 * constructor links itself into the AssistHolderController singleton and registers that
 * controller's local broadcast receiver. A ScrollVisibilityListener computes how much of each
 * visible card is on screen and passes the figures to each BaseView. onShow reloads the cards on
 * the first call or after a language change; otherwise it only re-enters the cards that are
 * already loaded and recomputes visibility.
 */
package com.mi.android.pocolauncher.assistant.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.android.globallaunches.commonlib.receiver.BroadcastDispatcher;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.adapter.AssistAdapter;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingOrderManager;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PocoAssistHolderView extends FrameLayout
        implements BroadcastDispatcher.DispatchListener {

    private LayoutInflater inflater;
    private RecyclerView cardList;
    private FrameLayout assistContainer;
    private ScrollVisibilityListener scrollListener;
    /**
     * Holds the 350 ms timer started by onShow, which recomputes card visibility once the reloaded
     * list has had time to lay out.
     */
    public Disposable delayedSubscription;
    private Disposable loadSubscription;
    public AssistAdapter cardAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set by the first onShow; together with language it decides whether a later onShow reloads
     * the cards or only re-enters them.
     */
    private boolean initialized;
    private String language;

    private void dispatchVisiblePercents(final SparseIntArray percents) {
        AssistAdapter adapter = cardAdapter;
        for (int i = 0; i < percents.size(); i++) {
            int position = percents.keyAt(i);
            int percent = percents.get(position);
            // Cards are found by adapter position; views that are not a BaseView get no
            // percentage.
            View view = adapter.itemViews.get(position);
            if (view instanceof BaseView) {
                ((BaseView) view).onIndexChanged(percent);
            }
        }
    }

    public static void disableNews() {
        // Both toggles write the same news-flow preference key and differ only in the value.
        NewsPrefs.putBoolean("nf_news_enable", false);
    }

    public static void enableNews() {
        NewsPrefs.putBoolean("nf_news_enable", true);
    }

    private void emitCards(ObservableEmitter<List> emitter) {
        // Emits the ordered card list once, on whatever thread the subscriber uses, which is the
        // computation scheduler in loadCardsAsync.
        emitter.onNext(SettingOrderManager.getInstance().getOrderedCardList(getContext()));
    }
    
    public PocoAssistHolderView(Context context) {
        this(context, null);
    }

    public PocoAssistHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The controller keeps only a weak reference to this view, and the application context, so
        // it does not hold an activity alive.
        AssistHolderController controller = AssistHolderController.getInstance();
        controller.view = new WeakReference<>(this);
        controller.context = context.getApplicationContext();
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(controller.context);
        final IntentFilter intentFilter = new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher");
        // The controller's receiver is registered with the local broadcast manager for this single
        // action string.
        broadcastManager.registerReceiver(controller.receiver, intentFilter);

        inflater = LayoutInflater.from(getContext());
        language = LocaleUtils.getLanguage(getContext());
        assistContainer = (FrameLayout)inflater.inflate(R.layout.ms_assist_screen, this);
        cardList = findViewById(R.id.card_list);
        layoutManager = new LinearLayoutManager(getContext());
        cardList.setLayoutManager(layoutManager);
        cardAdapter = new AssistAdapter(getContext());
        cardList.setAdapter(cardAdapter);
        scrollListener = new ScrollVisibilityListener();
        scrollListener.recyclerView = cardList;
        scrollListener.recyclerView.addOnScrollListener(scrollListener);
        // The listener needs both its RecyclerView and its callback set before
        // calculateVisiblePercents can run.
        scrollListener.callback = this::dispatchVisiblePercents;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        return super.fitSystemWindows(insets);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AssistHolderController controller = AssistHolderController.getInstance();

        // Re-attaching while the assistant is marked as shown asks the controller to refresh the
        // view.
        if (controller.assistantShown) {
            controller.refreshView();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void updateCards(List cards) {
        cardAdapter.setData(cards);
    }

    private void onTick(Long aLong) {
        scrollListener.calculateVisiblePercents();
    }
    
    private static void logError(Throwable throwable) {
        Log.e("PocoAssistHolderView", "Loading cards failed", throwable);
    }

    private float touchStartX = 0;
    private float touchStartY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The distances are measured before a DOWN event resets the start point, so they come from
        // the gesture's start to the current event.
        float diffx = Math.abs(event.getX()-touchStartX);
        float diffY = Math.abs(event.getY()-touchStartY);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            touchStartY = event.getY();
        }
        // Mostly vertical moves keep the parent from intercepting: with dx 100 and dy 40, 40 is
        // more than 30, so the parent is blocked; with dy 20 the parent may take the gesture.
        if (diffY > diffx * 0.3f){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onInterceptTouchEvent(event);
    }

    private void loadCardsAsync() {
        // Card order is computed off the main thread and the adapter is updated on it; errors are
        // only logged.
        loadSubscription = Observable.create(this::emitCards)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCards,
                        throwable -> logError(throwable));
    }

    public  final void refresh() {
        // Disposes any pending load so that an older list cannot overwrite the newer one.
        cancelLoad();
        loadCardsAsync();
    }

    @Override
    public final void onIntentReceived(Context context, Intent intent) {
        // Broadcasts are handed to the adapter, which passes them on to its cards.
        cardAdapter.dispatchIntent(context, intent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility
    ) {
        super.onVisibilityChanged(changedView, visibility);
        "onVisibilityChanged: ".concat(String.valueOf(visibility));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        "onWindowVisibilityChanged: ".concat(String.valueOf(visibility));
    }

    public final void setContentAlpha(boolean isTransparent) {
        if (isTransparent) {
            // Fades out over 300 ms, and only when the container is not already fully transparent.
            if (assistContainer != null && assistContainer.getAlpha() != 0) {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(assistContainer, "alpha", new float[]{1.0f, 0.0f, 0.0f});
                alphaAnimator.setDuration(300L);
                alphaAnimator.start();
            }
        } else if (assistContainer != null && assistContainer.getAlpha() != 1) {
            // Fades in over 500 ms, starting from 0.1 rather than the current alpha.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(assistContainer, "alpha", new float[]{0.1f, 1});
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }

    public final void onShow() {
        // On later shows with an unchanged language the loaded cards are kept; only a language
        // change, or the first show, falls through to a full reload.
        if(initialized) {
            final String currentLanguage = LocaleUtils.getLanguage(getContext());
            boolean changed = !TextUtils.equals(language, currentLanguage);
            if (changed) {
                language = currentLanguage;
            }
            if (!changed) {
                // Re-enters the existing cards and recomputes visibility right away, because the
                // layout is already in place.
                cardAdapter.enterAll();
                scrollListener.calculateVisiblePercents();
                return;
            }
        }
        
        initialized = true;
        refresh();

        // Visibility is computed after a delay because the reloaded cards are not laid out yet
        // when refresh() returns.
        delayedSubscription = Observable.timer(350L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> this.onTick(aLong));
    }

    public final void cancelLoad() {
        // Disposes only a subscription that is still active, so repeated calls do nothing.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
    }
}
