/*
 * A search bar gadget. Tapping the bar looks up which search activity is available on a background
 * thread, then handles the answer on the main thread. A key of -1 shows a "not found" toast; any
 * other key logs an analytics event and notifies the optional open listener. The layout is
 * inflated and the click handler attached in the constructor, and every lifecycle callback is left
 * empty.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.util.GlobalSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class CommonGlobalSearch extends Gadget {

    public interface SearchViewOpenListener{
        void onSearchViewOpen();
    }

    private TextView searchBar;
    private SearchViewOpenListener searchListener;
    private OnClickListener clickListener;
    private Context context;

    public CommonGlobalSearch(Context context) {
        super(context);
        this.context = context;
        inflate(context,R.layout.gadget_common_global_search, this);
        searchBar = (TextView) findViewById(R.id.gadget_search_bar);
        // The handler is kept in a field as well as being set on the bar.
        clickListener = v -> onSearchBarClick(v);
        searchBar.setOnClickListener(clickListener);
    }

    private static Integer getSearchType(Context context){
        // The lookup is given the application context rather than the gadget's own context.
        return GlobalSearchManager.getSearchActivityKey(context.getApplicationContext());
    }

    @SensorsDataInstrumented
    private void onSearchBarClick(View view) {
        final Context applicationContext = context;
        // The key lookup runs on an IO thread. The result is delivered on the main thread because
        // the toast and the listener touch the UI. The click is tracked right away, before the
        // lookup finishes.
        Observable.fromCallable((Callable<Integer>) () ->
                getSearchType(applicationContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> handleSearchResult(applicationContext,result));
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void handleSearchResult(Context applicationContext, Integer result) {
        int searchActivityKey = result.intValue();
        // A key of -1 means no search activity was found, so the user sees a toast and the
        // listener is not called.
        if (searchActivityKey == -1) {
            LauncherUtils2.showToast(applicationContext, R.string.activity_not_found, Toast.LENGTH_SHORT);
            return;
        }
        // Logs a "SearchView" event with the found key as "type" and a fixed "source" of 1.
        AnalyticsEvent.create("SearchView").put("type", searchActivityKey).put("source", 1).track();
        // The listener stays null until a caller sets one, and then the notification is skipped.
        if(searchListener != null){
            searchListener.onSearchViewOpen();
        }
    }

    @Override
    public final void onPaused() {
    }

    @Override
    public final void onResumed() {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onExtrasChanged(final Bundle args) {
    }

    @Override
    public final void onInflate() {

    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStopped() {
    }

    @Override
    public final void onCleanup() {
    }

    /**
     * Replaces any earlier listener. Passing null turns notifications off.
     */
    public void setSearchViewOpenListener(SearchViewOpenListener listener){
        this.searchListener = listener;
    }
}
