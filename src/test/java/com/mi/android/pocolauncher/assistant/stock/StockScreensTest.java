/*
 * Drives the stock feature end to end under Robolectric: a card bound through CardHost,
 * SearchActivity adding a result, and HomeActivity reordering, deleting and switching the color
 * and title schemas, with each step checked against the card's rows and the repository's local
 * store. Answers come from StockCardTest.serve(), and its REQUESTS counters let the first test
 * count the quote requests that one add causes. The second test holds a search answer on a server
 * thread with three latches, so the query can be cleared while that answer is still pending. Views
 * update asynchronously, so most checks poll with CardHost.idleUntil instead of asserting at once.
 */
package com.mi.android.pocolauncher.assistant.stock;

import static com.mi.android.pocolauncher.assistant.stock.StockCardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.home.HomeActivity;
import com.mi.android.pocolauncher.assistant.stock.search.SearchActivity;
import com.mi.android.pocolauncher.assistant.stock.view.StockCardView;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;
import com.miui.home.launcher.DrawerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import standin.StandInServer;
import standin.StockHandler;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    /**
     * Reads what the repository has persisted rather than what a view shows, so the saved order
     * after an add, a drag or a delete can be compared as a plain list of ticker symbols.
     */
    private static List<String> stored(Application app) {
        List<String> symbols = new ArrayList<>();
        for (StockInfo stock : StockRepository.getInstance(app).localStore.loadStocks()) {
            symbols.add(stock.getTickerSymbol());
        }
        return symbols;
    }

    private static int rows(StockCardView card) {
        LinearLayoutForListView list = card.findViewById(R.id.list_view);
        // The card has no list view until its stocks are laid out; counting 0 then lets idleUntil
        // poll from the first frame without a null check.
        return list == null ? 0 : list.getChildCount();
    }

    /**
     * Needs a dialog opened just before: it takes the most recent one and taps the row at this
     * index of its list, so index 1 is the second choice.
     */
    private static void pick(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        DrawerHost.tap(dialog, list.getChildAt(item));
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event shares one timestamp as both down time and event time, with meta state 0,
        // and goes straight to the view's touch dispatch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aSearchedStockIsAddedToTheCardAndHomeReordersDeletesAndSetsTheSchemas() throws Exception {
        Application app = StockCardTest.serve();
        StockCardView card = CardHost.bind("key_stock");
        // The card starts with the two stocks already stored, so two rows mean its first load has
        // finished.
        CardHost.idleUntil(() -> rows(card) == 2);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((CustomActionBar) search.findViewById(R.id.action_bar)).getEditText().setText("tcs");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        CardHost.idleUntil(() -> results.getChildCount() == 1);
        assertEquals("Tata Consultancy Services Ltd", text(results.getChildAt(0), R.id.name));
        // Taken before the add so the later check counts only the quote request that the add
        // itself causes.
        int quotes = StockCardTest.REQUESTS.get(StockHandler.QUOTE).get();
        // the card's quote fetches and the list's saves run on the main thread from here, in the order of the
        // touches (a late answer saved the list in its old order; under load a save came after the next step)
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        DrawerHost.tap(search, results.getChildAt(0).findViewById(R.id.add));
        CardHost.idleUntil(() -> rows(card) == 3);
        // Runs whatever the main looper still holds after the third row appears, so no quote
        // request or save lands after the two checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(quotes + 1, StockCardTest.REQUESTS.get(StockHandler.QUOTE).get());
        assertEquals(List.of("AAPL", "AMZN", "TCS"), stored(app));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.stock_list);
        CardHost.idleUntil(() -> list.getChildCount() == 3);
        // the first row dragged by its handle below the second
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.drag_handle);
        // The finger goes down at the centre of the handle horizontally and of the whole row
        // vertically.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Assuming rows of equal height h, the finger starts at 0.5h below the first row's top and
        // moves to 0.5h + 1.2h = 1.7h, inside the second row (h to 2h) and past its middle at
        // 1.5h, so the first row lands below the second.
        touch(list, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.2f);
        touch(list, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.2f);
        // The drag is saved asynchronously, so this waits for the stored order to swap its first
        // two symbols.
        CardHost.idleUntil(() -> stored(app).equals(List.of("AMZN", "AAPL", "TCS")));
        // the list reloaded with the saved order is laid out before the next tap
        CardHost.idleUntil(() -> !list.isLayoutRequested());
        // After the swap the added stock is still at index 2, so this deletes it and the card
        // drops back to two rows.
        DrawerHost.tap(home, list.getChildAt(2).findViewById(R.id.delete));
        CardHost.idleUntil(() -> rows(card) == 2);
        assertEquals(List.of("AMZN", "AAPL"), stored(app));

        DrawerHost.tap(home, home.findViewById(R.id.color_schema));
        // The second entry of the color schema dialog is saved as 1 and shown as the schema's
        // description under its row.
        pick(1);
        assertEquals(1, PrefsUtil.getInt("stock_color_schema", 0));
        assertEquals(home.getString(R.string.ms_red_grow_blue_dowm), text(home.findViewById(R.id.color_schema), R.id.color_schema_des));
        ImageView icon = card.findViewById(R.id.header_icon);
        // The card applies the schema on its own update, so the header icon is polled until it is
        // drawn from the red drawable.
        CardHost.idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ms_stock_card_icon_red);

        DrawerHost.tap(home, home.findViewById(R.id.title_schema));
        pick(1);
        // After the second title schema is chosen, the name view holds the ticker symbol and the
        // code view the full name, the reverse of what the search result showed.
        CardHost.idleUntil(() -> "AMZN".equals(text(list.getChildAt(0), R.id.name)));
        assertEquals("Amazon.com Inc", text(list.getChildAt(0), R.id.code));
    }

    @Test
    public void aSearchClearedWhileItsAnswerIsOnTheWayStaysEmpty() throws Exception {
        StockCardTest.serve();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch cleared = new CountDownLatch(1);
        // asked marks that the request reached the server, cleared releases the held answer,
        // answered marks that the handler has returned.
        CountDownLatch answered = new CountDownLatch(1);
        StockHandler api = new StockHandler();
        StandInServer.start().register(StockHandler.HOST, StockHandler.SEARCH, exchange -> {
            try {
                asked.countDown();
                // Holds the answer until the test has cleared the query; the ten-second bound
                // keeps the server thread from waiting forever.
                cleared.await(10, TimeUnit.SECONDS);
                api.handle(exchange);
            } catch (InterruptedException | IOException e) {
                // the client went away
            } finally {
                // Counted down in finally so the test's wait ends even when the answer could not
                // be written.
                answered.countDown();
            }
        });
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = ((CustomActionBar) search.findViewById(R.id.action_bar)).getEditText();
        RecyclerView results = search.findViewById(R.id.recycler_view);

        input.setText("tcs");
        // Advances the main looper by 500 ms so the work posted for the typed text runs and the
        // request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        input.setText("");
        // Clearing happens and its main-thread work runs before the held answer is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        cleared.countDown();
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // Gives the late answer up to 40 polls of 25 ms, about one second, to reach the adapter;
        // the loop stops early if rows appear, and the check below then fails.
        for (int i = 0; i < 40 && results.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
