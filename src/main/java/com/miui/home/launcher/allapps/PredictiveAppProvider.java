/*
 * Keeps a process-wide store of predicted and recently used apps for the all-apps screen. A
 * prediction run starts on an app data change or a click report. It takes any pending clicked app
 * under the lock, asks predictionSource for a new list on an io thread, stores that list and then
 * delivers on the main thread. Runs caused by data changes also ask the launcher to refresh. lock
 * guards clickedKey, both prediction lists and the copies handed out, and recent apps are kept to
 * at most two.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;
import android.util.Log;

import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.predict.AbstractPredictiveAppProvider;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public class PredictiveAppProvider {
    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance.
     */
    private static volatile PredictiveAppProvider sInstance;
    /**
     * Set by the first initRecentApps call and never cleared in this class.
     */
    private static boolean predictionLoaded = false;
    final Object lock = new Object();
    /**
     * Result of the latest finished prediction run; predictedApps takes this value at the start of
     * the next run, so it trails by one run.
     */
    LinkedList<ComponentKey> fetchedPredictions;
    public AbstractPredictiveAppProvider predictionSource;
    LinkedList<ComponentKey> predictedApps = new LinkedList();
    private LinkedList<ComponentKey> recentApps = new LinkedList();
    private ComponentKey clickedKey;
    private AppDataStorage.AppDataChangedListener dataChangeListener = () -> onAppDataChanged();
    private AppDataStorage appDataStorage;

    private PredictiveAppProvider() {
        this.appDataStorage = AppDataStorage.INSTANCE;
        // Registering here means every app data change may start a prediction run.
        this.appDataStorage.addAppDataChangedListener(this.dataChangeListener);
        this.fetchedPredictions = new LinkedList();
        ComponentKey key = new ComponentKey(new ComponentName("com.xiaomi.gameboosterglobal", "com.xiaomi.gameboosterglobal.home.HomeActivity")
                , android.os.Process.myUserHandle());
        // Give the game booster a starting click count so it can be predicted
        if (LauncherUtils2.isComponentAvailable(key)) {
            Long clickCount = (Long) this.appDataStorage.getValue(key, "click_count_from_drawer");
            // A missing or zero count is replaced by 5; a positive count is left alone.
            if (clickCount == null || clickCount == 0) {
                this.appDataStorage.updateValue(key, "click_count_from_drawer", 5L);
            }
        }
        this.predictionSource = new com.miui.home.launcher.allapps.predict.PredictiveAppProvider();
    }

    public static PredictiveAppProvider getInstance() {
        if (sInstance == null) {
            synchronized (PredictiveAppProvider.class) {
                if (sInstance == null) {
                    sInstance = new PredictiveAppProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the given list itself, not a copy, and it must be a LinkedList or the cast throws.
     * fetchPredictions consumes clickedKey, so the next update runs without a click.
     */
    private ObservableSource updatePredictions(List<ComponentKey> predictions) {
        synchronized (this.lock) {
            this.fetchedPredictions = (LinkedList<ComponentKey>) predictions;
        }
        return Observable.just(Boolean.TRUE);
    }

    private void fetchPredictions(ObservableEmitter<List<ComponentKey>> emitter) {
        ComponentKey key;
        synchronized (this.lock) {
            // Reading and clearing the key together means a click is used by exactly one run.
            key = this.clickedKey;
            this.clickedKey = null;
            this.predictedApps = this.fetchedPredictions;
        }
        // The prediction call runs outside the lock, on the io scheduler.
        emitter.onNext(this.predictionSource.predictApps(key));
        emitter.onComplete();
    }

    /**
     * Runs on the main thread; without a launcher the new predictions are stored but nothing is
     * refreshed.
     */
    private static void onPredictionsUpdated(Boolean bool) {
        Launcher mainLauncher = MainApplication.getLauncher();
        if (mainLauncher != null) {
            mainLauncher.refreshPredictedApps();
        }
    }

    private static void onPredictionError(Throwable th) {
        Log.e("PredictiveAppProvider", "update prediction error :" + th.getMessage());
    }

    /**
     * Click-driven runs store predictions without refreshing the launcher.
     */
    private static void onPredictionsUpdatedQuietly(Boolean bool) {
    }

    private static void logPredictionError(Throwable th) {
        Log.e("PredictiveAppProvider", "update prediction error :" + th.getMessage());
    }

    public static boolean isPredictionLoaded() {
        return predictionLoaded;
    }

    private void onAppDataChanged() {
        // With the prediction switch off, data changes start no run at all.
        if (!DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
            return;
        }
        createPredictionObservable().subscribe(e -> PredictiveAppProvider.onPredictionsUpdated(e), e -> PredictiveAppProvider.onPredictionError(e));
    }

    public final void updatePredictionsFor(ComponentKey componentKey) {
        synchronized (this.lock) {
            // The key is picked up by the next fetchPredictions, which this subscribe starts.
            clickedKey = componentKey;
        }
        createPredictionObservable().subscribe(e -> PredictiveAppProvider.onPredictionsUpdatedQuietly(e), e -> PredictiveAppProvider.logPredictionError(e));
    }

    public final void initRecentApps(LinkedList<ComponentKey> recent) {
        // Only the first call takes effect; later lists are ignored even if they hold new apps.
        if (PredictiveAppProvider.predictionLoaded) {
            return;
        }
        synchronized (this.lock) {
            for (ComponentKey comp : recent) {
                // Duplicates are dropped, both within the input and against apps already present.
                if (! recentApps.contains(comp)) {
                    recentApps.add(comp);
                }
            }
            predictionLoaded = true;
        }
    }

    public final LinkedList<ComponentKey> getFetchedPredictions() {
        synchronized (this.lock) {
            // Callers get a copy, so they can't change the stored list.
            return new LinkedList(this.fetchedPredictions);
        }
    }

    // Keeps at most two recent apps, newest first, and resets the click count of the added one
    public final void recordRecentClick(ComponentKey componentKey) {
        if (!recentApps.contains(componentKey)) {
            // e.g. with [A, B], clicking C gives [C, A]; clicking A again changes nothing, not
            // even its count.
            if (recentApps.size() < 2) {
                recentApps.addFirst(componentKey);
            } else {
                recentApps.removeLast();
                recentApps.addFirst(componentKey);
            }
            AppDataStorage.INSTANCE.updateValue(componentKey, "click_count_from_drawer", 0L);
        }
    }

    public final LinkedList<ComponentKey> getPredictedApps() {
        synchronized (this.lock) {
            return new LinkedList(this.predictedApps);
        }
    }

    public final void removeRecentApp(ComponentKey componentKey) {
        if (this.recentApps.contains(componentKey)) {
            recentApps.remove(componentKey);
        }
    }

    public final LinkedList<ComponentKey> getRecentApps() {
        synchronized (this.lock) {
            return new LinkedList(this.recentApps);
        }
    }

    public final Observable<Boolean> createPredictionObservable() {
        // Nothing runs until subscribe, and each subscription runs one full fetch and store again.
        // The unchecked casts let flatMap accept the list and return the Boolean observable from
        // updatePredictions.
        return Observable.create((ObservableOnSubscribe<List<ComponentKey>>) emitter -> fetchPredictions(emitter))
                .flatMap((Function) ((Function<List, ObservableSource>) predictions -> updatePredictions(predictions)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
