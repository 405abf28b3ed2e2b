/*
 * Robolectric tests that drive the CNY deposit screens, then check both what the screens show and
 * what Money recorded on the server returned by Host.server(). Every test signs in first.
 * bankDeposit fills in amount and phone and returns the intent the recharge screen starts, and a
 * caller may build the next screen from that intent. deposits reads the user's incoming transfers
 * back from the server, so assertions can compare screen text with the stored order. Failure paths
 * swap one route with Host.replaceRoute only for the duration of a block.
 */
package com.obtanix.trade.money;

import static com.obtanix.trade.Host.dialog;
import static com.obtanix.trade.Host.text;
import static com.obtanix.trade.money.Steps.next;
import static com.obtanix.trade.money.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.AlipayAccountListActivity;
import com.obtanix.trade.activity.AlipayAddAccountActivity;
import com.obtanix.trade.activity.AlipayRechargeNextActivity;
import com.obtanix.trade.activity.RmbRechargeActivity;
import com.obtanix.trade.activity.RmbRechargeNextActivity;
import com.obtanix.trade.activity.RmbRechargeRecordActivity;
import com.obtanix.trade.activity.RmbRechargeSuccessActivity;
import com.obtanix.trade.utils.TradeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import server.Call;
import server.Model;
import server.Money;

/** J35-J38: CNY deposits by bank transfer and Alipay, Alipay accounts, deposit records. */
@RunWith(RobolectricTestRunner.class)
public class CnyDepositTest {

    /** J35: amount + phone → a deposit order on the exchange; the next screen shows its remark code and the receiving account. */
    @Test
    public void bankTransferShowsRemarkCodeAndReceivingAccount() {
        Model.User user = Host.signIn();
        RmbRechargeActivity recharge = Robolectric.buildActivity(RmbRechargeActivity.class).setup().get();
        // The transfer screen is built from the very intent the recharge screen started, so it
        // gets the extras the app passed.
        RmbRechargeNextActivity transfer = Robolectric.buildActivity(RmbRechargeNextActivity.class, bankDeposit(recharge, "300")).setup().get();
        Money.Transfer order = deposits(user).get(0);
        // The stored amount is the typed 300 followed by the cents shown in xiaoshu_1, so the
        // expected string is read from that view instead of being fixed.
        String cents = text(recharge, R.id.xiaoshu_1);
        assertEquals("300" + cents, order.amount.toPlainString());
        assertEquals("13800138000", order.mobile);
        assertEquals("300" + cents, text(transfer, R.id.no_pay_money));
        assertEquals(order.msg, text(transfer, R.id.beizhu));
        // The receiving card number arrives later than the rest of the screen, so the test waits
        // for it instead of asserting at once.
        Host.waitFor(() -> text(transfer, R.id.card_num).equals("6222021001058866123"));
        assertEquals("中国工商银行", text(transfer, R.id.bank_name));
    }

    /** J35 input rules: below 100 is raised to 100 and told, an empty phone is asked for; nothing is sent. */
    @Test
    public void bankTransferInputRules() {
        Model.User user = Host.signIn();
        RmbRechargeActivity recharge = Robolectric.buildActivity(RmbRechargeActivity.class).setup().get();
        type(recharge, R.id.money_count, "50");
        type(recharge, R.id.phone_number, "13800138000");
        // The 50 typed is under the minimum: the click shows the dialog and writes 100 back into
        // the amount field instead of moving on.
        recharge.findViewById(R.id.next_step).performClick();
        dialog("最小提现额为100元");
        assertEquals("100", text(recharge, R.id.money_count));
        type(recharge, R.id.phone_number, "");
        recharge.findViewById(R.id.next_step).performClick();
        dialog("请输入手机号");
        // A null next activity shows that neither click opened the transfer screen, and the empty
        // deposit list shows that no order reached the server.
        assertNull(shadowOf(recharge).getNextStartedActivity());
        assertTrue(deposits(user).isEmpty());
    }

