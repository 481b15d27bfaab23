/*
 * Catches tasks that AsyncTask's thread pool rejects and feeds them back one at a time, each time
 * a drain task placed on an IdleTaskQueue runs. It also offers an Observable that waits until the
 * launcher reports ready. init must run first so that the pool uses this rejection handler.
 * pendingTasks is both the backlog and the lock that guards it together with the queue updates.
 */
package com.miui.home.launcher.util;

import android.os.AsyncTask;

import com.miui.home.launcher.IdleTaskQueue;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RxTimer {
    private static RejectedRunnableQueue rejectionHandler = new RejectedRunnableQueue();
    private static IdleTaskQueue idleQueue = new IdleTaskQueue();
    private static final ArrayList<Runnable> pendingTasks = new ArrayList();
    /**
     * Does at most one resubmission per run; runNext enqueues it again while the backlog is not
     * empty.
     */
    private static Runnable drainTask = new Runnable() {
        public final void run() {
            synchronized (pendingTasks) {
                if (!pendingTasks.isEmpty()) {
                    RejectedRunnableQueue.runNext();
                }
            }
        }
    };

    // Keeps tasks rejected by the AsyncTask pool and resubmits them one at a time when idle.
    public final static class RejectedRunnableQueue implements RejectedExecutionHandler {
        public static void runNext() {
            synchronized (pendingTasks) {
                if (pendingTasks.size() > 0) {
                    Runnable runnable = pendingTasks.remove(0);
                    if (runnable != null) {
                        // The pool can reject the task again; in that case rejectedExecution puts
                        // it back at the end of the backlog, and the lock can be taken again
                        // because it is reentrant.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
                    }
                }
                if (!pendingTasks.isEmpty()) {
                    idleQueue.clear();
                    idleQueue.enqueue(RxTimer.drainTask);
                }
            }
        }

        public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            synchronized (pendingTasks) {
                // Runs on the submitting thread, inside the pool's execute call.
                pendingTasks.add(runnable);
                idleQueue.clear();
                idleQueue.enqueue(RxTimer.drainTask);
            }
        }
    }

    public static io.reactivex.Observable<Boolean> waitUntilReady(int delayMs) {
        // The wait runs on a new thread, and the ready value is emitted delayMs milliseconds after
        // the wait finishes.
        return io.reactivex.Observable.fromCallable((Callable<Boolean>) () -> awaitLauncherReady()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).delay(delayMs, TimeUnit.MILLISECONDS);
    }

    public static void init() {
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(rejectionHandler);
        if (LauncherUtils2.shouldReplaceExecutor()) {
            LauncherUtils.setAsyncTaskDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        idleQueue.delayMillis = 200L;
    }

    private static Boolean awaitLauncherReady() throws InterruptedException {
        LauncherUtils2.prepare();
        // Polls every 50 ms with no timeout, blocking this thread until isReady returns true or
        // the thread is interrupted.
        while (!LauncherUtils2.isReady()) {
            Thread.sleep(50);
        }
        return Boolean.TRUE;
    }
}
