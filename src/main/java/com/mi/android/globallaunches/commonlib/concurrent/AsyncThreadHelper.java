/*
 * One background thread for the whole process, held by the single enum constant so that the
 * HandlerThread is created and started once, on first use. Every static method forwards to the
 * Handler bound to that thread's Looper, so posted work runs one task at a time in queue order.
 */
package com.mi.android.globallaunches.commonlib.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

public enum AsyncThreadHelper {
  INSTANCE;

  private HandlerThread mAsyncThread;
  private Handler mWorker;

  private AsyncThreadHelper() {
    mAsyncThread = new HandlerThread("async_thread_data",
        android.os.Process.THREAD_PRIORITY_DEFAULT);
    mAsyncThread.start();

    // getLooper waits until the thread has prepared its looper, which is why start must come
    // first.
    mWorker = new Handler(mAsyncThread.getLooper());
  }

  public static void post(Runnable paramRunnable) {
    INSTANCE.mWorker.post(paramRunnable);
  }

  /**
   * Runs ahead of tasks already waiting in the queue.
   */
  public static void postAtFrontOfQueue(Runnable paramRunnable) {
    INSTANCE.mWorker.postAtFrontOfQueue(paramRunnable);
  }

  public static void postDelayed(Runnable paramRunnable, long paramLong) {
    INSTANCE.mWorker.postDelayed(paramRunnable, paramLong);
  }

  /**
   * Drops pending posts of this exact Runnable; a task that is already running keeps going.
   */
  public static void removeCallbacks(Runnable paramRunnable) {
    INSTANCE.mWorker.removeCallbacks(paramRunnable);
  }

  public static void runOnWorkerThread(Runnable paramRunnable) {
    runOnWorkerThread(paramRunnable, 0L);
  }

  public static void runOnWorkerThread(Runnable paramRunnable, long paramLong) {
    // Already on the worker thread with no delay: run inline.
    if ((INSTANCE.mAsyncThread.getThreadId() == android.os.Process.myTid()) && (paramLong == 0)) {
      paramRunnable.run();
      return;
    }
    // A call from any other thread, or any nonzero delay, is queued. For example, a zero delay
    // from the main thread still posts.
    INSTANCE.mWorker.postDelayed(paramRunnable, paramLong);
  }
}
