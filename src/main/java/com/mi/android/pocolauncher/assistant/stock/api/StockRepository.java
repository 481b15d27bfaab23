/*
 * Acts as the single shared entry point that joins the encrypted local stock list with remote
 * quotes and informs UI observers of changes. loadStocks chooses between fetching recommended
 * tickers on first use, refreshing quotes for the saved tickers, or returning an empty list, and
 * it saves whatever it fetches. Edits through updateStock or saveStocksAsync store the list and
 * its ticker ids, then post a numbered event to observers on the main thread. Registered observers
 * also hear about changes to the color scheme preference.
 */
package com.mi.android.pocolauncher.assistant.stock.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.Observer;
import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.task.TaskManager;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StockRepository {
    /**
     * volatile so that the double-checked lazy initialization in getInstance publishes a fully
     * built object.
     */
    private static volatile StockRepository instance;

    public LocalStockStore localStore;
    public StockRemoteSource remoteSource;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only through weak
     * references.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private RefreshObserver refreshObserver;
    private final Set<Observer> registeredListeners = new HashSet<>();
    private Context context;

    private StockRepository(Context context) {
        // An Activity is replaced by its Application so that the singleton does not keep the
        // Activity alive.
        if (context instanceof Activity) {
            this.context = ((Activity) context).getApplication();
        } else {
            this.context = context;
        }
        localStore = new LocalStockStore(this.context);
        remoteSource = new StockRemoteSource(this.context);
        refreshObserver = new RefreshObserver();
        preferenceListener = (sp, key) -> StockRepository.this.onPreferenceChanged(sp, key);
    }

    /**
     * Only the first call's context is used, and later contexts are ignored.
     */
    public static StockRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (StockRepository.class) {
                if (instance == null) {
                    instance = new StockRepository(context);
                }
            }
        }

        return instance;
    }

    private ObservableSource mergeAndSave(boolean isLocalStockEmpty, List localStocks, List allStocks){
        StringBuilder logHelper = new StringBuilder(" save from request remote:").append(isLocalStockEmpty)
                .append(" origin size:").append(localStocks.size());
        // The fetched list replaces the saved one and is re-emitted as the stream's result.
        saveStocks(allStocks);
        return Observable.just(allStocks);
    }

    /**
     * Only a change to stock_color_schema posts event 4, posted to the main thread where the
     * observers touch their views.
     */
    private void onPreferenceChanged(SharedPreferences sp, String key) {
        if (!TextUtils.isEmpty(key) && (key.equals("stock_color_schema")) && (refreshObserver!=null)){
            TaskManager.getInstance().mainHandler.post(() -> {
                StockRepository.this.postRefreshEvent();
            });
        }

    }

    private void saveAndNotify(List stocks, ObservableEmitter emitter) {
        // Copied into a new ArrayList before storing, and event 3 marks the bulk save.
        storeStocks(new ArrayList(stocks));
        notifyEvent(3);
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void postEvent(int type) {
        refreshObserver.notifyObservers(Integer.valueOf(type));
    }

    private void postRefreshEvent() {
        refreshObserver.notifyObservers(Integer.valueOf(4));
    }

    private void storeStocks(List<StockInfo> stocks) {
        // A null or empty list is saved as a new empty list, and the ticker ids are then written
        // from the original argument, which saveDefaultTickers accepts as null.
        if (stocks != null && stocks.size() > 0) {
            saveStocks(stocks);
        } else {
            saveStocks(new ArrayList());
        }
        persistStocks(stocks);
    }

    private void persistStocks(List<StockInfo> stocks) {
        localStore.saveDefaultTickers(stocks);
    }

    private ObservableSource fetchRecommendedQuotes(List ids) {
        StockRepository repository = StockRepository.getInstance(this.context);
        String idsJson = JsonUtils.toJson(ids);
        // Written under the store's lock so that this write does not interleave with stock saves.
        synchronized (repository.localStore.lock) {
            PrefsUtil.putString("key_stock_recommend_key", idsJson);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            builder.append(ids.get(i));
            builder.append(",");
        }
        // Ids [3, 8] become "3,8," and then "3,8" once the trailing comma is dropped.
        builder.replace(builder.length() - 1, builder.length(), "");
        String idsString = builder.toString();

        SharedPreferences.Editor editor = StockPreferences.getEditor();
        // Writing false makes later loadStocks calls skip the recommendation branch.
        editor.putBoolean("stock_first_init", false);
        editor.commit();
        return remoteSource.fetchStocks(idsString);
    }

    public final Observable<List<StockInfo>> loadStocks() {
        boolean isLocalStockEmpty;
        List localStocks = localStore.loadStocks();

        Observable stockIndices;
        // On first use with nothing saved, recommended ids and their quotes are fetched. A
        // non-empty saved list instead gets fresh quotes for its tickers. Otherwise setup is done
        // and nothing is saved, so an empty list is returned without any request.
        if (StockPreferences.getFlag("stock_first_init") && localStocks.isEmpty()) {
            isLocalStockEmpty = false;
            stockIndices = remoteSource.recommendIds().flatMap(
                    recommendIds -> fetchRecommendedQuotes(recommendIds));
        } else if (localStocks != null && !localStocks.isEmpty()) {
            isLocalStockEmpty = true;
            stockIndices = fetchQuotes(localStocks);
        } else {
            return Observable.just(new ArrayList());
        }

        // Whichever branch ran, the fetched quotes are saved and then emitted.
        return stockIndices.flatMap((Function<List, ObservableSource>)
                allStocks -> mergeAndSave(isLocalStockEmpty, localStocks, allStocks));
    }

    public final Observable<List<StockInfo>> fetchQuotes(List<StockInfo> stocks) {
        StringBuilder builder = new StringBuilder();
        for (StockInfo stockInfo : stocks) {
            builder.append(stockInfo.getTickerIder());
            builder.append(",");
        }
        // Removes the trailing comma the same way as fetchRecommendedQuotes, so tickers 5 and 7
        // give "5,7".
        builder.replace(builder.length() - 1, builder.length(), "");
        String str = builder.toString();

        return remoteSource.fetchStocks(str);
    }

    public final void notifyEvent(int type) {
        if (refreshObserver != null) {
            // Posted to the main thread's handler so that observers receive it there; the codes
            // are 1 for add, 2 for remove, 3 for a bulk save and 4 for a color scheme change.
            TaskManager.getInstance().mainHandler.post(() -> {
                StockRepository.this.postEvent(type);
            });
        }
    }

    public final void registerListener(Observer listener) {
        synchronized (registeredListeners) {
            registeredListeners.add(listener);
        }
        refreshObserver.addObserver(listener);
        // Runs on every registration, but registering the same listener instance again leaves a
        // single registration.
        StockPreferences.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public final void updateStock(StockInfo stockInfo, boolean add) {
        if (add) {
            List<StockInfo> stocks = localStore.loadStocks();
            // An added stock is appended at the end of the list, and event 1 is posted.
            stocks.add(stockInfo);
            storeStocks(stocks);
            notifyEvent(1);
            return;
        } else {
            List<StockInfo> stocks = localStore.loadStocks();
            // Removal matches by StockInfo.equals; if no item matches, the list is unchanged but
            // is still saved and event 2 is still posted.
            stocks.remove(stockInfo);
            storeStocks(stocks);
            notifyEvent(2);
        }
    }

    public final List<StockInfo> getStocks() {
        List localStocks = localStore.loadStocks();
        List stocks = new ArrayList();

        // The saved list is returned directly when it has items or first-time setup is already
        // done.
        if ((localStocks != null && !localStocks.isEmpty()) || !StockPreferences.getFlag("stock_first_init")) {
            return localStocks;
        }

        // This chain applies no scheduler, so subscribe runs the requests on the calling thread
        // and fills the list before returning; an error is printed and adds nothing.
        loadStocks().subscribe(stocks::addAll, Throwable::printStackTrace);
        return stocks;
    }

    /**
     * The preference listener is removed only once no registered observers remain.
     */
    public final void unregisterListener(Observer listener) {
        synchronized (registeredListeners) {
            registeredListeners.remove(listener);
            if (registeredListeners.isEmpty()) {
                StockPreferences.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            }
        }
        refreshObserver.removeObserver(listener);
    }

    public final void saveStocks(List<StockInfo> stocks) {
        localStore.saveStocks(stocks);
    }

    public final Observable<Boolean> saveStocksAsync(List<StockInfo> tickerDetails) {
        // Deferred until subscription, this emits true once the list is stored and event 3 is
        // posted.
        return Observable.create(emitter -> {
            StockRepository.this.saveAndNotify(tickerDetails, emitter);
        });
    }

    final class RefreshObserver extends com.mi.android.globallaunches.commonlib.util.Observable {
        @Override
        public final void notifyObservers(Object o) {
            // Sets the changed flag before delegating and clears it afterwards, so each call
            // counts as a new change.
            setChanged();
            super.notifyObservers(o);
            clearChanged();
        }
    }
}
