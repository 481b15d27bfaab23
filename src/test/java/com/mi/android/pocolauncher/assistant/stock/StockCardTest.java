/*
 * Tests the stock card against StockHandler. serve() routes the quote, recommend and search paths
 * to one StockHandler and counts the answers per path in REQUESTS. It then clears
 * StockRepository's singleton, so the next repository is made against this server. The first test
 * checks the first load, the reload when the card is shown again, and where a ticker tap leads.
 * The second test checks that, after a failed first load, a connectivity broadcast loads the list
 * again.
 */
package com.mi.android.pocolauncher.assistant.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.hybrid.StockWebActivity;
import com.mi.android.pocolauncher.assistant.stock.view.StockCardView;
import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;
import com.miui.home.launcher.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;
import standin.StockHandler;

@RunWith(RobolectricTestRunner.class)
public class StockCardTest {
    /**
     * Static so the handler lambdas and the tests share it. serve() replaces each path's counter,
     * so counts start at zero in every test.
     */
    static final Map<String, AtomicInteger> REQUESTS = new ConcurrentHashMap<>();
    private Application app;

    /**
     * The stock API's stand-in, counting the answered requests per path; a fresh repository (its client
     * reads the server setting when it is made).
     */
    static Application serve() throws Exception {
        StockHandler api = new StockHandler();
        StandInServer server = StandInServer.start();
        for (String path : new String[] {StockHandler.QUOTE, StockHandler.RECOMMEND, StockHandler.SEARCH}) {
            REQUESTS.put(path, new AtomicInteger());
            // The count goes up after the handler has answered, so it counts responses sent.
            server.register(StockHandler.HOST, path, exchange -> {
                api.handle(exchange);
                REQUESTS.get(path).incrementAndGet();
            });
        }
        // The field is reached by reflection and set to null, so the next access builds a new
        // repository.
        Field instance = StockRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AssistDevice.miui("IN");
    }

    @Before
    public void setUp() throws Exception {
        app = serve();
    }

    /**
     * Text of the TextView with the given id inside one row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstTheRecommendedStocksThenTheStoredOnesQuotedAndATickerOpensTheAppOrThePage() throws Exception {
        StockCardView card = CardHost.bind("key_stock");
        // The list view may not exist until data arrives, so the wait needs both the view and its
        // two rows.
        CardHost.idleUntil(() -> card.findViewById(R.id.list_view) != null
                && ((LinearLayoutForListView) card.findViewById(R.id.list_view)).getChildCount() == 2);
        LinearLayoutForListView rows = card.findViewById(R.id.list_view);
        View apple = rows.getChildAt(0);
        assertEquals("Apple Inc", text(apple, R.id.name));
        assertEquals("AAPL", text(apple, R.id.symbol));
        assertEquals("172.69", text(apple, R.id.price));
        assertEquals("USD", text(apple, R.id.price_ext));
        assertEquals("1.23", text(apple, R.id.change));
        assertEquals("0.72%", text(apple, R.id.change_rate));
        assertEquals("-1.15%", text(rows.getChildAt(1), R.id.change_rate));
        // One recommend request and one quote request: the recommended stocks were fetched and
        // then quoted.
        assertEquals(1, REQUESTS.get(StockHandler.RECOMMEND).get());
        assertEquals(1, REQUESTS.get(StockHandler.QUOTE).get());

        // shown again: the stored list's quotes
        CardHost.adapter.enterAll();
        // Only the quote count rises to 2 while recommend stays at 1, so the stored list is quoted
        // again and not fetched anew.
        CardHost.idleUntil(() -> REQUESTS.get(StockHandler.QUOTE).get() == 2);
        assertEquals(1, REQUESTS.get(StockHandler.RECOMMEND).get());

        // Without the stock app installed, the tap opens StockWebActivity with the ticker page
        // url. Once the app is installed, the same tap starts its deep link with the same ticker
        // id.
        DrawerHost.tap(CardHost.activity, apple);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(StockWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.webull.com/mi/ticker/913256135?theme=2&color=2&hl=en", page.getStringExtra("url"));

        CardHost.install("org.dayup.stocks", "org.dayup.stocks.MainActivity");
        DrawerHost.tap(CardHost.activity, apple);
        assertEquals("webull://third/tickerdetail?tickerId=913256135&source=partner",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void afterAFailedFirstLoadTheConnectivityBroadcastLoadsAgain() throws Exception {
        StockHandler api = new StockHandler();
        // The recommend path answers 503 with "{}", so the first load fails.
        StandInServer.start().register(StockHandler.HOST, StockHandler.RECOMMEND,
                exchange -> StandInServer.sendJson(exchange, 503, "{}"));
        StockCardView card = CardHost.bind("key_stock");
        // shown empty: the header now opens the add prompt
        CardHost.idleUntil(() -> card.findViewById(R.id.card_header).hasOnClickListeners());

        // The working handler is registered before the connectivity intent is dispatched through
        // the card adapter, so the second load succeeds and shows two rows.
        StandInServer.start().register(StockHandler.HOST, StockHandler.RECOMMEND, api);
        CardHost.adapter.dispatchIntent(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CardHost.idleUntil(() -> card.findViewById(R.id.list_view) != null
                && ((LinearLayoutForListView) card.findViewById(R.id.list_view)).getChildCount() == 2);
    }
}
