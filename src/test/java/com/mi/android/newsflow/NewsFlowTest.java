/*
 * Runs the news flow's list, card, detail, shortcut and search screens against an HTTP server from
 * StandInServer, whose feed route NewsFeedHandler answers while the requests counter counts each
 * request. setUp registers that route and gives NewsEnv a factory that returns the Robolectric
 * application. A test can swap the route to FAILING and call setUp again to restore it. Loads are
 * asynchronous, so await polls a condition while draining the main looper, and swipeUntil,
 * DrawerHost and tapPopupRow send touch input through windows. NewsPrefs holds timestamps and
 * choices that later steps read back.
 */
package com.mi.android.newsflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mi.android.newsflow.activity.NewsCardShortcutActivity;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.adapter.NewsFlowAdapter;
import com.mi.android.newsflow.env.NewsEnv;
import com.mi.android.newsflow.env.NewsEnvFactory;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.newsflow.thread.TaskExecutor;
import com.mi.android.newsflow.view.NewsCardView;
import com.mi.android.newsflow.view.SearchView;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.mi.launcher.analytics.AnalyticsTracker;
import com.miui.home.launcher.DrawerHost;

import com.sun.net.httpserver.HttpHandler;
import com.xiaomi.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.NewsFeedHandler;
import standin.StandInServer;

