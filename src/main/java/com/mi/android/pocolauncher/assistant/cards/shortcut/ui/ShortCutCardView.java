/*
 * Card that shows the configured shortcuts in a grid. Items come from the ShortcutManager2
 * singleton, either through the base view's loadData/onDataLoaded cycle or, while the card is
 * entered, through a DataChangeListener that the manager calls when data changes. Leaving the card
 * reloads the items, and onClear detaches the listener and cancels the adapter's pending work.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.ShortcutAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.DataChangeListener;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.view.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShortCutCardView extends BaseView {
    private RecyclerView recyclerView;
    private ShortcutAdapter shortcutAdapter;
    /**
     * Shared with the adapter so onClear can cancel all of its pending subscriptions at once.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private DataChangeListener dataChangeListener;
    private int gridColumns;

    public ShortCutCardView(Context context) {
        super(context);
    }

    public ShortCutCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public final void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.shortcut_recyclerview);
        gridColumns = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        GridLayoutManager layoutmanager = new GridLayoutManager(getContext(), gridColumns);
        recyclerView.setLayoutManager(layoutmanager);
        disposables = new io.reactivex.disposables.CompositeDisposable();
        shortcutAdapter = new ShortcutAdapter(getContext(), disposables);
        shortcutAdapter.lightMode = SystemUtil.isLauncherInDarkMode();
        recyclerView.setAdapter(shortcutAdapter);

    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final Object loadData() {
        return loadDataInBackground();
    }

    private void updateItems(List<ShortcutItem> items) {
        super.onDataLoaded(items);
        shortcutAdapter.setItems(items);
    }

    /**
     * Ignores the widget id and reloads the whole list synchronously on the calling thread.
     */
    private void onDataChanged(int appWidgetId) {
        updateItems(loadDataInBackground());
    }

    @Override
    public final void onDataLoaded(Object data) {
        updateItems((List<ShortcutItem>) data);
    }

    private List<ShortcutItem> loadDataInBackground() {
        return ShortcutManager2.InstanceHolder.getInstance().getItems(getContext());
    }

    @Override
    public final void onEnter() {
        // Kept in a field because the manager holds it only through a WeakReference; without this
        // strong reference the lambda could be collected and updates would stop.
        dataChangeListener = (appWidgetId) -> ShortCutCardView.this.onDataChanged(appWidgetId);
        ShortcutManager2 manager = ShortcutManager2.InstanceHolder.getInstance();
        manager.listener = new WeakReference<>(dataChangeListener);
    }

    @Override
    public final void onExit() {
        super.onExit();
        // Reloads the items after the card is left, through the base view's asynchronous load.
        loadAsync();
    }

    @Override
    public final void onBind() {
        super.onBind();
    }

    @Override
    public final void onClear() {
        super.onClear();
        ShortcutManager2 manager = ShortcutManager2.InstanceHolder.getInstance();
        if (manager.listener != null && manager.listener.get() != null) {
            // Clears whichever listener is currently registered with the manager, not only this
            // card's; a later onEnter registers a new one.
            manager.listener.clear();
        }
        disposables.clear();
    }

    @Override
    public final void onSettingAction() {
        super.onSettingAction();
        ShortcutSettingActivity.start(getContext());
    }
}
