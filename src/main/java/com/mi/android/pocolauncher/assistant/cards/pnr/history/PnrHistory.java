/*
 * Keeps up to two recent PNR codes in preferences under pnr_1 and pnr_2 through the static addPnr.
 * getInstance hands out a lazily created singleton that holds no state of its own.
 */
package com.mi.android.pocolauncher.assistant.cards.pnr.history;

import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

public final class PnrHistory {
    private static PnrHistory instance;

    private PnrHistory() {
    }

    public static synchronized PnrHistory getInstance() {
        PnrHistory pnrHistory;
        synchronized (PnrHistory.class) {
            if (instance == null) {
                instance = new PnrHistory();
            }
            pnrHistory = instance;
        }
        return pnrHistory;
    }

    // Keeps the two most recent PNR codes, newest in "pnr_1".
    public static void addPnr(String pnr) {
        String pnr1 = PrefsUtil.getString("pnr_1", "");
        String pnr2 = PrefsUtil.getString("pnr_2", "");
        // A code already in either slot is ignored and does not move. For example, with slots A
        // and B, adding C gives C and A, and B is dropped; with only A stored, adding B gives B
        // and A.
        if (!TextUtils.equals(pnr1, pnr) && !TextUtils.equals(pnr2, pnr)) {
            if (TextUtils.isEmpty(pnr1) || TextUtils.isEmpty(pnr2)) {
                if (!TextUtils.isEmpty(pnr1) && TextUtils.isEmpty(pnr2)) {
                    PrefsUtil.putString("pnr_1", pnr);
                    PrefsUtil.putString("pnr_2", pnr1);
                } else if (TextUtils.isEmpty(pnr1)) {
                    PrefsUtil.putString("pnr_1", pnr);
                }
            } else {
                PrefsUtil.putString("pnr_1", pnr);
                PrefsUtil.putString("pnr_2", pnr1);
            }
        }
    }
}
