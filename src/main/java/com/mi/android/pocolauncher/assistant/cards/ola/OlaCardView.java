/*
 * Concrete ride card for the "key_ola_trip" type. Trip data come from a loader that is created
 * lazily and observed by this view, and a reload is skipped while loadSuccess is set and the last
 * price load is at most 10 seconds old, tracked in one static timestamp shared by every instance.
 * onEnter hooks the estimate notifier's two local broadcast receivers and a preference listener:
 * price estimates come back through onEstimate, and changes to the address preferences reload trip
 * data. onClear undoes those registrations.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.pocolauncher.assistant.cards.ola.receiver.EstimateNotifier;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.LocationEstimator;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabTripConfig;

import java.lang.ref.WeakReference;

public class OlaCardView extends CabCardView implements EstimateNotifier.EstimateListener {

    /**
     * Kept in a field so onClear unregisters the same instance; SharedPreferences holds such
     * listeners only weakly, so the field also keeps it alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private void onPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the four address keys trigger a reload; other preference changes are ignored.
        if (key.equals("address_home") || key.equals("pick_word_home") || key.equals("address_school") || key.equals("pick_word_school")) {
            "on address changed:".concat(String.valueOf(key));
            CabTripConfig newConfig = loadTripData();
            if (newConfig != null) {
                onDataLoaded(newConfig);
            }
        }
    }

    public OlaCardView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Static and synchronized, so every instance reads and writes one shared time.
     */
    public static synchronized void setLastUpdatePriceTime(long time) {
        lastUpdatePriceTime = time;
    }

    private CabTripConfig loadTripData() {
        // Created once, and this view registers as its observer so update receives location
        // changes.
        if (null == loader) {
            loader = new OlaCard(context);
            loader.addObserver(this);
        }
        CabTripConfig data = loader.queryItem("key_ola_trip");
        return data;
    }
    private CabTripConfig loadDataInBackground(){
        // Skip reloading prices fetched within the last 10 seconds
        boolean noNeedRefresh = loadSuccess
                && System.currentTimeMillis() - getLastUpdatePriceTime() <= 10000;
        // E.g. loadSuccess set, last load at 100000 ms, now 108000 ms: 8000 ≤ 10000, so it returns
        // null and nothing reloads.
        if (noNeedRefresh) {
            return null;
        }

        CabTripConfig tripData = loadTripData();

        // The time is stamped when the load is tried, before any price has arrived.
        setLastUpdatePriceTime(System.currentTimeMillis());

        return tripData;
    }
    @Override
    public final void onEstimate(String tripType, String price) {
        // An empty price is ignored and does not set loadSuccess.
        if (TextUtils.isEmpty(price)) return;

        if ("destination_home".equals(tripType)) {
            setGoingHomePrice(price);
        } else if ("destination_company".equals(tripType)) {
            setGoingCompanyPrice(price);
        }
        // Reached for any non-empty price, even when the trip type matches neither row.
        setLoadSuccess(true);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // A weak reference, so the notifier does not keep this view alive.
        EstimateNotifier.getInstance(getContext()).listener = new WeakReference<>(this);
        EstimateNotifier notifier = EstimateNotifier.getInstance(getContext());
        IntentFilter uberFilter = new IntentFilter();
        uberFilter.addAction("miui.home.launcher.assistant.uber.CALLAPI");
        LocalBroadcastManager.getInstance(notifier.appContext).registerReceiver(notifier.tripReceiver, uberFilter);
        IntentFilter olaFilter = new IntentFilter();
        olaFilter.addAction("miui.home.launcher.assistant.ola.CALLAPI");
        LocalBroadcastManager.getInstance(notifier.appContext).registerReceiver(notifier.estimateReceiver, olaFilter);
        // Recorded so that onClear unregisters the receivers only after they were registered.
        notifier.registered = true;

        prefListener = (prefs, key) -> {
            OlaCardView.this.onPreferenceChanged(prefs, key);
        };
        CabPreference.getSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public final void onExit() {
        super.onExit();
        // Leaving reloads unless the 10-second window applies; a null result leaves the card
        // unchanged.
        CabTripConfig data = loadDataInBackground();
        if (null == data) {
            return;
        }
        onDataLoaded(data);
    }

    @Override
    public final Object loadData() {
        return loadDataInBackground();
    }

    @Override
    protected String getCabType() {
        return"key_ola_trip";
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void onClear() {
        super.onClear();
        // Uses the constructor context, while onEnter used getContext.
        EstimateNotifier notifier = EstimateNotifier.getInstance(context);
        if (notifier.registered) {
            if (notifier.tripReceiver != null) {
                LocalBroadcastManager.getInstance(notifier.appContext).unregisterReceiver(notifier.tripReceiver);
            }
            if (notifier.estimateReceiver != null) {
                notifier.clearListener();
                LocalBroadcastManager.getInstance(notifier.appContext).unregisterReceiver(notifier.estimateReceiver);
            }
            notifier.registered = false;
        }
        EstimateNotifier.getInstance(context).clearListener();
        CabPreference.getSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(prefListener);
        // Location listeners are cleared only if a loader was ever created.
        if (loader != null) {
            LocationEstimator.clearListeners();
        }
    }

    public static long lastUpdatePriceTime;

    public static synchronized long getLastUpdatePriceTime() {
        return lastUpdatePriceTime;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

}
