/*
 * Common base for the assistant's activities: it may wrap the incoming context through
 * LocaleContextUtils, requests permissions on creation, and starts home-key and network watchers
 * in onCreate that onDestroy stops again. A home-key press closes the activity, and network
 * changes are forwarded to an overridable hook. Subclasses adjust this through overridable boolean
 * methods and the network hook.
 */
package com.mi.android.pocolauncher.assistant.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.mi.android.globallaunches.commonlib.util.PermissionUtil;
import com.mi.android.globallaunches.commonlib.receiver.HomeKeyWatcher;
import com.mi.android.globallaunches.commonlib.receiver.NetworkChangeWatcher;

public abstract class BaseActivity extends AppCompatActivity implements HomeKeyWatcher.OnHomeKeyListener, NetworkChangeWatcher.NetworkListener {
    private HomeKeyWatcher mHomeWatcher;
    private NetworkChangeWatcher mNetWorkWatcher;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so an override of useDirectBootAware must not
        // rely on fields set in onCreate; with the default true the context is always wrapped.
        if (useDirectBootAware()) {
            super.attachBaseContext(LocaleContextUtils.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needRequestPermission()) {
            // Permissions are requested on every creation unless a subclass returns false from
            // needRequestPermission.
            PermissionUtil.requestPermissions(this);
        }
        // 注册home键点击监听器
        mHomeWatcher = new HomeKeyWatcher(this);
        mHomeWatcher.startWatching(this);
        // 注册网络变化监听器
        mNetWorkWatcher = new NetworkChangeWatcher(this);
        mNetWorkWatcher.startWatching(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onCreate completed, since both watchers are created there; each is stopped with
        // the same activity it was started with.
        mHomeWatcher.stopWatching(this);
        mNetWorkWatcher.stopWatching(this);
    }

    @Override
    public void onHomeKeyPressed() {
        // The check avoids calling finish again when a home press arrives while the activity is
        // already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onNetWorkChanged(boolean hasNetwork) {
        onNetworkConnected(hasNetwork);
    }

    /**
     * Empty by default; subclasses override it to react to connectivity and receive the watcher's
     * flag unchanged.
     */
    protected void onNetworkConnected(boolean hasNetwork) {
    }

    protected boolean needRequestPermission() {
        return true;
    }

    public boolean useDirectBootAware() {
        return true;
    }
}
