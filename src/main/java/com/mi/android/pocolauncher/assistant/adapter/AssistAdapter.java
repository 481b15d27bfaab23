/*
 * Adapter that turns a list of TabInfo cards into a RecyclerView of card views and forwards
 * lifecycle calls to them. Each item's titleResId is its view type, which onCreateViewHolder
 * matches against CardManager.Key ordinals to choose a layout. onBindViewHolder records the view
 * bound at each position in itemViews, and the enterAll, exitAll, resumeAll, pauseAll, destroyAll
 * and dispatchIntent methods replay a call to every recorded CardLifecycle view by streaming
 * itemViews through an RxJava Observable. setData clears all recorded views before swapping in a
 * new list.
 */
package com.mi.android.pocolauncher.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.interfaces.CardLifecycle;
import com.mi.android.pocolauncher.assistant.manager.CardManager;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.model.TabListener;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public final class AssistAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * Replaced by reference in setData; starts empty so the count is zero before data arrives.
     */
    private List<TabInfo> items = new ArrayList<>();

    /**
     * Last view bound at each adapter position; lifecycle and intent calls reach only views
     * recorded here.
     */
    public SparseArray<View> itemViews = new SparseArray<>();


    public AssistAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }


    /**
     * Only BaseView views receive the intent; since the stream is filtered first, a view must also
     * be a CardLifecycle.
     */
    private static void dispatchIntentToView(Context context, Intent intent, View view) {
        if (view instanceof BaseView) {
            ((BaseView) view).onBroadcast(context, intent);
        }
    }

    /**
     * Emits non-null recorded views in ascending position order, then completes, on the
     * subscribing thread each time, so every call below sees itemViews as it is then and has
     * reached all views when subscribe returns.
     */
    private void emitItemViews(ObservableEmitter emitter) {
        for (int i = 0, size = itemViews.size(); i < size; i++) {
            View view = itemViews.valueAt(i);
            if (view != null) {
                emitter.onNext(view);
            }
        }
        emitter.onComplete();
    }

    private static boolean isLifecycleView(View view) {
        return view instanceof CardLifecycle;
    }

    /**
     * Calls onClear; exceptions are caught and logged so they never reach the subscription, which
     * has no error handler, and the remaining views still get the call.
     */
    private static void notifyDestroy(View view) {
        try {
            "onDestroy:".concat(String.valueOf(view));
            ((CardLifecycle) view).onClear();
        } catch (Exception e) {
            LogUtil.error("AssistAdapter", "onDestroy: ", e);
        }
    }

    /**
     * pauseAll uses this; it calls onUnbind.
     */
    private static void notifyPause(View view) {
        try {
            "onPause".concat(String.valueOf(view));
            ((CardLifecycle) view).onUnbind();
        } catch (Exception e) {
            LogUtil.error("AssistAdapter", "onPause: ", e);
        }
    }

    /**
     * resumeAll uses this; it calls onRefresh.
     */
    private static void notifyResume(View view) {
        try {
            "onResume".concat(String.valueOf(view));
            ((CardLifecycle) view).onRefresh();
        } catch (Exception e) {
            LogUtil.error("AssistAdapter", "onResume: ", e);
        }
    }

    /**
     * exitAll uses this; it calls onBind.
     */
    private static void notifyExit(View view) {
        try {
            "onExit".concat(String.valueOf(view));
            ((CardLifecycle) view).onBind();
        } catch (Exception e) {
            LogUtil.error("AssistAdapter", "onExit: ", e);
        }
    }

    private Observable<View> createViewStream() {
        return Observable.create(emitter -> emitItemViews(emitter));
    }

    /**
     * enterAll uses this; it calls onExit, logging failures under the onEnter tag.
     */
    private static void notifyEnter(View view) {
        try {
            "onEnter".concat(String.valueOf(view));
            ((CardLifecycle) view).onExit();
        } catch (Exception e) {
            LogUtil.error("AssistAdapter", "onEnter: ", e);
        }
    }

    private Observable<View> filterLifecycleViews() {
        // Keeps only CardLifecycle views, so the helpers above can cast without checking.
        return createViewStream().filter((Predicate<View>) view -> isLifecycleView(view));
    }

    public final void enterAll() {
        filterLifecycleViews().subscribe(view -> notifyEnter(view));
    }

    public final void dispatchIntent(Context context, Intent intent) {
        filterLifecycleViews().subscribe(view -> dispatchIntentToView(context, intent, view));
    }

    public final void setData(List<TabInfo> cards) {
        "setData: ".concat(String.valueOf(cards));
        // Old views get onClear and are dropped from itemViews before the rebind, so the rebind
        // finds no recorded view and calls onEnter on each CardLifecycle card again.
        destroyAll();
        this.items = cards;
        notifyDataSetChanged();
    }

    public final void exitAll() {
        filterLifecycleViews().subscribe(view -> notifyExit(view));
    }

    public final void resumeAll() {
        filterLifecycleViews().subscribe(view -> notifyResume(view));
    }

    public final void pauseAll() {
        filterLifecycleViews().subscribe(view -> notifyPause(view));
    }

    public final void destroyAll() {
        filterLifecycleViews().subscribe(view -> notifyDestroy(view));
        // Runs after subscribe has delivered every view synchronously, so each recorded view gets
        // onClear before being forgotten.
        itemViews.clear();
    }

    @Override
    public final int getItemCount() {
        if (this.items.isEmpty()) {
            return 0;
        } else {
            return this.items.size();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (this.items.isEmpty()) {
            return position;
        } else {
            // The type is titleResId, so it must equal a CardManager.Key ordinal for its card
            // layout to inflate; other values get the settings layout.
            return this.items.get(position).titleResId;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cvh = (CardViewHolder) holder;
        // Example: position 2 recorded with view A, now bound to view B: A gets onClear, B gets
        // onEnter and position 2 maps to B; binding A at 2 afterwards swaps back the same way,
        // while rebinding B there calls nothing.
        View old = itemViews.get(position);
        View newView = cvh.itemView;
        if (old == null && newView instanceof CardLifecycle) {
            "onCreate:".concat(String.valueOf(newView));
            ((CardLifecycle) newView).onEnter();
        }
        if (old != null && old != cvh.itemView) {
            // another view previously held this position
            if (old instanceof CardLifecycle) {
                ((CardLifecycle) old).onClear();
                ((CardLifecycle) newView).onEnter();
                "onCreate:".concat(String.valueOf(newView));
            }
        }
        if (old != newView) {
            itemViews.put(position, cvh.itemView);
        }

        TabInfo info = this.items.get(position);
        // Runs on every bind, even when the same view is rebound, so a TabListener card always
        // gets the current TabInfo.
        if (cvh.view instanceof TabListener) {
            ((TabListener) cvh.view).onTabSelected(info);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Unknown types fall through to the settings card layout, the same one SETTINGS uses.
        if (viewType == CardManager.Key.SEARCH.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_search_view, parent, false);
        } else if (viewType == CardManager.Key.FUNCTION.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_shotcut_view, parent, false);
        } else if (viewType == CardManager.Key.NOTEBOARD.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_note_view, parent, false);
        } else if (viewType == CardManager.Key.OLA_TRIP.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_cab, parent, false);
        } else if (viewType == CardManager.Key.UTILITIES.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_utilities_view, parent, false);
        } else if (viewType == CardManager.Key.STOCK.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_stock_view, parent, false);
        } else if (viewType == CardManager.Key.TRAIN_PNR.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_train_pnr, parent, false);
        } else if (viewType == CardManager.Key.AGENDA_ASSISTANT.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_calendar, parent, false);
        } else if (viewType == CardManager.Key.CRICKET_MATCH.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_new_cricket, parent, false);
        } else if (viewType == CardManager.Key.SETTINGS.ordinal()) {
            view = inflater.inflate(R.layout.ms_setting_card_view, parent, false);
        } else if (viewType == CardManager.Key.NEWSFLOW.ordinal()) {
            view = inflater.inflate(R.layout.ms_news_card_view, parent, false);
        } else if (viewType == CardManager.Key.SECURITY_CENTER.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_security_center, parent, false);
        } else if (viewType == CardManager.Key.APP_RECOMMENT.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_app_recomment, parent, false);
        } else if (viewType == CardManager.Key.GAME.ordinal()) {
            view = inflater.inflate(R.layout.ms_game_card_view, parent, false);
        } else if (viewType == CardManager.Key.HEALTH.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_health, parent, false);
        } else {
            view = inflater.inflate(R.layout.ms_setting_card_view, parent, false);
        }
        return new CardViewHolder(view);
    }

    /**
     * view is the same object as itemView, kept for the TabListener check in onBindViewHolder.
     */
    static final class CardViewHolder extends RecyclerView.ViewHolder {

        View view;

        CardViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
