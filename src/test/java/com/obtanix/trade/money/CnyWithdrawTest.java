/*
 * Robolectric tests of CNY withdrawals, of the real-name gate on the Me tab's money rows, of
 * withdrawal records and cancelling, and of bank cards. Each test drives the screens while it
 * seeds the server returned by Host.server() (credits, cards, user fields) and inspects it
 * afterwards (transfers, balances, cards). withdrawalScreen and loaded bring RmbOutActivity to the
 * point where settings, balance and a card are all shown, so tests type only the amount and the
 * password. Failure cases swap one server route inside Host.replaceRoute blocks and then check
 * that the screen loses no page and keeps no stale row.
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

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.AddBankCardActivity;
import com.obtanix.trade.activity.BankAndWalletManagementActivity;
import com.obtanix.trade.activity.CoinInActivity;
import com.obtanix.trade.activity.RenZhengActivity;
import com.obtanix.trade.activity.RmbOutActivity;
import com.obtanix.trade.activity.RmbOutRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import server.Call;
import server.ExchangeServer;
import server.Model;
import server.Money;

/** J39-J41: CNY withdrawals, their records and cancelling, bank cards; the real-name gate of the Me rows. */
@RunWith(RobolectricTestRunner.class)
public class CnyWithdrawTest {

    /** An unverified user's Me rows for CNY in/out and coin out ask for real-name verification; coin in is open. */
    @Test
    public void realNameGatesTheMoneyRows() {
        Host.signIn();
        Fragment me = Steps.meTab();
        // Each gated row shows the verification dialog; dismissing it must leave nothing started.
        for (int row : new int[] {R.id.rmb_in, R.id.rmb_out, R.id.coin_out}) {
            me.getView().findViewById(row).performClick();
            dialog("请完成实名认证").dismiss();
            assertNull(shadowOf(me.getActivity()).getNextStartedActivity());
        }
        // The same gate is used again, but this time its confirm button is pressed, and that must
        // open the verification screen.
        me.getView().findViewById(R.id.rmb_out).performClick();
        Button confirm = (Button) dialog("请完成实名认证").findViewById(R.id.positiveButton);
        assertEquals("确认", confirm.getText().toString());
        confirm.performClick();
        assertEquals(RenZhengActivity.class.getName(), shadowOf(me.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // Coin in is not gated, so it opens at once for the same unverified user.
        me.getView().findViewById(R.id.coin_in).performClick();
        assertEquals(CoinInActivity.class.getName(), shadowOf(me.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** J39 from the Me row of a verified user with a bound mobile: card, amount, trade password, SMS code → frozen on the exchange. */
    @Test
    public void withdrawWithSmsCodeFreezesTheAmount() {
        Model.User user = Host.signIn();
        // The bound mobile is derived from the uid: uid 5 gives "139" + 10000005 = "13910000005".
        user.mobile = "139" + (10000000 + user.uid);
        // nameauth 1 lets the Me row open the withdrawal screen instead of showing the
        // verification dialog.
        user.nameauth = 1;
        Host.server().credit(user, "cny", new BigDecimal("1000"));
        AddBankCardActivity card = Steps.addBankCard("中国工商银行", 0, "北京分行", "6222020200112345678");
        Host.waitFor(card::isFinishing);

        Fragment me = Steps.meTab();
        me.getView().findViewById(R.id.rmb_out).performClick();
        RmbOutActivity out = next(me.getActivity(), RmbOutActivity.class);
        loaded(out);
        type(out, R.id.out_money_count, "500");
        // For 500 the screen shows 497.5 arriving, which means 2.5 (0.5% of 500) is deducted.
        assertEquals("到账497.5", text(out, R.id.receive_money_count));
        type(out, R.id.trade_password, "trade123");
        assertEquals(View.VISIBLE, out.findViewById(R.id.moblie_vis).getVisibility());
        // Steps.smsCode presses the code button for this user and returns the code, which is then
        // typed in.
        type(out, R.id.phone_code, Steps.smsCode(out, R.id.get_message_code, user));
        out.findViewById(R.id.commit).performClick();
        dialog("提现成功！");
        Money.Transfer t = withdrawals(user).get(0);
        assertEquals("6222020200112345678", t.account);
        // The 500 is frozen on the transfer and also held in the user's reserved cny; compareTo
        // ignores scale.
        assertEquals(0, new BigDecimal("500").compareTo(t.frozen));
        assertEquals(0, new BigDecimal("500").compareTo(Model.get(user.reserved, "cny")));
    }

    /** J39 rules: no card → J41, its card chosen on return; amount over balance / under minimum refused; the exchange's refusal shown. */
    @Test
    public void withdrawRulesAndRefusals() {
        Model.User user = Host.signIn();
        Host.server().credit(user, "cny", new BigDecimal("1000"));
        ActivityController<RmbOutActivity> controller = Robolectric.buildActivity(RmbOutActivity.class).setup();
        RmbOutActivity out = controller.get();
        // With no card yet, the label asks for one, and tapping it opens the add-card screen.
        Host.waitFor(() -> text(out, R.id.bank_name_tv).equals("请添加银行卡"));
        out.findViewById(R.id.bank_name_lin).performClick();
        AddBankCardActivity card = Steps.fillBankCard(next(out, AddBankCardActivity.class), "招商银行", 0, "北京分行", "6225880112344321");
        Host.waitFor(card::isFinishing);
        // Pause and then resume make the screen's resume step run again, and that step is where
        // the new card is picked up.
        controller.pause().resume();
        // The label is the bank name followed by **** and the card number's last four digits.
        Host.waitFor(() -> text(out, R.id.bank_name_tv).equals("招商银行 ****4321"));
        loaded(out);

        type(out, R.id.trade_password, "trade123");
        // 2000 is more than the 1000 credited, so the screen refuses it.
        type(out, R.id.out_money_count, "2000");
        out.findViewById(R.id.commit).performClick();
        dialog("余额不足").dismiss();
        // 50 is under the minimum: it is refused and replaced by 100.
        type(out, R.id.out_money_count, "50");
        out.findViewById(R.id.commit).performClick();
        dialog("最小提现金额100元").dismiss();
        assertEquals("100", text(out, R.id.out_money_count));
        // The exchange itself refuses the wrong trade password, and no withdrawal is stored.
        type(out, R.id.trade_password, "wrong99");
        out.findViewById(R.id.commit).performClick();
        dialog("交易密码错误");
        assertTrue(withdrawals(user).isEmpty());
    }

    /** J39: the withdrawal rules answered by an HTML error page instead of JSON: the screen says the network failed. */
    @Test
    public void rulesAnsweredByAnErrorPageShowTheNetworkError() {
        Model.User user = Host.signIn();
        Host.server().credit(user, "cny", new BigDecimal("1000"));
        // Answers with an HTML body and a text/html content type where JSON is expected.
        ExchangeServer.Handler errorPage = call -> {
            call.contentType = "text/html; charset=utf-8";
            return "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        };
        Host.replaceRoute("api.exchange.example/app_v2/setting", errorPage, () -> {
            RmbOutActivity out = Robolectric.buildActivity(RmbOutActivity.class).setup().get();
            dialog("网络错误");
            // Even with the settings route failing, the card label and the ¥1000.0 balance still
            // load.
            Host.waitFor(() -> text(out, R.id.bank_name_tv).equals("请添加银行卡") && text(out, R.id.usable_money).equals("¥1000.0"));
        });
    }

    /** J40: a waiting withdrawal is listed with its card and what arrives; cancelling it frees the amount and relists it. */
    @Test
    public void withdrawalCancelledFromTheRecords() {
        Model.User user = Host.signIn();
        RmbOutActivity out = withdrawalScreen(user);
        type(out, R.id.out_money_count, "500");
        type(out, R.id.trade_password, "trade123");
        out.findViewById(R.id.commit).performClick();
        dialog("提现成功！");

        out.findViewById(R.id.baseactivity_right).performClick();
        RmbOutRecordActivity records = next(out, RmbOutRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        String row = Host.texts(list.getAdapter().getView(0, null, list));
        // The row shows the bank with the card's last four digits, the ¥500.00 asked and the
        // ¥497.50 arriving.
        assertTrue(row, row.contains("中国工商银行（****5678）") && row.contains("¥500.00") && row.contains("¥497.50"));
        Steps.tapRow(list, 0, R.id.cancel);
        dialog("取消成功").findViewById(R.id.positiveButton).performClick();
        Host.waitFor(() -> list.getAdapter().getCount() == 1 && Host.texts(list.getAdapter().getView(0, null, list)).contains("已取消"));
        // After the cancel, the frozen 500 is back in the balance, which reads 1000 again.
        assertEquals(0, new BigDecimal("1000").compareTo(Model.get(user.balance, "cny")));
    }

    /** J39, J40: a lone "." as the amount reads as 0; a records load that fails (more, after a cancel, or pulled) loses no page and leaves no stale row. */
    @Test
    public void loneDecimalPointAndFailedRecordLoads() {
        Model.User user = Host.signIn();
        RmbOutActivity out = withdrawalScreen(user);
        // A lone "." is taken as no amount, so the screen shows -- arriving instead of failing.
        type(out, R.id.out_money_count, ".");
        assertEquals("到账--", text(out, R.id.receive_money_count));
        // The extra 100 brings the balance to 1100, exactly 11 withdrawals of 100, so every submit
        // succeeds.
        Host.server().credit(user, "cny", new BigDecimal("100"));
        type(out, R.id.trade_password, "trade123");
        // Eleven withdrawals fill the first page of 10 and leave 1 for the next page.
        for (int i = 0; i < 11; i++) {
            type(out, R.id.out_money_count, "100");
            out.findViewById(R.id.commit).performClick();
            dialog("提现成功！").dismiss();
        }

        String records = "appapi.exchange.example/user_exchange/wm/ajax/1";
        RmbOutRecordActivity cancelled = Robolectric.buildActivity(RmbOutRecordActivity.class).setup().get();
        ListView list = (ListView) cancelled.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 10);
        Host.loaded();
        Host.replaceRoute(records, call -> { throw Call.fail("系统繁忙"); }, () -> {
            Host.loadMore(list);
            Host.loaded();
        });
        // After the failed load-more, the next one must still fetch the 11th row.
        Host.loadMore(list);
        Host.waitFor(() -> list.getAdapter().getCount() == 11);

        Steps.tapRow(list, 0, R.id.cancel);
        Dialog done = dialog("取消成功");
        // Confirming the cancel reloads the records; that reload fails here, and the list must
        // show the no-data view instead of the old rows.
        Host.replaceRoute(records, call -> { throw Call.fail("系统繁忙"); }, () -> {
            done.findViewById(R.id.positiveButton).performClick();
            Host.loaded();
            assertEquals(View.VISIBLE, cancelled.findViewById(R.id.fragment_revoke_nodata).getVisibility());
        });

        RmbOutRecordActivity pulled = Robolectric.buildActivity(RmbOutRecordActivity.class).setup().get();
        ListView rows = (ListView) pulled.findViewById(R.id.me_listview);
        Host.waitFor(() -> rows.getAdapter().getCount() == 10);
        Host.loaded();
        Host.replaceRoute(records, call -> { throw Call.fail("系统繁忙"); }, () -> {
            // A failed pull-to-refresh on a fresh screen must likewise clear its 10 rows.
            Host.refresh(pulled);
            Host.loaded();
            assertEquals(View.VISIBLE, pulled.findViewById(R.id.fragment_revoke_nodata).getVisibility());
        });
    }

    /** J41: the card goes to the exchange with the wheels' province and city; a wrong number is refused; the list deletes it. */
    @Test
    public void bankCardAddedListedAndDeleted() {
        Model.User user = Host.signIn();
        // "12345" is rejected as a card number, and its screen stays open.
        AddBankCardActivity bad = Steps.addBankCard("招商银行", 4, "深圳分行", "12345");
        dialog("请输入正确的银行卡号");
        assertFalse(bad.isFinishing());
        // The wheel index 4 passed here decides the province and city that the exchange stores,
        // which are checked below.
        AddBankCardActivity add = Steps.addBankCard("招商银行", 4, "深圳分行", "6225880112345678");
        Host.waitFor(add::isFinishing);
        Money.BankCard card = Money.of(Host.server()).cards.stream().filter(c -> c.uid == user.uid).findFirst().get();
        assertEquals("招商银行 广东 广州 深圳分行 6225880112345678",
                String.join(" ", card.bank, card.province, card.city, card.subbank, card.account));

        add.findViewById(R.id.baseactivity_right).performClick();
        BankAndWalletManagementActivity cards = next(add, BankAndWalletManagementActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.listview);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String row = Host.texts(list.getAdapter().getView(0, null, list));
        // The list masks the number as its first four digits, ****, a space and its last four
        // digits.
        assertTrue(row, row.contains("招商银行") && row.contains("6225**** 5678"));
        Steps.tapRow(list, 0, R.id.status_iv);
        dialog("删除成功").findViewById(R.id.positiveButton).performClick();
        Host.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(Money.of(Host.server()).cards.stream().noneMatch(c -> c.uid == user.uid));
    }

    /** J41: the last card deleted, the exchange's list answer with no rows ("datas": null) leaves the list empty. */
    @Test
    public void lastBankCardDeletedAndTheListAnswersNoRows() {
        Model.User user = Host.signIn();
        Money.BankCard card = new Money.BankCard();
        // The card is put straight into the server's list, so its id and fields are set by hand.
        card.id = 1_000_000;
        card.uid = user.uid;
        card.bank = "招商银行";
        card.account = "6225880112345678";
        Money.of(Host.server()).cards.add(card);
        BankAndWalletManagementActivity cards = Robolectric.buildActivity(BankAndWalletManagementActivity.class,
                new Intent().putExtra("cointype", "bank")).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.listview);
        Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);

        // After the delete, the list request answers with datas null, and the list must still drop
        // to zero rows.
        Host.replaceRoute("appapi.exchange.example/user_exchange/bank/ajax/1", call -> Call.ok("datas", null), () -> {
            Steps.tapRow(list, 0, R.id.status_iv);
            dialog("删除成功").findViewById(R.id.positiveButton).performClick();
            Host.waitFor(() -> list.getCount() == 0);
        });
    }

    /** The withdrawal screen, loaded, for a user with ¥1000 and one bank card. */
    private static RmbOutActivity withdrawalScreen(Model.User user) {
        // Credits ¥1000 and adds a card, waiting for the add screen to finish before the
        // withdrawal screen opens.
        Host.server().credit(user, "cny", new BigDecimal("1000"));
        Host.waitFor(Steps.addBankCard("中国工商银行", 0, "北京分行", "6222020200112345678")::isFinishing);
        RmbOutActivity out = Robolectric.buildActivity(RmbOutActivity.class).setup().get();
        loaded(out);
        return out;
    }

    /** Waits for RmbOutActivity's settings, balance and card. */
    private static void loaded(RmbOutActivity out) {
        // The screen counts as loaded once the settings text mentions 50000, the balance reads
        // ¥1000.0 and the card label holds ****.
        Host.waitFor(() -> text(out, R.id.second_ts_tv).contains("50000") && text(out, R.id.usable_money).equals("¥1000.0")
                && text(out, R.id.bank_name_tv).contains("****"));
    }

    private static List<Money.Transfer> withdrawals(Model.User user) {
        // Withdrawals are the user's transfers whose out flag is true.
        return Money.of(Host.server()).transfers.stream().filter(t -> t.uid == user.uid && t.out).collect(Collectors.toList());
    }
}
