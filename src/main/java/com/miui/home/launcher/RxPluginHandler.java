package com.miui.home.launcher;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * RxJava's global error handler: an error that no subscriber can take any more (a disposed stream,
 * an undeliverable exception) is logged instead of crashing the process.
 */
final class RxPluginHandler implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        Log.e("RxPluginHandler", "undeliverable error", throwable);
    }
}
