/*
 * Robolectric tests that sign a user in, credit them on the exchange, open the trade tab and check
 * the buy and sell pages against the Model. They cover the book, the last price, balances, the
 * expired-session state, and how orders reserve funds. Each order test types into the page's
 * EditTexts and clicks the order button. It then waits with Host.waitFor until the server's answer
 * shows as a dialog or as reloaded text. Finally it reads the resulting order and balances back
 * under the model's lock.
 */
package com.obtanix.trade.trade;

import static com.obtanix.trade.trade.Screens.dialog;
import static com.obtanix.trade.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.fragment.BuyFragment;
import com.obtanix.trade.fragment.SellFragment;
import com.obtanix.trade.fragment.TradeFragment;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.Model;

/** J12 the trade screen's book, last price and balances; J30 buy and J31 sell orders. */
@RunWith(RobolectricTestRunner.class)
public class TradeScreenTest {

    /**
     * setText runs the page's text watchers at once; buyRefusals relies on this to see the amount
     * clamped with no wait.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Scans the order list from its end, so it returns the user's newest order. It returns null
     * when the user has none, which the refusal tests use to prove that no order was placed.
     */
    private static Model.Order lastOrder(Model.User user) {
        Model model = Host.server();
        synchronized (model) {
            for (int i = model.orders.size() - 1; i >= 0; i--) {
                if (model.orders.get(i).uid == user.uid) {
                    return model.orders.get(i);
                }
            }
            return null;
        }
    }

