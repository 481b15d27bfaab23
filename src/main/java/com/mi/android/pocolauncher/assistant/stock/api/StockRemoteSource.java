/*
 * Wraps blocking stock network calls in Observables. Each factory defers its work to subscription,
 * where a helper calls StockRequest and then emits at most one result and completes, or emits the
 * error. Search and recommendation requests carry the mobile country and network codes, which are
 * split from the device's operator code.
 */
package com.mi.android.pocolauncher.assistant.stock.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.NonceUtils;
import com.mi.android.pocolauncher.assistant.stock.bean.SearchStockResult;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.util.CryptoUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public final class StockRemoteSource {
    private Context context;
    private StockRequest api = null;

    StockRemoteSource(Context context) {
        // Uses the application context so that this long-lived source does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        api = new StockRequest(context);
    }

    private void fetchRecommendIds(ObservableEmitter emitter) {
        String operator = getOperatorCode();
        // The operator string is the MCC followed by the MNC, so the first three characters are
        // the MCC and the rest are the MNC.
        String mcc = operator.substring(0, 3);
        String mnc = operator.substring(3, operator.length());
        try {
            List<Integer> ids = api.fetchRecommend(mcc, mnc);
            if (ids != null && !ids.isEmpty()) {
                emitter.onNext(ids);
                return;
            } else {
                // An empty recommendation becomes an error, so the flatMap in StockRepository
                // never receives an empty id list.
                throw new RuntimeException("recommend ids is empty");
            }
        } catch (Throwable e) {
            emitter.onError(e);
        } finally {
            // After onNext this call ends the stream; after onError the emitter is already
            // terminated and ignores it.
            emitter.onComplete();
        }
    }

    private void searchStocks(String key, ObservableEmitter emitter) {
        if (TextUtils.isEmpty(key)) {
            // Although this is thrown before the try, it still reaches the subscriber as onError,
            // because Observable.create catches exceptions thrown by its source.
            throw new RuntimeException("search key is null");
        }
        String operator = getOperatorCode();
        String mcc = operator.substring(0, 3);
        String mnc = operator.substring(3, operator.length());

        try {
            StockRequest request = this.api;
            StringBuffer buffer = new StringBuffer();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // The signed string lists the parameters in alphabetical order of their names, using
            // the same key, codes, nonce and timestamp that are passed to searchStocks below.
            String nonce = NonceUtils.generateNonce();
            // Sign the query parameters with the app secret
            String sign = CryptoUtils2.hashConcatenated(buffer.append("appKey=YOUR_APP_KEY&keys=")
                    .append(key).append('&').append("mcc=").append(mcc).append('&').append("mnc=").append(mnc)
                    .append("&nonce=").append(nonce).append('&').append("tickerType=all&timestamp=").append(timestamp)
                    .toString(), "YOUR_APP_SECRET");
            // execute() blocks the subscribing thread until the response arrives, and a missing
            // body is turned into an error.
            SearchStockResult result = request.service
                    .searchStocks("YOUR_APP_KEY", key, mcc, mnc, nonce, "all", timestamp, sign).execute().body();
            if (result == null) {
                throw new RuntimeException("result is empty");
            }
            emitter.onNext(result);
        } catch (Throwable t) {
            emitter.onError(t);
        } finally {
            emitter.onComplete();
        }
    }

    private String getOperatorCode() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager != null && !TextUtils.isEmpty(manager.getNetworkOperator())) {
            return manager.getNetworkOperator();
        } else {
            // This fixed fallback is used when the telephony service is absent or reports no
            // network operator.
            return "40410";
        }
    }

    private void fetchStocksByIds(String ids, ObservableEmitter emitter) {
        try {
            List<StockInfo> stocks = api.fetchQuotes(ids);
            // A null or empty list emits nothing, and the stream simply completes.
            if (stocks != null && !stocks.isEmpty()) {
                emitter.onNext(stocks);
                return;
            }
        } catch (Throwable e) {
            emitter.onError(e);
        } finally {
            emitter.onComplete();
        }
    }

    final Observable<List<Integer>> recommendIds() {
        // create defers the request until subscribe and runs it again for each subscriber.
        return Observable.create(emitter -> {
            StockRemoteSource.this.fetchRecommendIds(emitter);
        });
    }

    final Observable<List<StockInfo>> fetchStocks(String ids) {
        return Observable.create(emitter -> {
            StockRemoteSource.this.fetchStocksByIds(ids, emitter);
        });
    }

    public final Observable<SearchStockResult> searchStock(String key) {
        return Observable.create(emitter -> {
            StockRemoteSource.this.searchStocks(key, emitter);
        });
    }
}
