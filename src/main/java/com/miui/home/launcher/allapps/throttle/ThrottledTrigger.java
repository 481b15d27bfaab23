package com.miui.home.launcher.allapps.throttle;

import io.reactivex.i;
import io.reactivex.internal.operators.observable.ObservableThrottleFirstTimed;
import io.reactivex.j;
import io.reactivex.k;
import io.reactivex.n;

import java.util.concurrent.TimeUnit;

/**
 * Turns a plain callback into a throttled Boolean stream: calling action emits true.
 */
public final class ThrottledTrigger {
    public Action action;
    public TriggerHolder holder = TriggerHolder.create();

    public static i<Boolean> throttledFirst(ThrottledTrigger trigger) {
        i<Boolean> observable = i.a((k<Boolean>) emitter -> attachEmitter(trigger, emitter));
        // Only the first trigger of each throttle window is passed on
        TimeUnit unit = TimeUnit.MILLISECONDS;
        n scheduler = io.reactivex.e.a_2.a();
        io.reactivex.internal.a.b.a(unit, "unit is null");
        io.reactivex.internal.a.b.a(scheduler, "scheduler is null");
        return io.reactivex.d.a_2.a(new ObservableThrottleFirstTimed(observable, unit, scheduler));
    }

    /**
     * Each run replaces action, so later calls reach only the newest emitter.
     */
    private static void attachEmitter(ThrottledTrigger trigger, j<Boolean> emitter) {
        trigger.action = () -> emitTrue(emitter);
    }

    private static void emitTrue(j<Boolean> emitter) {
        emitter.onNext(true);
    }

    public interface Action {
        void action();
    }
}
