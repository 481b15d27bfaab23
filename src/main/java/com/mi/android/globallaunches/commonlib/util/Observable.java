package com.mi.android.globallaunches.commonlib.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds observers and tells them of a change. notifyObservers reaches them only after
 * setChanged, and clears the changed state before it calls them.
 */
public class Observable {
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();
    private boolean changed;

    /**
     * A null or an observer already held is not added.
     */
    public void addObserver(Observer observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public int countObservers() {
        return observers.size();
    }

    public void notifyObservers() {
        notifyObservers(null);
    }

    /**
     * Observers are called in the order they were added, on the calling thread.
     */
    public void notifyObservers(Object arg) {
        synchronized (this) {
            if (!changed) {
                return;
            }
            changed = false;
        }
        for (Observer observer : observers) {
            observer.update(this, arg);
        }
    }

    public synchronized boolean hasChanged() {
        return changed;
    }

    protected synchronized void setChanged() {
        changed = true;
    }

    protected synchronized void clearChanged() {
        changed = false;
    }
}
