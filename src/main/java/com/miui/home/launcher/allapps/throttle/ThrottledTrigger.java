/*
 * Turns calls to a stored Action into a throttled Boolean stream. Subscribing to the Observable
 * from throttledFirst installs an action that emits true, so each later call of action.action()
 * pushes a value. throttleFirst, timed on the io scheduler, passes only the first value in each
 * 500 ms window.
 */
package com.miui.home.launcher.allapps.throttle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class ThrottledTrigger {
    public Action action;
    public TriggerHolder holder = TriggerHolder.create();

    public static Observable<Boolean> throttledFirst(ThrottledTrigger trigger) {
        Observable<Boolean> observable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> attachEmitter(trigger, emitter));
        // Only the first trigger of each throttle window is passed on
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.io();
        return observable.throttleFirst(500L, unit, scheduler);
    }

    private static void attachEmitter(ThrottledTrigger trigger, ObservableEmitter<Boolean> emitter) {
        // action is null until a subscription happens, and each new subscription replaces it, so
        // only the latest subscriber's emitter receives triggers.
        trigger.action = () -> emitTrue(emitter);
    }

    private static void emitTrue(ObservableEmitter<Boolean> emitter) {
        emitter.onNext(true);
    }

    public interface Action {
        void action();
    }
}
