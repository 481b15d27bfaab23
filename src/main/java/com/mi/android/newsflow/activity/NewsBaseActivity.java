/*
 * Base for the news screens: it starts its network-change watcher in onCreate and stops it in
 * onDestroy, with this activity as the listener. onNetWorkChanged does nothing here, so subclasses
 * override it to react.
 */
package com.mi.android.newsflow.activity;

import android.os.Bundle;

import com.mi.android.globallaunches.commonlib.activity.HomeWatcherActivity;
import com.mi.android.globallaunches.commonlib.receiver.NetworkChangeWatcher;

public abstract class NewsBaseActivity extends HomeWatcherActivity implements NetworkChangeWatcher.NetworkListener {

    NetworkChangeWatcher networkMonitor = new NetworkChangeWatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkMonitor.startWatching(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        networkMonitor.stopWatching(this);
    }

    @Override
    public void onNetWorkChanged(boolean present) {

    }
}