    /** J37 then J36: an Alipay account added from the deposit screen is chosen there and pays the Alipay deposit. */
    @Test
    public void alipayDepositFromAnAccountAddedOnTheWay() {
        Model.User user = Host.signIn();
        ActivityController<RmbRechargeActivity> controller = Robolectric.buildActivity(RmbRechargeActivity.class).setup();
        RmbRechargeActivity recharge = controller.get();
        View account = recharge.findViewById(R.id.rmb_recharge_alipay_account);
        // The tab switch waits until a tag has been set on the account view, which is the signal
        // that the accounts have loaded.
        Host.waitFor(() -> account.getTag() != null);
        ((ViewGroup) recharge.findViewById(R.id.item_tab_container)).getChildAt(1).performClick();
        recharge.findViewById(R.id.rmb_recharge_alipay_account_item).performClick();

        // peek leaves the intent queued, so next can still take it, and the same request is fed
        // back later through receiveResult.
        Intent request = shadowOf(recharge).peekNextStartedActivity();
        AlipayAddAccountActivity add = next(recharge, AlipayAddAccountActivity.class);
        type(add, R.id.add_alipay_account_account, "alice@pay.example");
        add.findViewById(R.id.add_alipay_account_commit).performClick();
        Host.waitFor(add::isFinishing);
        // Pause, deliver the add screen's result, then resume: this is the order a real return
        // from that screen takes, so the result handling runs before onResume.
        controller.pause();
        shadowOf(recharge).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        controller.resume();
        Money.Alipay alipay = Money.of(Host.server()).alipays.stream().filter(a -> a.uid == user.uid).findFirst().get();
        // The view's tag holds the chosen account's id as a string, and it matches only once the
        // screen has picked the new account.
        Host.waitFor(() -> String.valueOf(alipay.id).equals(account.getTag()));
        assertEquals(TradeUtils.maskAccount("alice@pay.example"), ((TextView) account).getText().toString());

        type(recharge, R.id.rmb_recharge_alipay_amout, "200");
        type(recharge, R.id.rmb_recharge_alipay_phone, "13800138000");
        recharge.findViewById(R.id.rmb_recharge_alipay_next).performClick();
        AlipayRechargeNextActivity pay = next(recharge, AlipayRechargeNextActivity.class);
        Money.Transfer order = deposits(user).get(0);
        // As with the bank transfer, the stored amount is 200 followed by the cents the Alipay
        // field shows.
        assertEquals("200" + text(recharge, R.id.rmb_recharge_alipay_xiaosu_1), order.amount.toPlainString());
        assertEquals("alice@pay.example", order.account);
        assertEquals(order.msg, text(pay, R.id.alipay_recharge_next_message));
        Host.waitFor(() -> text(pay, R.id.alipay_recharge_next_account).equals("pay@exchange.example"));
    }

    /** J37: a second add of the same account shows the exchange's refusal; the list shows the account and deletes it. */
    @Test
    public void alipayAccountsListedAndDeleted() {
        Model.User user = Host.signIn();
        // The first add must be accepted, and finishing is the signal for that; the second add of
        // the same account below is refused and its screen stays open.
        Host.waitFor(addAlipay("bob@pay.example")::isFinishing);
        AlipayAddAccountActivity add = addAlipay("bob@pay.example");
        dialog("该支付宝账号已添加");
        assertFalse(add.isFinishing());
        // The right header button of the add screen leads to the account list.
        add.findViewById(R.id.baseactivity_right).performClick();
        ListView rows = (ListView) next(add, AlipayAccountListActivity.class).findViewById(R.id.alipay_account_list_lv);
        Host.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(Host.texts(rows.getAdapter().getView(0, null, rows)).contains("bob@pay.example"));
        // Taps the delete control in row 0; the list must empty, and the server must hold no
        // account for this user.
        Steps.tapRow(rows, 0, R.id.alipay_account_del);
        Host.waitFor(() -> rows.getAdapter().getCount() == 0);
        assertTrue(Money.of(Host.server()).alipays.stream().noneMatch(a -> a.uid == user.uid));
    }

    /** J38: confirmed by the back office → 成功 + amount arrived, opens the success screen; waiting → transfer details; over 48 h → 已失效. */
    @Test
    public void depositRecordsFollowTheBackOffice() {
        Model.User user = Host.signIn();
        // Each deposit uses a fresh recharge screen, because bankDeposit consumes that screen's
        // started intent.
        for (String amount : new String[] {"100", "200", "300"}) {
            bankDeposit(Robolectric.buildActivity(RmbRechargeActivity.class).setup().get(), amount);
        }
        List<Money.Transfer> orders = deposits(user);
        Money.of(Host.server()).confirm(orders.get(0).id);
        // Moves the third order back 49 × 3600 = 176400 seconds, which is 49 hours and past the
        // 48-hour window, so it reads as expired.
        orders.get(2).created -= 49 * 3600;

        RmbRechargeRecordActivity records = Robolectric.buildActivity(RmbRechargeRecordActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 3);
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            // Rows come newest first: shown[0] is orders[2] (expired), shown[1] is orders[1]
            // (waiting) and shown[2] is orders[0] (confirmed).
            shown[i] = Host.texts(list.getAdapter().getView(i, null, list));
        }
        String paid = orders.get(0).amount.toPlainString();
        assertTrue(shown[2], shown[2].contains("成功") && shown[2].contains("充值金额：¥" + paid) && shown[2].contains("到账金额：¥" + paid));
        // A waiting order has nothing arrived yet, so its arrived amount reads ¥0.00.
        assertTrue(shown[1], shown[1].contains("等待") && shown[1].contains("¥0.00"));
        assertTrue(shown[0], shown[0].contains("已失效"));

