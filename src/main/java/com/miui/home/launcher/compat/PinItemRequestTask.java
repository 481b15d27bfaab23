/*
 * Runnable that accepts a pin item request after delayMillis, but only if the request is still
 * valid when it runs.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.shortcuts.PinItemRequestCompat;

final class PinItemRequestTask implements Runnable {
    final long delayMillis = 0;
    final PinItemRequestCompat pinItemRequest;

    PinItemRequestTask(PinItemRequestCompat pinItemRequest) {
        this.pinItemRequest = pinItemRequest;
    }

    @Override
    public final void run() {
        try {
            // delayMillis is 0, so there is no real wait; an interruption is swallowed and the
            // validity check below still runs.
            Thread.sleep(this.delayMillis);
        } catch (InterruptedException e) {

        }

        if (pinItemRequest.isValid()) {
            pinItemRequest.accept();
        }
    }
}