/** The news flow's jobs against the stand-in feed server (stubs/data/news.json). */
@RunWith(RobolectricTestRunner.class)
public class NewsFlowTest {
    /**
     * The title of the first English feed item; both the list and the card are expected to show it
     * first.
     */
    private static final String FIRST_EN = "Monsoon reaches the southern coast two days early";
    /**
     * Answers every request with status 500 and an empty JSON object, to make loads fail; it does
     * not touch the requests counter.
     */
    private static final HttpHandler FAILING = exchange -> StandInServer.sendJson(exchange, 500, "{}");
    /**
     * Counts the requests that go through setUp's wrapping handler, so requests answered by
     * FAILING are not counted.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private Application app;

    @Before
    public void setUp() throws IOException {
        NewsFeedHandler feed = new NewsFeedHandler();
        // Counts each request before NewsFeedHandler answers it.
        serve(exchange -> {
            requests.incrementAndGet();
            feed.handle(exchange);
        });
        app = RuntimeEnvironment.getApplication();
        // as LauncherApplication sets it
        NewsEnv.getInstance().context = null;
        // getContext returns the Robolectric application and isDebuggable returns false.
        NewsEnv.getInstance().envFactory = new NewsEnvFactory() {
            public Context getContext() {
                return app;
            }

            public boolean isDebuggable() {
                return false;
            }
        };
    }

    @Test
    public void listShowsTheFirstSignedPageAndScrollTopReloads() {
        NewsFlowActivity activity = openList();
        NewsFlowAdapter adapter = adapter(activity);
        // The first page is expected to hold 8 items, nf_last_news_time_stamp is expected to equal
        // the timestamp of the 8th item, and nf_last_request_time must be set.
        await(() -> adapter.items.size() == 8);
        assertEquals(FIRST_EN, adapter.getItem(0).title);
        assertEquals(adapter.getItem(7).timestamp, NewsPrefs.getLong2("nf_last_news_time_stamp"));
        assertTrue(NewsPrefs.getLong2("nf_last_request_time") > 0);

        // swiped down the list, then a little back up: the button to the top shows
        RecyclerView list = activity.findViewById(R.id.id_list);
        // Swipes from 0.8 to 0.2 until the first child shown sits past adapter position 2, then
        // swipes a little the other way until the scroll-to-top button appears.
        swipeUntil(activity, 0.8f, 0.2f, () -> list.getChildAdapterPosition(list.getChildAt(0)) > 2);
        View scrollTop = activity.findViewById(R.id.btn_scroll_top);
        swipeUntil(activity, 0.4f, 0.5f, () -> scrollTop.getVisibility() == View.VISIBLE);
        // The items are cleared before the tap so that the await can only pass once a reload has
        // refilled the list; the count of 2 then shows exactly one extra request.
        adapter.clearItems();
        DrawerHost.tap(activity, scrollTop);
        await(() -> adapter.items.size() == 8);
        assertEquals(2, requests.get());
    }

    @Test
    public void failedRefreshOfflineShowsTheNetworkErrorAndAToast() throws IOException {
        // FAILING is registered and connectivity is cleared before the list opens, so the first
        // load fails while offline; the error view is expected to show the network text and a
        // toast is expected too.
        serve(FAILING);
        offline();
        NewsFlowActivity activity = openList();
        View errorView = activity.findViewById(R.id.error_view);
        await(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.nf_news_flow_detail_network_error),
                ((TextView) errorView.findViewById(R.id.txt_message)).getText().toString());
        assertEquals(app.getString(R.string.nf_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footerLoadsOlderPagesRetriesAFailureAndEnds() throws IOException {
        NewsFlowActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.id_list);
        NewsFlowAdapter adapter = adapter(activity);
        await(() -> adapter.items.size() == 8);

        serve(FAILING);
        // Swipes until the footer leaves state 1; with FAILING in place, the load is expected to
        // end in state 3, which holds load_more_load_fail_view.
        swipeUntil(activity, 0.8f, 0.2f, () -> adapter.footer.state != 1);
        await(() -> adapter.footer.state == 3);
        // Calling setUp again registers the counting feed handler, so the retry succeeds.
        setUp();
        // Tapping the failure view sets the footer to state 2 at once, and the load itself follows
        // once the main looper has advanced 1.5 seconds.
        DrawerHost.tap(activity, list.findViewHolderForAdapterPosition(adapter.getLoadMoreViewPosition()).itemView
                .findViewById(R.id.load_more_load_fail_view));
        assertEquals(2, adapter.footer.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The second page adds 4 items, 12 in all, and is older: item 8's timestamp is lower than
        // item 7's.
        await(() -> adapter.items.size() == 12);
        assertTrue(adapter.getItem(8).timestamp < adapter.getItem(7).timestamp);

        // A further scroll to the end is expected to leave the footer in state 4 with no new
        // items, so the count stays 12.
        swipeUntil(activity, 0.8f, 0.2f, () -> adapter.footer.state != 1);
        await(() -> adapter.footer.state == 4);
        assertEquals(12, adapter.items.size());
    }

    @Test
    public void itemTapOpensTheDetailWhoseErrorTextFollowsConnectivity() {
        NewsFlowActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.id_list);
        await(() -> adapter(activity).items.size() == 8);
        // Tapping row 0 is expected to start the detail screen with the article URL in
        // key_news_url.
        DrawerHost.tap(activity, list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = shadowOf(app).getNextStartedActivity();
        String url = "http://feed.example/article/en-001";
        assertEquals(url, intent.getStringExtra("key_news_url"));

        NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
        WebView web = detail.findViewById(R.id.nf_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The device goes offline before the client callbacks fire in the order started, error,
        // finished, and the detail is expected to show the network-error text.
        offline();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        client.onPageFinished(web, url);
        View error = detail.findViewById(R.id.news_flow_detail_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.nf_news_flow_detail_network_error),
                ((TextView) error.findViewById(R.id.txt_message)).getText().toString());
        // about:blank is loaded first so that the last-loaded URL after retry shows that the retry
        // loaded the article again.
        web.loadUrl("about:blank");
        DrawerHost.tap(detail, detail.findViewById(R.id.btn_retry));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void languagePickIsStoredAndReloadsTheList() {
        NewsFlowActivity activity = openList();
        NewsFlowAdapter adapter = adapter(activity);
        await(() -> adapter.items.size() == 8);
        // Opens the language popup and taps its second row; "hi" is expected to be stored and the
        // list to reload with that language's titles.
        DrawerHost.tap(activity, activity.findViewById(R.id.btn_lan));
        tapPopupRow(1);
        assertEquals("hi", NewsPrefs.getLanguage());
        await(() -> !adapter.items.isEmpty() && adapter.getItem(0).title.startsWith("मानसून"));
    }

    @Test
    @Config(qualifiers = "ta")
    public void defaultLanguageIsTheLocaleWhenOffered() {
        // Under the "ta" qualifier the locale's language is expected as the default; after
        // switching to "fr", "en" is expected.
        assertEquals("ta", NewsPrefs.getLanguage());
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("en", NewsPrefs.getLanguage());
    }

    @Test
    public void cardShowsOneItemReloadsAfterHalfAnHourAndOpensTheDetail() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsCardView card = new NewsCardView(host);
        host.setContentView(card);
        // markRequested starts the card's first load, and the card is expected to show a single
        // item with the first feed title.
        card.markRequested();
        View content = card.findViewById(R.id.news_content);
        await(() -> content.getVisibility() == View.VISIBLE);
        ViewGroup items = card.findViewById(R.id.news_view_container);
        assertEquals(1, items.getChildCount());
        assertEquals(FIRST_EN, ((TextView) items.findViewById(R.id.tv_title)).getText().toString());

        // Called again at once, it is expected not to request, so the count stays 1; with
        // nf_last_request_time set 31 minutes back (1,860,000 ms) it must request again.
        card.markRequested();
        assertEquals(1, requests.get());
        NewsPrefs.putLong("nf_last_request_time", System.currentTimeMillis() - 31 * 60 * 1000L);
        card.markRequested();
        await(() -> requests.get() == 2);

        DrawerHost.tap(host, items.getChildAt(0));
        assertEquals(NewsDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openOptionIsStoredAndRowZeroSwitchesOffWithAReload() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsCardView card = new NewsCardView(host);
        host.setContentView(card);
        // Row 1 of the option popup is expected to store switch value 1 without a request; row 0
        // stores 0 and brings exactly one request.
        DrawerHost.tap(host, card.findViewById(R.id.btn_option));
        tapPopupRow(1);
        assertEquals(1, NewsPrefs.getNewsFlowSwitch());
        assertEquals(0, requests.get());

        DrawerHost.tap(host, card.findViewById(R.id.btn_option));
        tapPopupRow(0);
        assertEquals(0, NewsPrefs.getNewsFlowSwitch());
        await(() -> requests.get() == 1);
    }

    @Test
    public void addWidgetPinsAShortcutThatOpensTheListWithoutBack() {
        NewsFlowActivity activity = openList();
        // Opened from a host, the action bar shows its back icon; opened through the pinned
        // shortcut's intent, the icon is expected to be GONE.
        assertEquals(View.VISIBLE, ((ActionBar) activity.findViewById(R.id.action_bar)).backIcon.getVisibility());
        DrawerHost.tap(activity, activity.findViewById(R.id.btn_add_widget));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog is expected to pin a shortcut with id nf_shortcut, and the success
        // toast appears once the looper drains.
        DrawerHost.tap(dialog, dialog.findViewById(R.id.btn_ok));

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("nf_shortcut", pinned.get(0).getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.nf_news_widget_add_success), ShadowToast.getTextOfLatestToast());

        NewsFlowActivity fromShortcut = start(NewsFlowActivity.class, pinned.get(0).getIntent());
        assertEquals(View.GONE, ((ActionBar) fromShortcut.findViewById(R.id.action_bar)).backIcon.getVisibility());

        // For ACTION_CREATE_SHORTCUT the picker must finish with RESULT_OK and an
        // EXTRA_SHORTCUT_INTENT for NewsFlowActivity whose key_news_from is 1, where openList
        // expects 0.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        NewsCardShortcutActivity picker = start(NewsCardShortcutActivity.class, create);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent shortcut = shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(NewsFlowActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(1, shortcut.getIntExtra("key_news_from", 0));
    }

    @Test
    public void searchBarStartsASearchAndReportsIt() {
        // The tracker is initialized so the click is recorded; the last Analytics.events entry
        // must name SearchView and end with type=3, source=3.
        AnalyticsTracker.init(app, "IN", false, false, "uuid");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new SearchView(host).performClick();
        assertNotEquals(null, shadowOf(app).getNextStartedActivity());
        String event = Analytics.events.get(Analytics.events.size() - 1);
        assertTrue(event, event.contains(" SearchView: ") && event.endsWith("type=3, source=3}"));
    }

    @Test
    public void taskExecutorRunsOffTheMainThread() throws InterruptedException {
        AtomicReference<Thread> ran = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.execute(() -> {
            ran.set(Thread.currentThread());
            done.countDown();
        });
        // Waits up to 5 seconds for the task to run, then checks that it ran on a thread other
        // than the main looper's.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), ran.get());
    }

    private static void serve(HttpHandler handler) throws IOException {
        // start() is called on every use, and the handler is then registered for the feed's HOST
        // and PATH.
        StandInServer.start().register(NewsFeedHandler.HOST, NewsFeedHandler.PATH, handler);
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round, which gives
     * background loads about 5 seconds to post results; it fails if the condition is still false
     * after that.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Finger swipes through the activity's window, up to ten, until the condition holds. */
    private static void swipeUntil(Activity activity, float from, float to, BooleanSupplier done) {
        // Checks the condition before each swipe, so an already true condition sends no swipe at
        // all.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            DrawerHost.swipe(activity, from, to);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The theme is set before setup() so that it is in place when onCreate builds the layout.
        controller.get().setTheme(R.style.Theme_AppCompat_NoActionBar);
        return controller.setup().get();
    }

    private NewsFlowActivity openList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsFlowActivity.launch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // A launch from a plain host must carry key_news_from 0; the default of -1 makes a missing
        // extra fail this check.
        assertEquals(0, intent.getIntExtra("key_news_from", -1));
        return start(NewsFlowActivity.class, intent);
    }

    private static NewsFlowAdapter adapter(Activity activity) {
        return (NewsFlowAdapter) ((RecyclerView) activity.findViewById(R.id.id_list)).getAdapter();
    }

    private void offline() {
        // A null active network info is how the shadow reports that there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A finger's tap on a row of the popup, through its window (the popup's root view takes the touches). */
    private static void tapPopupRow(int row) {
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View root = content.getRootView();
        // The proxy treats every Window.Callback call as a touch, passing its first argument as a
        // MotionEvent to root.dispatchTouchEvent, so DrawerHost.tap can reach the popup row
        // through it.
        Window.Callback popup = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> root.dispatchTouchEvent((MotionEvent) args[0]));
        DrawerHost.tap(popup, content.getChildAt(row));
    }
}