        // The expired row opens nothing, the waiting row reopens the transfer screen with the
        // order's msg extra, and the confirmed row opens the success screen.
        Steps.tapRow(list, 0, R.id.lin_item);
        assertNull(shadowOf(records).getNextStartedActivity());
        Steps.tapRow(list, 1, R.id.lin_item);
        assertEquals(orders.get(1).msg, next(records, RmbRechargeNextActivity.class).getIntent().getStringExtra("msg"));
        Steps.tapRow(list, 2, R.id.lin_item);
        RmbRechargeSuccessActivity success = next(records, RmbRechargeSuccessActivity.class);
        Host.waitFor(() -> text(success, R.id.bankcard_num).equals("6222021001058866123"));
    }

    /** J38 while the exchange fails: a failed load-more asks the same page next time; a failed pull-to-refresh leaves no stale row. */
    @Test
    public void depositRecordsWhileTheExchangeFails() {
        Host.signIn();
        // Eleven orders make a first page of 10 rows and leave 1 for the next page.
        for (int i = 0; i < 11; i++) {
            bankDeposit(Robolectric.buildActivity(RmbRechargeActivity.class).setup().get(), "100");
        }
        RmbRechargeRecordActivity records = Robolectric.buildActivity(RmbRechargeRecordActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 10);
        String page = "appapi.exchange.example/user_exchange/cnyin/step/1/ajax/1";
        // While this block runs, every request on the page route fails: the load-more shows the
        // error, and the dialog is dismissed so the next step can run.
        Host.replaceRoute(page, call -> { throw Call.fail("系统繁忙"); }, () -> {
            Host.loadMore(list);
            dialog("系统繁忙").dismiss();
        });
        // With the route restored, a second load-more brings the 11th row, which shows the failed
        // page was asked for again and not skipped.
        Host.loadMore(list);
        Host.waitFor(() -> list.getAdapter().getCount() == 11);

        Host.replaceRoute(page, call -> { throw Call.fail("系统繁忙"); }, () -> {
            // A refresh that fails must clear the old rows, and the no-data view being visible is
            // the proof of that.
            Host.refresh(records);
            dialog("系统繁忙");
            assertEquals(View.VISIBLE, records.findViewById(R.id.fragment_revoke_nodata).getVisibility());
        });
    }

    /**
     * Returns without waiting, so the caller decides whether the add should finish or be refused.
     */
    private static AlipayAddAccountActivity addAlipay(String account) {
        AlipayAddAccountActivity add = Robolectric.buildActivity(AlipayAddAccountActivity.class).setup().get();
        type(add, R.id.add_alipay_account_account, account);
        add.findViewById(R.id.add_alipay_account_commit).performClick();
        return add;
    }

    /** J35 with the phone typed: returns the Intent of the screen showing where to transfer. */
    private static Intent bankDeposit(RmbRechargeActivity recharge, String amount) {
        type(recharge, R.id.money_count, amount);
        type(recharge, R.id.phone_number, "13800138000");
        recharge.findViewById(R.id.next_step).performClick();
        // getNextStartedActivity removes the intent it returns; waitFor keeps polling until it is
        // non-null and then hands it back.
        return Host.waitFor(() -> shadowOf(recharge).getNextStartedActivity());
    }

    /** The user's CNY deposits on the exchange, oldest first. */
    private static List<Money.Transfer> deposits(Model.User user) {
        // Deposits are the transfers whose out flag is false; the order of the server's transfers
        // list is kept.
        return Money.of(Host.server()).transfers.stream().filter(t -> t.uid == user.uid && !t.out).collect(Collectors.toList());
    }
}
