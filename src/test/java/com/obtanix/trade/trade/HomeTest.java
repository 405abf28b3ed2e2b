/*
 * Robolectric tests of the home tab's coin list and banner, run against the local exchange model
 * from Host.server(). Tests reach the list through home(), find a coin's position with row(), and
 * build fresh row views with rowView() to read what the adapter currently shows. Quote changes go
 * through Screens.setLast and are put back in finally, and edits to the shared model happen under
 * its monitor, which also holds off the exchange's answers while a test holds it. Periodic polls
 * are driven by idling the main looper for AllCoinConfig.refreshInterval seconds.
 */
package com.obtanix.trade.trade;

import static com.obtanix.trade.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.WebViewActivity;
import com.obtanix.trade.adapter.HomeCoinAdapter;
import com.obtanix.trade.fragment.BuyFragment;
import com.obtanix.trade.fragment.TradeFragment;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Info;
import server.Model;

/** J8 the home market list (beyond AppStartTest's first fill) and J9 the home banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The home tab's fragment view is the ListView itself, so its root is cast directly.
     */
    private static ListView home(MainActivity main) {
        return (ListView) main.getFragment(MainActivity.TAB_HOME).getView();
    }

    /** The home list's position of a coin's row once the quotes are in. */
    private static int row(ListView home, String code) {
        // The lambda returns null while the coin is not yet listed and the position once it is.
        return Host.waitFor(() -> {
            // The adapter is only a HeaderViewListAdapter once the list has headers, so before
            // that there is nothing to search.
            if (!(home.getAdapter() instanceof HeaderViewListAdapter)) {
                return null;
            }
            HomeCoinAdapter coins = (HomeCoinAdapter) ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter();
            for (int i = 0; i < coins.getCount(); i++) {
                if (((Map.Entry<?, ?>) coins.getItem(i)).getKey().equals(code)) {
                    // ListView positions count headers first: with one banner header, the coin at
                    // adapter index 2 is at list position 3.
                    return home.getHeaderViewsCount() + i;
                }
            }
            return null;
        });
    }

    private static View rowView(ListView home, int position) {
        // No recycled view is passed, so the row is bound from the adapter's current data rather
        // than taken from the screen.
        return home.getAdapter().getView(position, null, home);
    }

    private static int colour(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void rowTapSwitchesToTradeTabWithThatCoin() {
        MainActivity main = Screens.main();
        ListView home = home(main);
        int ltc = row(home, "ltc");
        // Passes the row's view, position and id as a real tap would, so the item listener sees
        // the ltc row.
        home.performItemClick(rowView(home, ltc), ltc, home.getAdapter().getItemId(ltc));

        assertEquals(MainActivity.TAB_TRADE, MainActivity.currentTab);
        assertEquals("莱特币交易", text(main, R.id.baseactivity_center_tv));
        View buy = Screens.page((TradeFragment) main.getFragment(MainActivity.TAB_TRADE), BuyFragment.class);
        // The buy page's fifth sell price matching ltc's best ask shows the trade tab has loaded
        // that coin's depth.
        Host.waitFor(() -> text(buy, R.id.item_buy_sell5).equals(Screens.best("ltc", "sell")));
        assertEquals("数量(Ł)：", text(buy, R.id.fragment_buy_number_title));
    }

    @Test
    public void lastPriceColouredAgainstThePreviousPoll() {
        MainActivity main = Screens.main();
        ListView home = home(main);
        int ltc = row(home, "ltc");
        // start holds ltc's last price as setLast returns it; the finally block writes it back so
        // later tests see the model unchanged.
        BigDecimal start = Screens.setLast("ltc", null);
        try {
            // up one yuan against the first poll, then down against the second
            for (String step : new String[]{"1", "-1"}) {
                // The formatted text is parsed back, so the model's value and the expected display
                // text match exactly: with start 300, the steps set 301 and then 299, below the
                // previous poll's 301.
                String last = Model.text(start.add(new BigDecimal(step)));
                Screens.setLast("ltc", new BigDecimal(last));
                // Advancing the paused main looper by one refresh interval runs the tab's next
                // poll.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AllCoinConfig.refreshInterval));
                View row = Host.waitFor(() -> {
                    View view = rowView(home, ltc);
                    // The view is returned only once its price shows the new last; the home row's
                    // format has two spaces after the yuan sign.
                    return text(view, R.id.item_home_frame_tv).equals("¥  " + last) ? view : null;
                });
                // A rise against the previous poll is shown red and a fall green.
                int expected = main.getResources().getColor(step.equals("1") ? R.color.red : R.color.green);
                assertEquals(step, expected, colour(row, R.id.item_home_frame_tv));
            }
        } finally {
            Screens.setLast("ltc", start);
        }
    }

    @Test
    public void cachedQuotesShownFirstAndLatestSavedOnDestroy() {
        // The seeded btc quote (max 4321, sum 4.5, deal 30600) is what the first row must show
        // while the exchange is silent.
        CacheUtil.saveCache("homedata", "{\"btc\":{\"last\":\"1\",\"max\":\"4321\",\"min\":\"1\",\"sum\":4.5,\"trends\":0,\"deal\":\"30600\"}}",
                RuntimeEnvironment.getApplication());
        Model model = Host.server();
        ActivityController<MainActivity> controller;
        ListView home;
        // the exchange answers nothing while the test holds the model, so the rows can only come from the cache
        synchronized (model) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            home = home(controller.get());
            // The first row after the headers is btc, the cache's only coin.
            View row = rowView(home, home.getHeaderViewsCount());
            assertEquals("4321", text(row, R.id.item_home_max));
            // 4.5 coins traded for 30,600 yuan, each beside its own label
            String shown = Host.texts(row).replace(" ", "");
            assertTrue(shown, shown.contains("成交额：3.06万成交量：4.5"));
        }

        // Read after the monitor is released, when the exchange answers again and the row moves to
        // the live price.
        String last = Model.text(model.markets.get("btc").last);
        Host.waitFor(() -> text(rowView(home, row(home, "btc")), R.id.item_home_frame_tv).equals("¥  " + last));
        // Going through pause and stop to destroy is what writes the latest quotes to the homedata
        // cache, which must now hold the live last price.
        controller.pause().stop().destroy();
        assertTrue(CacheUtil.readCache("homedata", RuntimeEnvironment.getApplication()).contains("\"last\":\"" + last + "\""));
    }

    /** The coin codes of the home list's rows, in order. */
    private static String keys(HomeCoinAdapter coins) {
        // Joined by List.toString, for example "[btc, ltc]", so the order of rows is compared in
        // one string.
        List<Object> keys = new ArrayList<>();
        for (int i = 0; i < coins.getCount(); i++) {
            keys.add(((Map.Entry<?, ?>) coins.getItem(i)).getKey());
        }
        return keys.toString();
    }

    @Test
    public void coinMissingFromTheQuotesGetsNoRow() {
        // The cache quotes btc and ltc only.
        CacheUtil.saveCache("homedata", "{\"btc\":{\"last\":\"1\",\"max\":\"1\",\"min\":\"1\",\"sum\":0,\"trends\":0,\"deal\":\"0\"},"
                + "\"ltc\":{\"last\":\"1\",\"max\":\"1\",\"min\":\"1\",\"sum\":0,\"trends\":0,\"deal\":\"0\"}}", RuntimeEnvironment.getApplication());
        Model model = Host.server();
        Map<String, Model.Market> markets;
        HomeCoinAdapter coins;
        Object config;
        // neither the cache nor the exchange quotes doge, which sorts between btc and ltc
        synchronized (model) {
            // A copy is kept so finally can restore doge; LinkedHashMap keeps the model's order.
            markets = new LinkedHashMap<>(model.markets);
            model.markets.remove("doge");
            ListView home = home(Screens.main());
            coins = (HomeCoinAdapter) ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter();
            // With the monitor held, the rows can only come from the cache.
            assertEquals("[btc, ltc]", keys(coins));
            // The coin config object is kept so a later refetch shows up as a different instance,
            // compared by identity.
            config = AllCoinConfig.getAllCoins();
        }
        try {
            // Once released, the exchange's quotes add ybc, which the home tab appends as a row.
            Host.waitFor(() -> keys(coins).contains("ybc"));
            assertEquals("[btc, ltc, ybc]", keys(coins));
            // the quotes' coin count differs from the coin list's, so the home tab fetches the coin list again
            Host.waitFor(() -> AllCoinConfig.getAllCoins() != config);
        } finally {
            // clear and putAll refill the same map the server reads, under its monitor, instead of
            // replacing it.
            synchronized (model) {
                model.markets.clear();
                model.markets.putAll(markets);
            }
        }
    }

    @Test
    public void shownAgainAfterHiddenRefreshesTheQuotes() {
        MainActivity main = Screens.main();
        ListView home = home(main);
        int ltc = row(home, "ltc");
        BigDecimal start = Screens.setLast("ltc", null);
        String last = Model.text(start.add(BigDecimal.ONE));
        // ltc is raised by one before the tab is hidden, so the new price can only appear through
        // the refresh that showing the tab again starts.
        Screens.setLast("ltc", new BigDecimal(last));
        try {
            Fragment tab = main.getFragment(MainActivity.TAB_HOME);
            // commitNow runs each transaction at once, so hide and show both happen before the
            // wait, and no looper time is advanced for a poll.
            main.getSupportFragmentManager().beginTransaction().hide(tab).commitNow();
            main.getSupportFragmentManager().beginTransaction().show(tab).commitNow();
            Host.waitFor(() -> text(rowView(home, ltc), R.id.item_home_frame_tv).equals("¥  " + last));
        } finally {
            Screens.setLast("ltc", start);
        }
    }

    @Test
    public void bannerFromServerOpensItsLinkAndCloses() {
        MainActivity main = Screens.main();
        ListView home = home(main);
        // The banner URL saved in UserPrefs ending with the server's first image shows the banner
        // list has arrived.
        Host.waitFor(() -> UserPrefs.getInstance().getBannerUrl(main).endsWith("/images/app/banner/1.png"));

        View pager = home.findViewById(R.id.lunbotu_vp);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and point (5, 5) make a tap rather than a swipe on the
        // pager.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.exchange.example/html/notice/1.html", web.getStringExtra("url"));
        assertEquals("详情", web.getStringExtra("title"));

        // Closing the banner hides its header and shows the home_line divider in its place.
        home.findViewById(R.id.header_home_lunbo_delete).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.header_home_lunbo).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_line).getVisibility());
        // a closed banner stays away next time
        ListView next = home(Screens.main());
        Host.waitFor(() -> next.getHeaderViewsCount() == 0);
    }

    @Test
    public void bannerOfTwoGoesBackFromTheFirstToTheLast() {
        Model model = Host.server();
        // The banner list is kept so finally can restore it.
        Object before = model.config.get("banner");
        Map<?, ?> second;
        synchronized (model) {
            Info.of(model).addBanner("理财活动", "存币生息");
            // Index 1 is the banner addBanner just appended.
            second = (Map<?, ?>) ((List<?>) model.config.get("banner")).get(1);
        }
        try {
            MainActivity main = Screens.main();
            // The saved URL matching the second banner's image shows the two-banner list has been
            // loaded.
            Host.waitFor(() -> UserPrefs.getInstance().getBannerUrl(main).equals(second.get("image")));
            // a swipe back from the first image shows the last one, and a tap opens its link
            ViewPager pager = (ViewPager) home(main).findViewById(R.id.lunbotu_vp);
            // Moving one item back from the current one, without animation, wraps from the first
            // image to the last one.
            pager.setCurrentItem(pager.getCurrentItem() - 1, false);
            long now = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(second.get("web_url"), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        } finally {
            synchronized (model) {
                model.config.put("banner", before);
            }
        }
    }

    @Test
    public void noBannerImagesRemovesTheHeader() {
        Model model = Host.server();
        Object banner;
        synchronized (model) {
            // Map.put returns the previous banner list, kept for restoring; an empty list means no
            // images.
            banner = model.config.put("banner", new ArrayList<>());
        }
        try {
            ListView home = home(Screens.main());
            // With no images the banner header is taken out of the list.
            Host.waitFor(() -> home.getHeaderViewsCount() == 0);
        } finally {
            synchronized (model) {
                model.config.put("banner", banner);
            }
        }
    }
}
