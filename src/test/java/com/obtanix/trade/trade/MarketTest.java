/*
 * Robolectric tests of the market detail and K-line screens, each started from an icon in the
 * trade tab's header. fromTradeTab captures the intent that tap starts, and the test launches it
 * with Robolectric.buildActivity. pick chooses a coin from the title's dropdown, so the title has
 * to be tapped first. Quote changes go through Screens.setLast and are put back in finally.
 */
package com.obtanix.trade.trade;

import static com.obtanix.trade.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.KLineActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.MarketActivity;
import com.obtanix.trade.utils.AllCoinConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.Duration;

import server.Model;

/** J10 one coin's market detail (MarketActivity) and J11 its K-line (KLineActivity), both opened from the trade tab. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /** Taps a header icon of the trade tab and returns the screen it starts. */
    private static Intent fromTradeTab(int headerId) {
        MainActivity main = Screens.main();
        Screens.tradeTab(main);
        main.findViewById(headerId).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue and returns it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks a coin in the title's dropdown list. */
    private static void pick(android.app.Activity screen, String code) {
        // The latest popup window is the dropdown opened by tapping the title, so this only works
        // right after that tap.
        ListView coins = (ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_down_lv);
        // The dropdown lists coins in AllCoinConfig.getCoinCodes() order, so a code's index there
        // is its row, and it also serves as the item id.
        int index = AllCoinConfig.getCoinCodes().indexOf(code);
        coins.performItemClick(coins.getAdapter().getView(index, null, coins), index, index);
    }

    @Test
    public void marketDetailShowsTickerDepthTradesAndPriceTrend() {
        Intent intent = fromTradeTab(R.id.baseactivity_left);
        assertEquals(MarketActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("比特币", intent.getStringExtra("coinName"));
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();

        Model model = Host.server();
        String last = Model.text(model.markets.get("btc").last);
        // The market screen's price has one space after the yuan sign.
        Host.waitFor(() -> text(market, R.id.market_price).equals("¥ " + last));
        assertEquals("比特币・BTC", text(market, R.id.market_coinname));
        assertTrue(text(market, R.id.market_maxprice).startsWith("¥ "));
        RecyclerView depth = (RecyclerView) market.findViewById(R.id.market_market);
        RecyclerView trades = (RecyclerView) market.findViewById(R.id.market_record);
        Host.waitFor(() -> depth.getChildCount() > 0 && trades.getChildCount() > 0);
        String book = Host.texts(depth.getChildAt(0));
        // The first depth row must show both btc's best bid and its best ask.
        assertTrue(book, book.contains(Screens.best("btc", "buy")) && book.contains(Screens.best("btc", "sell")));

        // the coin dropdown switches to another coin, whose rise the next poll shows in red
        market.findViewById(R.id.baseactivity_center).performClick();
        pick(market, "ltc");
        // After the switch, the screen must show ltc's current price before it is raised by one.
        BigDecimal start = Screens.setLast("ltc", null);
        Host.waitFor(() -> text(market, R.id.market_price).equals("¥ " + Model.text(start)));
        assertEquals("莱特币・LTC", text(market, R.id.market_coinname));
        try {
            String higher = Model.text(start.add(BigDecimal.ONE));
            Screens.setLast("ltc", new BigDecimal(higher));
            // Advancing the main looper by one refresh interval runs the screen's next poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AllCoinConfig.refreshInterval));
            Host.waitFor(() -> text(market, R.id.market_price).equals("¥ " + higher));
        } finally {
            Screens.setLast("ltc", start);
        }
        // Checked after the price was put back in the model; the red colour is the one set by the
        // poll that showed the higher price.
        assertEquals(market.getResources().getColor(R.color.red), ((TextView) market.findViewById(R.id.market_price)).getCurrentTextColor());
    }

    @Test
    public void klineLoadsTheCoinsChartAndSwitchesCoin() {
        Intent intent = fromTradeTab(R.id.baseactivity_right);
        assertEquals(KLineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("比特币K线", intent.getStringExtra("title"));
        KLineActivity kline = Robolectric.buildActivity(KLineActivity.class, intent).setup().get();
        WebView web = (WebView) kline.findViewById(R.id.webview);
        // The chart is loaded from a URL ending in the coin's code, and picking another coin loads
        // that coin's URL.
        assertEquals("https://appapi.exchange.example/kline/app/coin/btc/", shadowOf(web).getLastLoadedUrl());

        kline.findViewById(R.id.baseactivity_center).performClick();
        pick(kline, "ltc");
        assertEquals("https://appapi.exchange.example/kline/app/coin/ltc/", shadowOf(web).getLastLoadedUrl());
        assertEquals("莱特币K线", text(kline, R.id.baseactivity_center_tv));
    }
}
