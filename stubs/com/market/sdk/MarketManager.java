package com.market.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the market app's client SDK. No market app is installed: it has no user agreement
 * that holds back network use (allowed), no agreement screen to show, and no app states to update.
 */
public class MarketManager {
    private static final String TAG = "MarketManager";
    private static MarketManager instance;

    private MarketManager() {
    }

    public static synchronized MarketManager getManager(Context context) {
        if (instance == null) {
            instance = new MarketManager();
        }
        return instance;
    }

    public boolean allowConnectToNetwork() {
        return true;
    }

    public void startUserAgreementActivity(Activity activity, int requestCode) {
        Log.d(TAG, "no market app: no user agreement to show");
    }

    public void updateApplicationEnableState() {
        Log.d(TAG, "no market app: no application states to update");
    }
}
