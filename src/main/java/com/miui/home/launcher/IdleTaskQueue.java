/*
 * Runs queued Runnables one at a time on the looper of the constructing thread. Only the head task
 * is scheduled: an IdleRunnable waits for the message queue to go idle, and any other task is sent
 * as message 1, at once or after delayMillis when that is not -1. After a task runs, the handler
 * schedules the next one, so tasks never overlap and keep their queue order. The tasks list's lock
 * guards both the list and the running flag.
 */
package com.miui.home.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.util.LinkedList;

public final class IdleTaskQueue {

    LinkedList<Runnable> tasks = new LinkedList<>();
    private MessageQueue messageQueue;
    private QueueHandler handler;
    public long delayMillis;
    private boolean running;

    public IdleTaskQueue() {
        // Must be created on a thread with a Looper; both the queue and the handler bind to it.
        this.messageQueue = Looper.myQueue();
        this.handler = new QueueHandler();
        this.delayMillis = -1L;
    }

    public final void clear() {
        synchronized (this.tasks) {
            this.tasks.clear();
        }
    }

    public final void enqueue(Runnable runnable) {
        synchronized (this.tasks) {
            this.tasks.add(runnable);
            // Schedules only when this is the sole task and none is running; otherwise the handler
            // schedules it after the running task finishes.
            if (this.tasks.size() == 1 && !this.running) {
                scheduleNext();
            }
        }
    }

    final void scheduleNext() {
        if (this.tasks.size() <= 0) {
            return;
        }
        Runnable runnable = this.tasks.getFirst();
        if (runnable instanceof IdleRunnable) {
            // The idle handler runs once per registration, since queueIdle returns false.
            this.messageQueue.addIdleHandler(this.handler);
        } else if (this.delayMillis == -1L) {
            this.handler.sendEmptyMessage(1);
        } else {
            this.handler.sendEmptyMessageDelayed(1, this.delayMillis);
        }
    }

    final class IdleRunnable implements Runnable {
        Runnable task;

        @Override
        public final void run() {
            this.task.run();
        }
    }

    final class QueueHandler extends Handler implements MessageQueue.IdleHandler {

        private QueueHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            Runnable removeFirst;
            synchronized (IdleTaskQueue.this.tasks) {
                // After clear, a pending message or idle call finds the list empty and returns
                // here.
                if (IdleTaskQueue.this.tasks.size() == 0) {
                    return;
                }
                removeFirst = IdleTaskQueue.this.tasks.removeFirst();
                IdleTaskQueue.this.running = true;
            }
            // The task runs outside the lock, so other threads can enqueue meanwhile; running
            // keeps enqueue from scheduling a second head.
            removeFirst.run();
            synchronized (IdleTaskQueue.this.tasks) {
                IdleTaskQueue.this.running = false;
                IdleTaskQueue.this.scheduleNext();
            }
        }

        @Override // android.os.MessageQueue.IdleHandler
        public final boolean queueIdle() {
            // Returning false unregisters the idle handler after one task; scheduleNext adds it
            // again if the next head is also idle.
            handleMessage(null);
            return false;
        }
    }
}
