/*
 * Process-wide holder of two broadcast receivers that forward connectivity changes and the
 * refresh-invalidation alarm to one weakly held listener. The card view registers both receivers
 * on the application context and sets itself as listener in onEnter. It clears the listener and
 * unregisters both receivers in onClear. Each receiver does nothing when no listener is set or the
 * listener has been collected.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

//receiver
public class AppRecommendReceiver {
    private static volatile AppRecommendReceiver instance = null;
    public Context appContext;
    /**
     * Weak, so this singleton does not keep the card view alive.
     */
    private WeakReference<ReceiverListener> listener;

    private AppRecommendReceiver(Context application) {
        appContext = application.getApplicationContext();
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument.
     */
    public static AppRecommendReceiver getInstance(Context application) {
        if (instance == null) {
            // only allow one instance even with multiple threads
            synchronized (AppRecommendReceiver.class) {
                if (instance == null) {
                    instance = new AppRecommendReceiver(application);
                }
            }
        }
        return instance;
    }

    //设置回调
    public final void setListener(ReceiverListener adsLoadListener) {
        listener = new WeakReference<>(adsLoadListener);
    }

    public interface ReceiverListener {
        void onRefreshInvalid();
        void onNetworkChanged();
    }

    //监听网络状态的receiver
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            ReceiverListener tmp = listener.get();
            if (tmp == null) {
                return;
            }
            // Fires on every connectivity broadcast without checking the new state; the listener
            // checks availability itself.
            tmp.onNetworkChanged();
        }
    };

    //定时刷新receiver
    public BroadcastReceiver invalidReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            ReceiverListener tmp = listener.get();
            if (tmp == null) {
                return;
            }
            // Only the invalidation action triggers the callback; any other intent is ignored.
            if ("poco_assistant.refresh_app_recommend_invalid".equals(intent.getAction())) {
                tmp.onRefreshInvalid();
            }
        }
    };
}
