/*
 * Card view that shows recommended native ads in a horizontal list and decides when to fetch them
 * again. loadData pulls the refresh interval, deep link and strategy from remote config.
 * onDataLoaded either shows a no-network state or, when the last successful update is older than
 * the interval, schedules a reload and, under strategy 2, a repeating invalidation alarm. Reloads
 * go through RefreshHandler, which calls the manager's loadAds; the manager answers through
 * onAdsLoaded, which posts a message to show the ads or the empty state. onEnter registers the
 * listener and receivers, and onClear unregisters them and releases the ads.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.adapter.AppRecommendAdapter;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.c.AdCard;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.c.AppRecommendManager;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.d.AppRecommendReceiver;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class AppRecommendCardView extends BaseView implements
        AppRecommendManager.AdsLoadListener, AppRecommendReceiver.ReceiverListener {
    private static final int MSG_NATIVE_ADS_LOADED = 0;
    //刷新周期
    private long refreshInterval = 600000L;
    //是否添加
    private boolean attached = false;
    private RecommendHorizontalListView listView;
    private AppRecommendAdapter adapter;
    private LinearLayout emptyView;
    private TextView detailCarEmpty;
    //管理器
    private AppRecommendManager appRecommendManager = AppRecommendManager.getInstance(getContext());
    //接收刷新消息
    private RefreshHandler refreshHandler = null;

    public AppRecommendCardView(Context context) {
        this(context, null);
    }

    public AppRecommendCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppRecommendCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the current ads (or none) at once, makes the list visible and hides the empty view.
     * With loadThisTime, it replaces any pending refresh with one 100 ms later that runs loadAds;
     * removing first keeps repeated calls from stacking several loads.
     */
    final void reloadCards(boolean loadThisTime) {
        if (adapter != null) {
            adapter.resetItems();
        }
        if (appRecommendManager == null
                || appRecommendManager.getNativeAds() == null
                || appRecommendManager.getNativeAds().isEmpty()) {
            if (adapter != null) {
                // Null clears the adapter when the manager has no ads.
                adapter.setItems(null);
            }
        } else if (adapter != null) {
            adapter.setItems(appRecommendManager.getNativeAds());
        }
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (loadThisTime) {
            //重新请求
            refreshHandler.removeMessages(RefreshHandler.MSG_REFRESH_VIEW);
            refreshHandler.sendEmptyMessageDelayed(RefreshHandler.MSG_REFRESH_VIEW, 100L);
        }
    }

    /**
     * Example: with the 600 000 ms interval, an update 300 000 ms ago gives no reload, while
     * lastUpdateTime 0 makes the gap the whole current time and forces one. Math.abs keeps the gap
     * positive if the stored time is ahead of the clock.
     */
    @Override
    public final void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        //无网提示更新逻辑
        if (!NetworkUtils.isNetworkAvailable(getContext())) { // no network
            // Without network the list becomes INVISIBLE, so it keeps its space, and the empty
            // view shows the unavailable hint with clicks removed. The method then returns without
            // touching timestamps or alarms.
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }
            if (emptyView != null && detailCarEmpty != null) {
                emptyView.setVisibility(View.VISIBLE);
                detailCarEmpty.setHint(R.string.ms_today_apps_network_unavaliable);
                detailCarEmpty.setOnClickListener(null);
            }
            return;
        }
        long currTimeStamp = System.currentTimeMillis();
        long lastTimeStamp = getRefreshTimeStamp();
        //判断是否在缓存期内
        long cacheTime = Math.abs(currTimeStamp - lastTimeStamp);
        new StringBuilder().append("refreshView: ").append(cacheTime).append(" > ").append(refreshInterval).append(" = ").append(cacheTime > refreshInterval);
        if (cacheTime > refreshInterval) {
            reloadCards(true);

            //定时刷新策略下启动失效定时器
            AppRecommendManager manager = appRecommendManager;
            new StringBuilder().append("startInvalidRefreshTimer: Strategy: ").append(manager.getStrategy());
            // Under strategy 2 the alarm first fires cacheHours from now and then repeats every
            // cacheHours; 24 hours gives 86 400 000 ms. Its broadcast reaches invalidReceiver and
            // then onRefreshInvalid.
            if (manager.isSecondStrategy()) {
                Intent intent = new Intent();
                intent.setAction("poco_assistant.refresh_app_recommend_invalid");
                PendingIntent broadcast = PendingIntent.getBroadcast(manager.appContext, 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) manager.appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // Cancelling first replaces any earlier schedule instead of adding a second one.
                alarmManager.cancel(broadcast);
                long currentTimeMillis = System.currentTimeMillis();
                alarmManager.setRepeating(AlarmManager.RTC, manager.cacheHours * 3600L * 1000L + currentTimeMillis,
                        manager.cacheHours * 3600L * 1000L, broadcast);
            }
        }
    }

    /**
     * The alarm triggers a reload only when the network is available; otherwise nothing happens
     * until the next trigger.
     */
    @Override
    public final void onRefreshInvalid() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            reloadCards(true);
        }
    }

    @Override
    public final void onNetworkChanged() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // On a network change, only strategy 1 requests fresh ads; strategy 2 just redraws the
            // current ads and waits for its alarm.
            reloadCards(appRecommendManager.getStrategy() == 1);
        }
    }


    //初始化view
    @Override
    public final void initViews() {
        // The no-argument Handler constructor binds to the calling thread's looper, so refresh
        // messages run on the thread that calls initViews.
        super.initViews();
        //缓存界面临时的变量
        //1.刷新消息
        refreshHandler = new RefreshHandler(this);

        //2.广告listview
        emptyView = findViewById(R.id.empty_show);
        detailCarEmpty = findViewById(R.id.empty_detail_content);
        listView = findViewById(R.id.card_app_recommend_list);

        //3.adapter
        adapter = new AppRecommendAdapter(getContext());
    }

    //广告加载完毕，以handle消息的方式异步刷新界面
    @Override
    public final void onAdsLoaded() {
        // Removing the timeout means an early result cancels it; the timeout path itself also
        // comes through here.
        refreshHandler.removeMessages(RefreshHandler.REQUEST_TIMEOUT);
        if (appRecommendManager != null) {
            // A new stamp makes the manager drop further callbacks of the finished request,
            // including a late SDK result after the timeout.
            appRecommendManager.resetRequestTime();
        }
        if (appRecommendManager != null
                && appRecommendManager.getNativeAds() != null
                && appRecommendManager.getNativeAds().size() > 0) {
            // Message 0 shows the ads and message 2 shows the empty state; posting runs that UI
            // work on the handler's looper thread.
            refreshHandler.sendMessage(refreshHandler.obtainMessage(MSG_NATIVE_ADS_LOADED));
        } else {
            refreshHandler.sendMessage(refreshHandler.obtainMessage(0x2));
        }
    }

    //当前view被添加
    @Override
    public final void onEnter() {
        // Set before any load so the manager has a listener to notify.
        appRecommendManager.setListener(this);
        //注册广播接受
        AppRecommendReceiver receiver = AppRecommendReceiver.getInstance(getContext());
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the application context, so onClear must unregister on that same context.
        receiver.appContext.registerReceiver(receiver.networkReceiver, networkFilter);
        IntentFilter invalidFilter = new IntentFilter();
        invalidFilter.addAction("poco_assistant.refresh_app_recommend_invalid");
        receiver.appContext.registerReceiver(receiver.invalidReceiver, invalidFilter);
        AppRecommendReceiver.getInstance(getContext()).setListener(this);
    }

    @Override
    public final void onExit() {
        super.onExit();
        //重新异步加载数据
        loadAsync();
    }

    //加载config
    @Override
    public final Object loadData() {
        //get config from remote config.
        int remotehours = (int) RemoteConfig.mInstance.getLong("app_recommend_refresh_interval");
        //deep link
        String deepLink = RemoteConfig.mInstance.getString("app_recommend_more_deep_link");
        //get strategy config from remote config:
        String strategyConfig = RemoteConfig.mInstance.getString("app_recommend_strategy_config");
        new StringBuilder()
                .append("updateAppRecommendConfig: ")
                .append("interval: ").append(remotehours).append(";")
                .append("strategyConfig: ").append(strategyConfig);
        getContext();
        //缓存磁盘
        PrefsUtil.putString("app_recommend_more_deep_link" + SystemUtil.getRegion(), deepLink);
        //更新刷新间隔
        refreshInterval = remotehours * 60 * 1000;
        //刷新策略
        appRecommendManager.updateStrategyConfig(strategyConfig);

        //更新config时间戳
        PrefsUtil.putLong("app_recommend_refresh_interval", System.currentTimeMillis());
        new StringBuilder().append("updateConfig mRefreshInterval: ").append(refreshInterval);
        return AppRecommendManager.getPlaceholder();
    }

    @Override
    public View getContentView() {
        return null;
    }

    //获取刷新时间戳
    public long getRefreshTimeStamp() {
        if (appRecommendManager == null) {
            return 0;
        }
        return appRecommendManager.lastUpdateTime;
    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void onBind() {
        super.onBind();
        // getGlobalVisibleRect returns false when no part of the view is visible on screen.
        boolean attachedOnDisplay = getGlobalVisibleRect(new Rect());
        // Drops any pending timeout for the current load.
        refreshHandler.removeMessages(RefreshHandler.REQUEST_TIMEOUT);
        new StringBuilder().append("onExit: ").append(attachedOnDisplay);
        //去除 refresh message
        if (!attachedOnDisplay) {
            // A card that is not on screen does not start its queued load.
            refreshHandler.removeMessages(RefreshHandler.MSG_REFRESH_VIEW);
        }
        // Under strategy 2 each bind runs the staleness check right away.
        if (appRecommendManager.isSecondStrategy()) {
            onDataLoaded(null);
        }
    }

    @Override
    public final void onClear() {
        super.onClear();
        //注销 receiver network changed + invalidate refresh.
        AppRecommendReceiver.getInstance(getContext()).setListener(null);
        AppRecommendReceiver receiver = AppRecommendReceiver.getInstance(getContext());
        if (receiver.networkReceiver != null) {
            // Requires an earlier registration in onEnter; Android throws IllegalArgumentException
            // when a receiver that is not registered is unregistered.
            receiver.appContext.unregisterReceiver(receiver.networkReceiver);
        }
        if (receiver.invalidReceiver != null) {
            receiver.appContext.unregisterReceiver(receiver.invalidReceiver);
        }
        //remove data
        if (appRecommendManager != null) {
            // Stops the alarm and drops the load listener before the cards are released.
            appRecommendManager.cancelInvalidAlarm();
            appRecommendManager.setListener(null);
            Iterator<AdCard> iterator = appRecommendManager.mAds.iterator();
            while (iterator.hasNext()) {
                AdCard tmp = iterator.next();
                if (tmp != null) {
                    // For native ad cards, release destroys the underlying ad.
                    tmp.release();
                }
            }
            appRecommendManager.mAds.clear();
            new StringBuilder().append("onAdsDestory: ").append(appRecommendManager.mAds.isEmpty());
            appRecommendManager.mAds.clear();
            // A zero timestamp makes the next onDataLoaded see the data as stale and reload.
            appRecommendManager.lastUpdateTime = 0;
        }
    }


    @Override
    public void onFinishInflate() {
        Log.d("AppRecommendCardView", "onFinishInflate: ");
        super.onFinishInflate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d("AppRecommendCardView", "onWindowFocusChanged() called with: visibility = [" + hasWindowFocus + "]");
        // Acts only while the assistant is shown; regaining focus redraws the list from the
        // adapter's current items.
        if (AssistHolderController.getInstance().assistantShown) {
            if (!hasWindowFocus) {
                if (appRecommendManager != null) {
                    appRecommendManager.releaseAds();
                }
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    //处理界面交互消息
    public static final class RefreshHandler extends Handler {
        public static final int MSG_NATIVE_ADS_LOADED = 0;//广告加载完毕
        public static final int MSG_REFRESH_VIEW = 1;//刷新view
        private static final int MSG_NO_NETWORK_OR_NO_AD = 2;//网络异常刷新界面
        /**
         * Must equal the literal 3 that loadAds posts as its timeout.
         */
        public static final int REQUEST_TIMEOUT = 3;
        /**
         * Weak, so queued messages do not keep the view alive; messages for a collected view are
         * dropped.
         */
        private WeakReference<AppRecommendCardView> viewRef = null;

        public RefreshHandler(AppRecommendCardView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            new StringBuilder().append("handleMessage:").append(msg.what);
            AppRecommendCardView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                //广告数据加载完毕请求回调
                case MSG_NATIVE_ADS_LOADED:
                    // Shows the list bound to the manager's live ad list.
                    if (view.emptyView != null) {
                        view.emptyView.setVisibility(GONE);
                    }
                    if (view.listView != null) {
                        view.listView.setVisibility(VISIBLE);
                    }
                    if (view.adapter != null && view.appRecommendManager != null) {
                        view.adapter.setItems(view.appRecommendManager.getNativeAds());
                        view.listView.setAdapter(view.adapter);
                    }
                    break;
                case MSG_REFRESH_VIEW://重新请求数据
                    // Passes this handler so loadAds can post the timeout on it.
                    view.appRecommendManager.loadAds(this);
                    break;
                case MSG_NO_NETWORK_OR_NO_AD://无网络
                    // The empty state hides the list and clears the adapter's items.
                    if (view.listView != null) {
                        view.listView.setVisibility(View.INVISIBLE);
                    }
                    if (view.adapter != null) {
                        view.adapter.resetItems();
                    }
                    if (view.emptyView != null) {
                        view.emptyView.setVisibility(VISIBLE);
                    }
                    if (view.detailCarEmpty != null) {
                        // With the network up, an empty result means the load failed or returned
                        // nothing, so the hint offers tap-to-retry through reloadCards(true).
                        if (NetworkUtils.isNetworkAvailable(view.getContext())) {
                            view.detailCarEmpty.setHint(R.string.ms_today_apps_network_err);
                            view.detailCarEmpty.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    view.reloadCards(true);
                                }
                            });
                        } else {
                            // Without network, the unavailable hint is shown and clicks are
                            // removed.
                            view.detailCarEmpty.setHint(R.string.ms_today_apps_network_unavaliable);
                            view.detailCarEmpty.setOnClickListener(null);
                        }
                    }
                    break;
                case REQUEST_TIMEOUT:
                    // The timeout reuses the completion path: onAdsLoaded resets the stamp, then
                    // posts message 0 or 2 depending on whether mAds has items.
                    view.onAdsLoaded();
                    break;

            }
        }

    }
}