    @Test
    public void tradeScreenShowsBookLastPriceAndOwnBalances() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "1234.5");
        Screens.credit(user, "btc", "0.75");
        TradeFragment trade = Screens.tradeTab(Screens.main());
        View buy = Screens.page(trade, BuyFragment.class);

        // The first page load is awaited through the available balance; the book and price fields
        // below are read only after it has arrived.
        Host.waitFor(() -> text(buy, R.id.fragment_buy_keyongrmb).equals("¥ 1234.5"));
        assertEquals("¥ 0", text(buy, R.id.fragment_buy_dongjiermb));
        // asks bottom-up above the bids, best ask next to the best bid
        assertEquals(Screens.best("btc", "sell"), text(buy, R.id.item_buy_sell5));
        assertEquals(Screens.best("btc", "buy"), text(buy, R.id.item_buy_buy1));
        assertEquals("¥ " + Model.text(Host.server().markets.get("btc").last), text(buy, R.id.item_buy_frame_tv));
        // price prefilled with the best ask, amount with what the balance buys at it
        assertEquals(Screens.best("btc", "sell"), text(buy, R.id.fragment_buy_price));
        // Worked example: with an ask of 4000, 1234.5 / 4000 = 0.308625, which is cut to 3
        // decimals as 0.308. Trailing zeros are stripped so the result matches the page's text.
        assertEquals(new BigDecimal("1234.5").divide(new BigDecimal(Screens.best("btc", "sell")), 3, BigDecimal.ROUND_DOWN)
                .stripTrailingZeros().toPlainString(), text(buy, R.id.fragment_buy_number));
        // trade password asked once per session (mode 2, not yet entered)
        assertEquals(View.VISIBLE, buy.findViewById(R.id.fragment_buy_pwdtrade).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.fragment_buy_ga).getVisibility());

        Screens.subTab(trade, TradeFragment.TAB_SELL);
        View sell = Screens.page(trade, SellFragment.class);
        // the sub-tab starts the polling again: its first book fills the best bid's amount, then its balance load the coins
        Host.waitFor(() -> text(sell, R.id.fragment_buy_keyongrmb).endsWith(" 0.75") && text(sell, R.id.fragment_buy_number).equals("0.75"));
        // The sell page prefills the best bid, the mirror of the buy page prefilling the best ask.
        assertEquals(Screens.best("btc", "buy"), text(sell, R.id.fragment_buy_price));
        assertEquals("可用比特币：", text(sell, R.id.fragment_buy_keyongrmb_title));
    }

    @Test
    public void expiredSessionTurnsBothPagesToLoggedOut() {
        Model.User user = Host.signIn();
        Model model = Host.server();
        synchronized (model) {
            // The app keeps its stored login while the server forgets every session of this user.
            // The pages' first authenticated loads are then refused, and the assertions below
            // check that the app turns this into the logged-out state.
            model.sessions.values().removeIf(session -> session.uid == user.uid);
        }
        MainActivity main = Screens.main();
        TradeFragment trade = Screens.tradeTab(main);
        View buy = Screens.page(trade, BuyFragment.class);

        Host.waitFor(() -> buy.findViewById(R.id.fragment_buy_nologin).getVisibility() == View.VISIBLE);
        // The app's own login flag is cleared too, not only the page's view.
        assertFalse(UserPrefs.getInstance().isLoggedIn(main));
        assertFalse(buy.findViewById(R.id.fragment_buy_buy).isEnabled());
        assertEquals(View.VISIBLE, Screens.page(trade, SellFragment.class).findViewById(R.id.fragment_buy_nologin).getVisibility());
    }

    @Test
    public void buyOrderReservesCnyAndShowsFrozen() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "10000");
        TradeFragment trade = Screens.tradeTab(Screens.main());
        View buy = Screens.page(trade, BuyFragment.class);
        Host.waitFor(() -> text(buy, R.id.fragment_buy_keyongrmb).equals("¥ 10000"));

        // Priced at the best bid rather than the ask, so the order does not cross the book and
        // stays open, which keeps its whole cost reserved.
        String price = Screens.best("btc", "buy");
        type(buy, R.id.fragment_buy_price, price);
        type(buy, R.id.fragment_buy_number, "0.1");
        type(buy, R.id.fragment_buy_pwdtrade_et, "trade123");
        buy.findViewById(R.id.fragment_buy_buy).performClick();

        Host.waitFor(() -> dialog().contains("委托成功"));
        // For example, at a bid of 3000 the cost of 0.1 is 300, so 300 is reserved and 9700 is
        // left available.
        BigDecimal cost = new BigDecimal(price).multiply(new BigDecimal("0.1"));
        Model.Order order = lastOrder(user);
        assertTrue(order.open());
        assertEquals("buy", order.flag);
        // compareTo is used because BigDecimal.equals also compares scale, and 300.0 is not equal
        // to 300.
        assertEquals(0, cost.compareTo(Model.get(user.reserved, "cny")));
        assertEquals(0, new BigDecimal("10000").subtract(cost).compareTo(Model.get(user.balance, "cny")));
        // the page reloads the balances after the order
        Host.waitFor(() -> text(buy, R.id.fragment_buy_dongjiermb).equals("¥ " + Model.text(cost)));
        // After a successful order the trade password field is emptied, so it must be typed again
        // for the next one.
        assertEquals("", text(buy, R.id.fragment_buy_pwdtrade_et));
    }

    @Test
    public void buyRefusals() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "1000");
        TradeFragment trade = Screens.tradeTab(Screens.main());
        View buy = Screens.page(trade, BuyFragment.class);
        Host.waitFor(() -> text(buy, R.id.fragment_buy_keyongrmb).equals("¥ 1000"));

        // the amount is held to what the available CNY buys
        type(buy, R.id.fragment_buy_price, "4000");
        type(buy, R.id.fragment_buy_number, "1");
        // 1000 CNY at 4000 buys at most 1000 / 4000 = 0.25, so the typed 1 is cut down at once.
        assertEquals("0.25", text(buy, R.id.fragment_buy_number));

        // no trade password typed: refused on the screen
        type(buy, R.id.fragment_buy_number, "0.1");
        buy.findViewById(R.id.fragment_buy_buy).performClick();
        // This refusal is made on the screen before any request is sent, so the toast is already
        // there and no wait is needed.
        assertEquals("请输入交易密码", ShadowToast.getTextOfLatestToast());

        // a wrong trade password: the server's message
        type(buy, R.id.fragment_buy_pwdtrade_et, "wrong99");
        buy.findViewById(R.id.fragment_buy_buy).performClick();
        Host.waitFor(() -> dialog().contains("交易密码错误"));
        assertEquals(null, lastOrder(user));

        // the CNY went elsewhere since the page loaded: the server refuses
        Screens.credit(user, "cny", "-900");
        // The password is now right, so only the balance can fail. 1000 − 900 leaves 100, while
        // 0.1 at the earlier price of 4000 costs 400.
        type(buy, R.id.fragment_buy_pwdtrade_et, "trade123");
        buy.findViewById(R.id.fragment_buy_buy).performClick();
        Host.waitFor(() -> dialog().contains("人民币可用余额不足"));
        assertEquals(null, lastOrder(user));
    }

    @Test
    public void sellOrderReservesCoins() {
        Model.User user = Host.signIn();
        Screens.credit(user, "btc", "1");
        TradeFragment trade = Screens.tradeTab(Screens.main());
        Screens.subTab(trade, TradeFragment.TAB_SELL);
        View sell = Screens.page(trade, SellFragment.class);
        Host.waitFor(() -> text(sell, R.id.fragment_buy_keyongrmb).endsWith(" 1"));

        // Priced at the best ask, so the order does not meet the bids and stays open with its
        // coins reserved.
        String price = Screens.best("btc", "sell");
        type(sell, R.id.fragment_buy_price, price);
        type(sell, R.id.fragment_buy_number, "0.5");
        type(sell, R.id.fragment_buy_pwdtrade_et, "trade123");
        sell.findViewById(R.id.fragment_buy_buy).performClick();

        Host.waitFor(() -> dialog().contains("委托成功"));
        Model.Order order = lastOrder(user);
        assertEquals("sell", order.flag);
        assertEquals(0, new BigDecimal(price).compareTo(order.price));
        assertEquals(0, new BigDecimal("0.5").compareTo(Model.get(user.reserved, "btc")));
        // Of the 1 btc credited, 0.5 is reserved and 0.5 stays available.
        assertEquals(0, new BigDecimal("0.5").compareTo(Model.get(user.balance, "btc")));
        Host.waitFor(() -> text(sell, R.id.fragment_buy_dongjiermb).endsWith(" 0.5"));
    }
}
