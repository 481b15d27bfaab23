/*
 * One-shot timer that marks itself timed out and runs a callback after a delay, unless
 * cancelTimeout stops it first.
 */
package com.xiaomi.utils;

import com.miui.zeus.logger.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
    public boolean timedOut;
    private Timer timer;
    private Runnable callback;
    private String name;

    public TimeoutTask(Runnable callback, String name) {
        this.callback = callback;
        this.name = name;
    }

    /**
     * Creates a new Timer thread per call; a TimerTask can be scheduled only once, so a second
     * call throws IllegalStateException.
     */
    public void startTimer(int timeout){
        timer = new Timer();
        timer.schedule(this,timeout);
    }

    public void cancelTimeout(){
        if(timer != null){
            // timedOut is set to true here as well as in run, so after cancellation it reads true
            // too.
            timedOut = true;
            timer.cancel();
            timer = null;
            this.cancel();
        }
    }

    @Override
    public void run() {
        LogUtils.logDebug("TimeoutTask", name + " timeout, to check this load finish");
        timedOut = true;
        if(null != callback){
            callback.run();
        }
    }

}
