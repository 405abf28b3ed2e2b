/*
 * Robolectric tests of open orders, cancelling and trade history, on the trade tab's sub-pages and
 * on the Me tab's order and history screens, against the local exchange model. Each test signs in,
 * credits cny, places orders straight into the model under its monitor, then opens a screen and
 * waits for its list. Failure paths run inside Host.loggedOut, where the exchange refuses the
 * session and the app shows its login prompt. After a cancel the tests expect the order's status
 * to be 3.
 */
package com.obtanix.trade.trade;

import static com.obtanix.trade.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.DealRecordActivity;
import com.obtanix.trade.activity.WeiTuoManagementAcitvity;
import com.obtanix.trade.fragment.DealRecordFargment;
import com.obtanix.trade.fragment.RevokeFragment;
import com.obtanix.trade.fragment.TradeFragment;
import com.obtanix.trade.fragment.TransactionRecordFragment;
import com.obtanix.trade.fragment.WeiTuoFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.Model;

/** J32 open orders, J33 cancelling one, J34 trade history: the trade tab's 撤单 and 成交记录 pages. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private static Model.Order place(Model.User user, String coin, String flag, String price, String number) {
        Model model = Host.server();
        synchronized (model) {
            // The order is placed under the model's monitor, like every other change to the shared
            // model.
            return model.placeOrder(user, model.coin(coin), flag, new BigDecimal(price), new BigDecimal(number));
        }
    }

    /** Opens the trade tab's sub-tab and waits for its list to fill. */
    private static ListView list(int tab, Class<? extends android.support.v4.app.Fragment> page, int listId) {
        return list(Screens.tradeTab(Screens.main()), tab, page, listId);
    }

    private static ListView list(TradeFragment trade, int tab, Class<? extends Fragment> page, int listId) {
        // The sub-tab is selected first so its page has a view to search.
        Screens.subTab(trade, tab);
        ListView list = (ListView) Screens.page(trade, page).findViewById(listId);
        // Waits until the list has at least one row and returns it.
        return Screens.waitScrolling(() -> list.getAdapter().getCount() > 0 ? list : null);
    }

    /** Taps a row's cancel button and confirms with the dialog's button labelled yes. */
    private static void cancel(View row, int button, String yes) {
        row.findViewById(button).performClick();
        // The confirm button is chosen by its label, so this works whichever of the two buttons
        // carries it.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        (yes.equals(text(confirm, R.id.positiveButton)) ? confirm.findViewById(R.id.positiveButton)
                : confirm.findViewById(R.id.negativeButton)).performClick();
    }

    /** A load-more that fails (session ended), then the next one: the list gets page 2. */
    private static void loadMoreAfterAFailure(Model.User user, ListView list, long rows) {
        // Inside loggedOut the load-more is refused and the login prompt appears.
        Host.loggedOut(user, () -> {
            Host.loadMore(list);
            Screens.waitScrolling(() -> Screens.dialog().contains("请先登录账户"));
        });
        // The prompt is dismissed before the retry so the list is loaded again without it in the
        // way.
        ShadowDialog.getLatestDialog().dismiss();
        Host.loadMore(list);
        // rows is the full count from the model, which the list only reaches when the retry loads
        // page 2 after the failed attempt.
        Screens.waitScrolling(() -> list.getAdapter().getCount() == rows);
    }

    /** A list pulled down to refresh while the exchange has ended the session: the refresh fails. */
    private static void failedRefresh(Model.User user, PtrFrameLayout refresh) {
        Host.loggedOut(user, () -> {
            Host.refresh(refresh);
            // The refresh must already be running before the refused answer arrives.
            assertTrue(refresh.isRefreshing());
            Screens.waitScrolling(() -> Screens.dialog().contains("请先登录账户"));
        });
    }

    @Test
    public void openOrderListedAndCancelled() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "1000");
        // 0.1 btc at 5000 reserves 500 cny.
        Model.Order order = place(user, "btc", "buy", "5000", "0.1");
        // the page of the coin picked (比特币) leaves out the other coins' orders
        place(user, "ltc", "buy", "100", "1");
        ListView list = list(TradeFragment.TAB_REVOKE, RevokeFragment.class, R.id.fragment_revoke_lv);

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未成交", text(row, R.id.item_revoke_status));
        assertEquals("¥ 5000", text(row, R.id.item_revoke_price));
        assertTrue(text(row, R.id.item_revoke_number_no).endsWith(" 0.1"));

        row.findViewById(R.id.item_revoke_revoke).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("确认要撤单吗？"));
        View yes = confirm.findViewById(R.id.positiveButton);
        assertEquals("确定", text(yes, R.id.positiveButton));
        yes.performClick();

        Screens.waitScrolling(() -> "撤单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(3, order.status);
        // The cancel returns the 500: 1000 minus the ltc order's 100 leaves 900 free, and 100
        // stays reserved.
        assertEquals(0, new BigDecimal("900").compareTo(Model.get(user.balance, "cny")));
        assertEquals(0, new BigDecimal("100").compareTo(Model.get(user.reserved, "cny")));
    }

    @Test
    public void twoOpenOrdersCancelledOneAfterTheOther() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "1000");
        Model.Order first = place(user, "btc", "buy", "5000", "0.1");
        // 0.0005 at 4000 reserves only 2 cny.
        Model.Order small = place(user, "btc", "buy", "4000", "0.0005");
        ListView list = list(TradeFragment.TAB_REVOKE, RevokeFragment.class, R.id.fragment_revoke_lv);
        Screens.waitScrolling(() -> list.getAdapter().getCount() == 2);
        // Newest first: the small order, placed last, is row 0.
        View newest = list.getAdapter().getView(0, null, list), older = list.getAdapter().getView(1, null, list);
        // a small remainder in plain decimals
        assertTrue(text(newest, R.id.item_revoke_number_no), text(newest, R.id.item_revoke_number_no).endsWith(" 0.0005"));

        // both rows bound before either cancel: each takes its own order off the list
        cancel(newest, R.id.item_revoke_revoke, "确定");
        Screens.waitScrolling(() -> small.status == 3 && list.getAdapter().getCount() == 1);
        cancel(older, R.id.item_revoke_revoke, "确定");
        Screens.waitScrolling(() -> first.status == 3 && list.getAdapter().getCount() == 0);
    }

    @Test
    public void orderCancelledFromTheMeTabsOrderScreen() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "1000");
        // The first order keeps the list non-empty after the cancel, so the later failed refresh
        // has rows to clear.
        place(user, "btc", "buy", "4000", "0.1");   // stays listed
        Model.Order order = place(user, "btc", "buy", "5000", "0.1");
        Host.appStarted();
        WeiTuoManagementAcitvity screen = Robolectric.buildActivity(WeiTuoManagementAcitvity.class).setup().get();
        View page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WeiTuoFragment).findFirst().get().getView();
        ListView list = (ListView) page.findViewById(R.id.me_listview);
        PtrFrameLayout refresh = (PtrFrameLayout) page.findViewById(R.id.payment_ptc);
        // Waits until both orders are listed.
        Screens.waitScrolling(() -> list.getAdapter().getCount() > 1 ? list : null);

        // Row 0 is the newest order, the one at 5000.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancle).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // This screen's confirm label is 确认, not the 确定 of the trade tab's revoke page.
        View yes = "确认".equals(text(confirm.getWindow().getDecorView(), R.id.positiveButton))
                ? confirm.findViewById(R.id.positiveButton) : confirm.findViewById(R.id.negativeButton);
        yes.performClick();

        Screens.waitScrolling(() -> "撤单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, order.status);

        // a refresh that fails leaves the list empty, and the list view knows it
        failedRefresh(user, refresh);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getCount());
    }

    @Test
    public void aFailedLoadMoreIsAskedAgain() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "10000");
        // Eleven orders of 0.01 at 100 reserve 11 cny.
        for (int i = 0; i < 11; i++) {
            place(user, "btc", "buy", "100", "0.01");                          // open orders
        }
        for (int i = 0; i < 6; i++) {
            // Buying at the best ask fills at once, and each fill also writes its fee.
            place(user, "btc", "buy", Screens.best("btc", "sell"), "0.01");    // fills with their fees
        }
        Model model = Host.server();
        long open, fills;
        synchronized (model) {
            // The expected totals are counted from the model, so the test doesn't depend on how
            // many records each fill writes.
            open = model.orders.stream().filter(o -> o.uid == user.uid && o.open()).count();
            fills = model.fills.stream().filter(f -> f.uid == user.uid).count();
        }
        TradeFragment trade = Screens.tradeTab(Screens.main());
        // Both lists belong to the same trade fragment and are loaded before either load-more is
        // tried.
        ListView recordList = list(trade, TradeFragment.TAB_RECORD, TransactionRecordFragment.class, R.id.fragment_record_lv);
        ListView revokeList = list(trade, TradeFragment.TAB_REVOKE, RevokeFragment.class, R.id.fragment_revoke_lv);
        loadMoreAfterAFailure(user, recordList, fills);
        loadMoreAfterAFailure(user, revokeList, open);
    }

    /** A trade history on the Me tab's 成交记录 screen: a fill and its fee, each row titled as its own. */
    @Test
    public void historyFromTheMeTab() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "10000");
        place(user, "btc", "buy", Screens.best("btc", "sell"), "0.01");
        Host.appStarted();
        DealRecordActivity screen = Robolectric.buildActivity(DealRecordActivity.class).setup().get();
        View page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DealRecordFargment).findFirst().get().getView();
        ListView list = (ListView) page.findViewById(R.id.me_listview);
        PtrFrameLayout refresh = (PtrFrameLayout) page.findViewById(R.id.payment_ptc);
        // One fill gives two rows, the fill and its fee.
        Screens.waitScrolling(() -> list.getAdapter().getCount() == 2);

        View fee = list.getAdapter().getView(0, null, list);
        assertEquals("手续费", text(fee, R.id.deal_record_money_title));
        // Passing the fee row as the recycled view checks that binding the fill resets the title.
        View fill = list.getAdapter().getView(1, fee, list);   // the fee row's view taken for the fill
        assertEquals("成交额", text(fill, R.id.deal_record_money_title));

        // a refresh that fails leaves the list empty, and the list view knows it
        failedRefresh(user, refresh);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getCount());
    }

    @Test
    public void fillAndItsFeeInHistory() {
        Model.User user = Host.signIn();
        Screens.credit(user, "cny", "10000");
        String ask = Screens.best("btc", "sell");
        place(user, "btc", "buy", ask, "0.01");
        // The ltc fill must stay off the btc page, so only btc's fill and fee are counted.
        place(user, "ltc", "buy", Screens.best("ltc", "sell"), "0.01");
        ListView list = list(TradeFragment.TAB_RECORD, TransactionRecordFragment.class, R.id.fragment_record_lv);

        assertEquals(2, list.getAdapter().getCount());
        String fee = Host.texts(list.getAdapter().getView(0, null, list));
        String fill = Host.texts(list.getAdapter().getView(1, null, list));
        assertTrue(fill, fill.contains("正常挂单") && fill.contains("¥ " + ask) && fill.contains("0.01")
                && fill.contains("¥ " + new BigDecimal(ask).multiply(new BigDecimal("0.01")).setScale(2, BigDecimal.ROUND_HALF_UP)));
        assertTrue(fee, fee.contains("手续费") && fee.contains("0.00002"));
    }
}
