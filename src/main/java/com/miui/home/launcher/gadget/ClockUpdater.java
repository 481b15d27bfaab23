/*
 * Drives a clock display by pushing the current time to a ClockListener on a repeating Handler
 * tick and whenever the time zone changes. init() must run first because it creates the handler
 * and tick runnable that resume() and pause() use. resume() also creates the calendar, and until
 * it exists refreshTime() does nothing, so setClockListener() alone shows no time. Each tick
 * reschedules itself at the next multiple of the listener's update interval, and the paused flag
 * together with removeCallbacks ends the chain. release() pauses and drops the time-zone receiver.
 */
package com.miui.home.launcher.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public final class ClockUpdater {
    private final Context context;
    protected Calendar calendar;
    protected ClockListener listener;
    Handler handler;
    /**
     * The same runnable instance is posted, removed and run directly, so removeCallbacks in
     * pause() and resume() can find it.
     */
    Runnable tickRunnable;
    boolean paused = false;
    private TimeZoneReceiver timeZoneReceiver;

    final class TimeZoneReceiver extends BroadcastReceiver {
        private TimeZoneReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Calendar.getInstance() reads the new default zone; the old instance would keep
            // showing the previous zone.
            if (intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")) {
                calendar = Calendar.getInstance();
            }
            if (!ClockUpdater.this.paused && ClockUpdater.this.listener != null) {
                refreshTime();
            }
        }
    }

    public interface ClockListener {
        int getUpdateInterval();

        void setText(String str);

        void setTime(Calendar calendar);
    }

    public ClockUpdater(Context context) {
        this.context = context;
    }

    /**
     * A listener exception is only logged, so a failing setTime() does not stop the tick from
     * rescheduling.
     */
    private void refreshTime() {
        if (this.listener != null && this.calendar != null) {
            this.calendar.setTimeInMillis(System.currentTimeMillis());
            try {
                this.listener.setTime(this.calendar);
            } catch (Exception e) {
                Log.e("gadget.Clock", e.toString());
            }
        }
    }

    public final void init() {
        this.paused = false;
        this.handler = new Handler();
        this.tickRunnable = new Runnable() {
            @Override
            public final void run() {
                if (!paused && ClockUpdater.this.listener != null) {
                    refreshTime();
                    int mUpdateInterval = ClockUpdater.this.listener.getUpdateInterval();
                    // Schedule the next tick on the next boundary of the update interval
                    ClockUpdater.this.handler.postAtTime(ClockUpdater.this.tickRunnable, SystemClock.uptimeMillis() + (((long) mUpdateInterval) - (System.currentTimeMillis() % ((long) mUpdateInterval))));
                }
            }
        };
    }

    public final void setClockListener(ClockListener listener) {
        this.listener = listener;
        refreshTime();
    }

    public final void resume() {
        this.calendar = Calendar.getInstance();
        // Removing the pending tick first keeps a second resume() from starting a second tick
        // chain; run() then refreshes at once.
        this.handler.removeCallbacks(this.tickRunnable);
        this.paused = false;
        this.tickRunnable.run();
    }

    public final void pause() {
        // The flag also stops the time-zone receiver from refreshing while paused.
        this.paused = true;
        this.handler.removeCallbacks(this.tickRunnable);
    }

    public final void registerTimeZoneReceiver() {
        // Registers at most once; a failed registration is only printed and the field stays set,
        // so no retry happens.
        if (this.timeZoneReceiver == null) {
            this.timeZoneReceiver = new TimeZoneReceiver();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
            try {
                this.context.registerReceiver(this.timeZoneReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void unregisterTimeZoneReceiver() {
        if (this.timeZoneReceiver != null) {
            try {
                this.context.unregisterReceiver(this.timeZoneReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when unregistering throws, so a later registerTimeZoneReceiver()
            // creates a fresh receiver.
            this.timeZoneReceiver = null;
        }
    }

    public final void release() {
        pause();
        unregisterTimeZoneReceiver();
    }
}
