/*
 * Keeps a set of the app's running activities and, when the launcher resumes, finishes all of them
 * except those marked exempt. Registered as lifecycle callbacks, it adds each created activity and
 * drops each destroyed one, so the set reflects activities that are still alive. onLauncherResumed
 * does not finish them inline. It builds an already-completed Completable, observes it on the
 * Android main thread, and runs the finishing pass from its completion callback. As a result, the
 * finishing always happens on the main thread in a later message loop pass.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.EmptyCompletableObserver;
import io.reactivex.internal.operators.completable.CompletableObserveOn;
import io.reactivex.internal.operators.completable.CompletablePeek;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashSet;
import java.util.Set;

public final class ActivityFinisher implements Application.ActivityLifecycleCallbacks {
    private Set<Activity> activities = new HashSet<>();

    /**
     * Marker interface: activities that implement it are never added to the set, so the launcher
     * resume never finishes them.
     */
    interface Exempt { }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Exempt activities are skipped here and so are never finished.
        if (activity instanceof Exempt) {
            return;
        }

        // The set is a HashSet, so a repeated create callback for the same instance adds nothing.
        activities.add(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    /**
     * Skips activities that are already finishing or destroyed but not yet removed, so finish is
     * called at most once per live activity on each pass.
     */
    private void finishActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    // When the launcher comes back, the app's other activities are finished later on the main
    // thread.
    final void onLauncherResumed() {
        // With no tracked activities, nothing is scheduled at all.
        if (!activities.isEmpty()) {
            Completable source = Completable.complete();
            Scheduler scheduler = AndroidSchedulers.mainThread();
            ObjectHelper.requireNonNull(scheduler, "scheduler is null");
            Completable observed = RxJavaPlugins.onAssembly(new CompletableObserveOn(source, scheduler));
            // The finishing pass runs as the completion action, after the main-thread hop set up
            // above.
            Action onComplete = () -> finishActivities();
            Consumer onSubscribe = Functions.emptyConsumer();
            Consumer onError = Functions.emptyConsumer();
            Action onTerminate = Functions.EMPTY_ACTION;
            Action onDispose = Functions.EMPTY_ACTION;
            ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
            ObjectHelper.requireNonNull(onError, "onError is null");
            ObjectHelper.requireNonNull(onComplete, "onComplete is null");
            ObjectHelper.requireNonNull(onTerminate, "onTerminate is null");
            ObjectHelper.requireNonNull(onTerminate, "onAfterTerminate is null");
            ObjectHelper.requireNonNull(onDispose, "onDispose is null");
            // Subscribing starts the chain. Errors are ignored because both the observer and the
            // error consumer do nothing.
            RxJavaPlugins.onAssembly(new CompletablePeek(observed, onSubscribe, onError, onComplete, onTerminate, onTerminate, onDispose))
                    .subscribe(new EmptyCompletableObserver());
        }
    }
}
