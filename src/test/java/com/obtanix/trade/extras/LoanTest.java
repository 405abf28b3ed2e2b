/*
 * Tests the lending screens: the loan tab in MainActivity, borrowing on LoanActivity, the loans
 * and repayment lists on PaymentActivity and repaying on PaySecondActivity, against the server's
 * lending book reached with Loans.of and the balances in Model.User. Helpers sign in with 10000
 * CNY, open a screen and wait until server data has filled it, so each test starts from a known
 * balance on a loaded screen. Assertions read both what the screens show and the server's state,
 * for example a 1000 CNY loan must raise the loan total to 1000 and the balance to 11000.
 */
package com.obtanix.trade.extras;

import static com.obtanix.trade.Host.text;
import static com.obtanix.trade.extras.Ui.open;
import static com.obtanix.trade.extras.Ui.same;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.LoanActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.PaySecondActivity;
import com.obtanix.trade.activity.PaymentActivity;
import com.obtanix.trade.activity.RmbRechargeActivity;
import com.obtanix.trade.fragment.LoanFragment;
import com.obtanix.trade.fragment.SellFragment;
import com.obtanix.trade.fragment.TradeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.Loans;
import server.Model;

/** J47-J50: loan overview, borrowing, the loans list and repaying, against the exchange's lending book. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {

    /**
     * Clicks the loan tab, then returns the root view of the LoanFragment held by the fragment
     * manager; get() throws if there is none.
     */
    static View loanTab(MainActivity main) {
        main.findViewById(R.id.main_tab_loan).performClick();
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoanFragment).findFirst().get().getView();
    }

    /**
     * With 10000 CNY credited, the tests expect at most 20000 borrowable, twice the balance.
     */
    static Model.User signInWith10000Cny() {
        Model.User user = Host.signIn();
        Host.server().credit(user, "cny", new BigDecimal("10000"));
        return user;
    }

    /** PaymentActivity's list once it has rows. */
    static ListView payments(PaymentActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.payment_lv);
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** LoanActivity for coinName once its lending offers are shown. */
    static LoanActivity loanScreen(String coinName) {
        LoanActivity screen = open(LoanActivity.class, new Intent().putExtra("coinName", coinName));
        // Lending offers are added as children of loan_fangdai_item, so any child means the
        // screen's data has arrived.
        Host.waitFor(() -> ((LinearLayout) screen.findViewById(R.id.loan_fangdai_item)).getChildCount() > 0);
        return screen;
    }

    /**
     * Borrows through the loan screen and waits for the success dialog, which it leaves open.
     */
    static void borrow(String coinName, String amount) {
        LoanActivity screen = loanScreen(coinName);
        ((EditText) screen.findViewById(R.id.loan_number_et)).setText(amount);
        screen.findViewById(R.id.loan_commit).performClick();
        Host.dialog("恭喜您，借贷成功");
    }

    @Test
    public void loanTabShowsWhatCanBeBorrowed() {
        Model.User user = signInWith10000Cny();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View tab = loanTab(main);
        LinearLayout header = (LinearLayout) tab.findViewById(R.id.fragment_loan_header);
        View cny = header.getChildAt(0);
        // The borrowable figure appears only after the server answers, hence the wait; 20000 is
        // twice the 10000 credited.
        Host.waitFor(() -> text(cny, R.id.fragment_loan_kejie).equals("¥ 20000"));
        assertEquals("人民币・CNY", text(cny, R.id.fragment_loan_name));
        assertEquals("¥ 0", text(cny, R.id.fragment_loan_yijie));
        assertTrue(cny.findViewById(R.id.fragment_loan_loan).isEnabled());
        // Repay stays disabled because nothing is borrowed yet.
        assertFalse(cny.findViewById(R.id.fragment_loan_payment).isEnabled());
        assertEquals("您当前最大可借人民币为：", text(tab, R.id.fragment_loan_info_tv));
        assertEquals("¥ 20000", text(tab, R.id.fragment_loan_ratio));
        LinearLayout rates = (LinearLayout) tab.findViewById(R.id.fragment_loan_bottom);
        // Two rate rows are expected, in the order 0.1% then 0.08%.
        assertEquals("0.1%", text(rates.getChildAt(0), R.id.fragment_loan_bottom_rate));
        assertEquals("0.08%", text(rates.getChildAt(1), R.id.fragment_loan_bottom_rate));

        cny.findViewById(R.id.fragment_loan_loan).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoanActivity.class.getName(), next.getComponent().getClassName());
        // The coin is passed on by its display name, 人民币, not its code.
        assertEquals("人民币", next.getStringExtra("coinName"));
    }

    @Test
    public void lowNetAssetsShowTheRiskPanel() {
        // No credit here, so the risk panel is expected.
        Model.User user = Host.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View tab = loanTab(main);
        Host.waitFor(() -> tab.findViewById(R.id.fragment_loan_rask_item).getVisibility() == View.VISIBLE);
        // Recharge is clicked again and again until the real-name prompt shows, because the screen
        // only knows the user's verification state after the balance answer.
        Host.waitFor(() -> {   // once the balance has told the real-name state
            tab.findViewById(R.id.fragment_loan_recharge).performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            return prompt != null && prompt.isShowing() && Ui.texts(prompt).contains("请完成实名认证");
        });

        // Marks the user verified on the server's model directly, so the loan screen opened next
        // reads it.
        user.nameauth = 1;
        LoanActivity screen = loanScreen("人民币");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loan_rask_item).getVisibility());
        // Commit stays disabled while the risk panel shows.
        assertFalse(screen.findViewById(R.id.loan_commit).isEnabled());
        // Here waitFor hands back the intent once a click has started one.
        Intent recharge = Host.waitFor(() -> {   // verified now: recharge
            screen.findViewById(R.id.loan_recharge).performClick();
            return shadowOf(screen).getNextStartedActivity();
        });
        assertEquals(RmbRechargeActivity.class.getName(), recharge.getComponent().getClassName());
    }

    @Test
    public void borrowCnyCreditsBalanceAndLoan() {
        Model.User user = signInWith10000Cny();
        LoanActivity screen = loanScreen("人民币");
        // This screen shows two spaces after ¥, against one on the tab.
        assertEquals("¥  20000", text(screen, R.id.loan_kejie));
        assertTrue(text(screen, R.id.loan_rate).contains("0.1%"));
        ((EditText) screen.findViewById(R.id.loan_number_et)).setText("1000");
        screen.findViewById(R.id.loan_commit).performClick();

        Dialog done = Host.dialog("恭喜您，借贷成功");
        // Borrowing credits the coin at once: loan 1000, balance 10000 + 1000 = 11000.
        assertTrue(same("1000", Model.get(user.loan, "cny")));
        assertTrue(same("11000", Model.get(user.balance, "cny")));
        // Closing with the negative button refreshes the screen: borrowed shows 1000 and the field
        // is cleared.
        done.findViewById(R.id.negativeButton).performClick();
        Host.waitFor(() -> text(screen, R.id.loan_yijie).equals("¥  1000"));
        assertEquals("", text(screen, R.id.loan_number_et));
    }

    @Test
    public void borrowAmountRulesThenSellTheCoin() {
        Model.User user = signInWith10000Cny();
        LoanActivity screen = loanScreen("人民币");
        EditText amount = (EditText) screen.findViewById(R.id.loan_number_et);
        amount.setText(".");   // a lone point is not a number yet: asked for the amount on commit
        screen.findViewById(R.id.loan_commit).performClick();
        assertEquals("请输入借款金额", ShadowToast.getTextOfLatestToast());
        amount.setText("30000");
        // Input above the limit is cut down to the 20000 borrowable as it is set.
        assertEquals("20000", amount.getText().toString());
        amount.setText("12.");
        // CNY takes whole numbers only, so the trailing point is dropped and a toast says so.
        assertEquals("12", amount.getText().toString());
        assertEquals("人民币借贷金额只能为整数", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.loan_commit).performClick();
        // 12 passes the format rules but is under the CNY minimum of 100.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("人民币借贷最小金额为100"));

        LoanActivity btc = loanScreen("比特币");
        EditText number = (EditText) btc.findViewById(R.id.loan_number_et);
        number.setText("1.234");
        // BTC keeps two decimals: 1.234 becomes 1.23.
        assertEquals("1.23", number.getText().toString());
        number.setText("0.05");
        btc.findViewById(R.id.loan_commit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("比特币借贷最小数量为0.1"));
        // MainActivity is built before the borrow so that it exists to react to it by switching to
        // the trade tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        number.setText("0.5");
        btc.findViewById(R.id.loan_commit).performClick();
        Host.dialog("恭喜您，借贷成功").findViewById(R.id.positiveButton).performClick();   // 继续借贷
        // The refused CNY attempts left no loan; only the 0.5 BTC was borrowed.
        assertTrue(same("0", Model.get(user.loan, "cny")));
        assertTrue(same("0.5", Model.get(user.loan, "btc")));
        // the main screen goes to selling the borrowed coin
        Host.waitFor(() -> ((RadioButton) main.findViewById(R.id.main_tab_trade)).isChecked());
        TradeFragment trade = (TradeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TradeFragment).findFirst().get();
        // The trade screen is asked for tab 1, whose SellFragment must then show the 0.5 BTC as
        // available.
        assertEquals(1, trade.pendingTabIndex);
        // its loads end with the balance, the borrowed coin (none left running into the next test)
        View sell = trade.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SellFragment).findFirst().get().getView();
        Host.waitFor(() -> text(sell, R.id.fragment_buy_keyongrmb).endsWith(" 0.5"));
    }

    @Test
    public void repayWithCouponPaysFeeFirstThenPrincipal() {
        Model.User user = signInWith10000Cny();
        borrow("人民币", "1000");
        Loans loans = Loans.of(Host.server());
        Loans.Loan loan = loans.loans.stream().filter(l -> l.uid == user.uid).findFirst().get();
        loans.addCoupon(user, "手续费8折券", new BigDecimal("0.8"), 7);

        PaymentActivity list = open(PaymentActivity.class, new Intent().putExtra("coinName", "人民币"));
        ListView rows = payments(list);
        View row = rows.getAdapter().getView(0, null, rows);
        String shown = Host.texts(row);
        assertTrue(shown, shown.contains("借款单号［" + loan.id + "］"));
        // One day's fee at 0.1% of 1000 is 1, shown as the unpaid fee.
        assertTrue(shown, shown.contains("借款金额：¥ 1000") && shown.contains("日费率：0.1%") && shown.contains("未还手续费：¥ 1"));
        row.findViewById(R.id.item_payment_payment).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PaySecondActivity.class.getName(), next.getComponent().getClassName());

        PaySecondActivity pay;
        EditText amount;
        synchronized (Host.server()) {   // the exchange answers nothing yet: the balance is not known
            pay = open(PaySecondActivity.class, next);
            // The debt shown is principal plus unpaid fee: 1000 + 1 = 1001.
            assertEquals("¥ 1001", text(pay, R.id.pay_second_weihuankuan));
            amount = (EditText) pay.findViewById(R.id.pay_second_number);
            amount.setText("99999");   // capped by the debt alone
            assertEquals("1001", amount.getText().toString());
            pay.findViewById(R.id.pay_second_keyong).performClick();   // no balance to fill in
            assertEquals("1001", amount.getText().toString());
        }
        // Once the balance arrives, 11000 is shown and the coupons can load.
        Host.waitFor(() -> text(pay, R.id.pay_second_keyong).equals("¥ 11000"));
        LinearLayout coupons = (LinearLayout) pay.findViewById(R.id.pay_second_discount_containter);
        Host.waitFor(() -> coupons.getChildCount() > 0);
        assertTrue(Host.texts(coupons).contains("手续费8折券"));
        amount.setText("99999");
        // With coupons loaded but none picked, the cap is still the whole debt of 1001, below the
        // 11000 balance.
        assertEquals("1001", amount.getText().toString());
        coupons.getChildAt(0).performClick();
        // The 0.8 coupon cuts the fee from 1 to 1 × 0.8 = 0.8, so the cap drops to 1000 + 0.8 =
        // 1000.8.
        assertEquals("1000.8", amount.getText().toString());
        amount.setText("500");
        assertEquals("¥ 0.8", text(pay, R.id.pay_second_shouxufei));
        // The fee is paid first: of 500, 0.8 goes to the fee and 500 − 0.8 = 499.2 to principal.
        assertEquals("¥ 499.2", text(pay, R.id.pay_second_benjin));
        pay.findViewById(R.id.pay_second_commit).performClick();

        // the answer's dialog closes itself after 3 s and the record tab opens
        next = Host.waitFor(() -> shadowOf(pay).getNextStartedActivity());
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("还款成功"));
        // Principal left is 1000 − 499.2 = 500.8, both on the loan and in the user's loan total,
        // and the balance is 11000 − 500 = 10500.
        assertTrue(same("500.8", loan.amountOver));
        assertTrue(same("500.8", Model.get(user.loan, "cny")));
        assertTrue(same("10500", Model.get(user.balance, "cny")));
        // The "go" extra names the tab the next screen opens on.
        assertEquals("还款记录", next.getStringExtra("go"));

        shown = Ui.rows(payments(open(PaymentActivity.class, next)), 1)[0];
        // The record row shows the amount paid and its split as principal+fee.
        assertTrue(shown, shown.contains("正常还款") && shown.contains("¥ 500") && shown.contains("（499.2+0.8）"));
    }

    @Test
    public void repaymentRecordsOfTheFirstCoinPageOnAfterAFailedLoadMore() {
        Model.User user = Host.signIn();
        Loans loans = Loans.of(Host.server());
        // Seeded under the server's lock, so no request can read the repayments while they are
        // being added.
        synchronized (Host.server()) {
            for (int i = 1; i <= 12; i++) {
                Loans.Repayment r = new Loans.Repayment();
                // Ids run 1 to 12 with capital i; the list shows them newest id first, so id 1
                // ends up as row 11 on the second page.
                r.id = i;
                r.oid = i;
                r.uid = user.uid;
                r.currency = "cny";
                r.capital = new BigDecimal(i);
                r.fee = BigDecimal.ZERO;
                loans.repayments.add(r);
            }
        }
        // opened on a tab without a coin: the first loan coin's records
        PaymentActivity screen = open(PaymentActivity.class, new Intent().putExtra("go", "还款记录"));
        assertEquals("人民币还款", text(screen, R.id.baseactivity_center_tv));
        ListView list = payments(screen);
        // The first page holds ten of the twelve.
        Host.waitFor(() -> list.getAdapter().getCount() == 10);

        // pulled up at the last row while the session has lapsed, then again: the second page follows
        Host.loggedOut(user, () -> {
            Host.loadMore(list);
            Host.dialog("请先登录账户");
        });
        // The load-more that failed on the lapsed session is retried and brings the last two.
        Host.loadMore(list);
        Host.waitFor(() -> list.getAdapter().getCount() == 12);
        assertTrue(Host.texts(list.getAdapter().getView(11, null, list)).contains("还款单号［1］"));
    }

    @Test
    public void fullRepaymentMovesTheLoanToRepaid() {
        Model.User user = signInWith10000Cny();
        // 1 ybc is credited, so after borrowing 100 the balance is 101 and covers the 0.1 fee.
        Host.server().credit(user, "ybc", new BigDecimal("1"));
        borrow("元宝币", "100");
        PaymentActivity list = open(PaymentActivity.class, new Intent().putExtra("coinName", "元宝币"));
        ListView rows = payments(list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_payment_payment).performClick();

        PaySecondActivity pay = open(PaySecondActivity.class, shadowOf(list).getNextStartedActivity());
        Host.waitFor(() -> text(pay, R.id.pay_second_keyong).endsWith(" 101"));
        pay.findViewById(R.id.pay_second_weihuankuan).performClick();   // fills the whole debt
        // Tapping the debt fills it all: 100 + 0.1% of 100 = 100.1.
        assertEquals("100.1", text(pay, R.id.pay_second_number));
        pay.findViewById(R.id.pay_second_commit).performClick();
        Intent next = Host.waitFor(() -> shadowOf(pay).getNextStartedActivity());
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("该借款已还清"));
        assertTrue(same("0", Model.get(user.loan, "ybc")));
        // The balance left is 101 − 100.1 = 0.9, and the loan is back to 0.
        assertTrue(same("0.9", Model.get(user.balance, "ybc")));

        // The started intent is reused with go set to 已还款 to open the repaid tab; Ф is the sign
        // shown for this coin.
        String shown = Ui.rows(payments(open(PaymentActivity.class, next.putExtra("go", "已还款"))), 1)[0];
        assertTrue(shown, shown.contains("已还款") && shown.contains("借款数量：Ф 100") && shown.contains("总手续费：Ф 0.1"));
    }
}
