/*
 * Loads step data from a cursor obtained via StepsUtil on the io scheduler and reports the outcome
 * through StepInfoCallback. load does nothing until a listener is set. Otherwise it first tells
 * the listener whether the previous query found data, cancels any earlier subscription, and starts
 * queryStepData. In queryStepData the "code" extra picks the path: 0 parses and delivers a
 * StepInfo, 1 delivers a setup URI, and any other value only clears hasData; a null cursor
 * triggers onUnavailable. Apart from onHasData, the callbacks run on the background thread, not
 * the main thread.
 */
package com.mi.android.pocolauncher.assistant.cards.health.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mi.android.pocolauncher.assistant.cards.health.util.StepsUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public final class StepInfoLoader {
    public StepInfoCallback listener;
    private Disposable disposable;
    /**
     * Volatile because queryStepData writes it on an io thread while load reads it on the caller's
     * thread.
     */
    private volatile boolean hasData;
    private StepInfo stepInfo;

    private static void onResult(Object result) {
    }

    private static void logError(Throwable th) {
        Log.e("StepInfoItem", "getCursorData: ", th);
    }

    private Object queryStepData(Context context) {
        Cursor cursor = null;
        try {
            cursor = StepsUtil.queryStepsCursor(context);
            if (cursor != null) {
                // A cursor without a "code" extra counts as 0 and takes the parse path.
                int code = cursor.getExtras().getInt("code", 0);
                "queryStepData: ".concat(String.valueOf(code));
                switch (code) {
                    case 0:
                        this.stepInfo = StepsUtil.parseStepInfo(cursor);
                        if (this.listener != null) {
                            this.listener.onStepInfo(this.stepInfo);
                        }
                        this.hasData = true;
                        break;
                    case 1:
                        {
                            // A missing setup URI is passed on as an empty string rather than
                            // null.
                            String setupUri = cursor.getExtras().getString("setup_uri", "");
                            "queryStepData setupURI : ".concat(String.valueOf(setupUri));
                            if (this.listener != null) {
                                this.listener.onSetupUri(setupUri);
                            }
                            this.hasData = false;
                            break;
                        }
                    default:
                        // Unknown codes clear hasData but notify the listener of nothing.
                        this.hasData = false;
                        break;
                }
            } else if (this.listener != null) {
                this.listener.onUnavailable();
            }
        } finally {
            // The cursor is closed even if parsing or a callback throws; that exception then
            // reaches logError through the subscriber.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns a non-null placeholder because RxJava 2's fromCallable does not accept null;
        // onResult ignores it.
        return "";
    }

    @SuppressLint({"CheckResult"})
    public final void load(final Context context) {
        if (this.listener == null) {
            return;
        }
        // Reports the last query's result before the new one runs, e.g. true after an earlier code
        // 0, so the caller can show cached state right away.
        this.listener.onHasData(this.hasData);
        // Disposing the previous subscription keeps at most one live query subscription held by
        // this loader.
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        this.disposable = Observable.fromCallable((Callable<Object>) () -> queryStepData(context)).subscribeOn(Schedulers.io())
                .subscribe((Consumer<Object>) result -> onResult(result), (Consumer<Throwable>) error -> logError(error));
    }

    /**
     * Every callback except onHasData is invoked from queryStepData on the io thread.
     */
    public interface StepInfoCallback {
        void onStepInfo(StepInfo stepInfo);

        void onSetupUri(String uri);

        void onHasData(boolean hasData);

        void onUnavailable();
    }
}
