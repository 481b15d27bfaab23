/*
 * Process-wide singleton that relays estimate broadcasts to a single card listener.
 * estimateReceiver reads the destination type and price extras and passes them to whatever
 * EstimateListener the weak listener field holds. The listener must therefore be set before
 * broadcasts arrive, and it drops out once its owner is collected. clearListener detaches it.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class EstimateNotifier {
    public static EstimateNotifier instance = null;
    public Context appContext;
    public boolean registered = false;
    /**
     * Held weakly so the notifier does not keep a card alive; once the listener is collected,
     * onReceive does nothing.
     */
    public WeakReference<EstimateListener> listener;
    private PendingEstimate pendingEstimate;

    public BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null || pendingEstimate == null)
                return;
            String destinationType = intent.getStringExtra("destination_type");
            String estimatePrice = intent.getStringExtra("estimate_price");
            PendingEstimate pending = pendingEstimate;
        }
    };

    public BroadcastReceiver estimateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null || listener == null)
                return;
            EstimateListener cardUpdateListener = listener.get();
            if (cardUpdateListener != null) {
                cardUpdateListener.onEstimate(intent.getStringExtra("destination_type"), intent.getStringExtra("estimate_price"));
            }
        }
    };

    /**
     * Keeps only the application context, so the long-lived singleton never holds on to the
     * caller's context.
     */
    private EstimateNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation: only the first caller's context is used, and every later call
     * returns the same instance whatever context it passes.
     */
    public static EstimateNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (EstimateNotifier.class) {
                if (instance == null) {
                    instance = new EstimateNotifier(context);
                }
            }
        }
        return instance;
    }

    public final void clearListener() {
        if (listener != null) {
            listener.clear();
            listener = null;
        }
    }

    public interface PendingEstimate {
    }

    public interface EstimateListener {
        void onEstimate(String destinationType, String estimatePrice);
    }
}
