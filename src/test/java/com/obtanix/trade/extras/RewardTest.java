/*
 * Tests red packets, their records, prizes and mining machines: each test seeds the server through
 * Info.of(Host.server()), opens the activity and checks rows, dialogs and balances. Cards, prizes
 * and machines come from Info's add methods, and the cards are then edited in place (owner, update
 * time) to fix the order the lists must show. Host.loggedOut and Host.replaceRoute stage failed
 * loads and reloads, so the tests can check how paging carries on after them.
 */
package com.obtanix.trade.extras;

import static com.obtanix.trade.Host.text;
import static com.obtanix.trade.extras.Ui.list;
import static com.obtanix.trade.extras.Ui.open;
import static com.obtanix.trade.extras.Ui.rows;
import static com.obtanix.trade.extras.Ui.same;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.CraneDetailActivity;
import com.obtanix.trade.activity.MyCraneActivity;
import com.obtanix.trade.activity.PrizeActivity;
import com.obtanix.trade.activity.RedPacketActivity;
import com.obtanix.trade.activity.RedPacketRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.Call;
import server.Info;
import server.Model;

/** J57-J60: red packets and their records, prizes, mining machines. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Test
    public void redeemARedPacketOnce() {
        Model.User user = Host.signIn();
        // A serial from nanoTime keeps this card distinct from any other.
        String sn = "RP" + System.nanoTime();
        Info.of(Host.server()).addCard(sn, "cny", new BigDecimal("88"));
        RedPacketActivity packet = open(RedPacketActivity.class, new Intent());
        ((EditText) packet.findViewById(R.id.red_packet_num)).setText(sn);
        packet.findViewById(R.id.commit).performClick();

        // The success dialog only appears after the server answers, hence the wait.
        AlertDialog done = Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("领取红包成功！", shadowOf(done).getMessage().toString());
        assertTrue(same("88", Model.get(user.balance, "cny")));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog opens the records screen.
        Intent next = Host.waitFor(() -> shadowOf(packet).getNextStartedActivity());
        assertEquals(RedPacketRecordActivity.class.getName(), next.getComponent().getClassName());

        // Redeeming the same serial again is refused, and the balance stays 88.
        packet.findViewById(R.id.commit).performClick();
        Host.dialog("该红包已被领取");
        assertTrue(same("88", Model.get(user.balance, "cny")));
    }

    @Test
    public void redPacketRecordsShowMoneyOrCoins() {
        Model.User user = Host.signIn();
        Info.Card cny = Info.of(Host.server()).addCard("RP" + System.nanoTime(), "cny", new BigDecimal("88"));
        Info.Card btc = Info.of(Host.server()).addCard("RP" + System.nanoTime(), "btc", new BigDecimal("0.05"));
        // Setting uid ties both cards to the user, and the update times put the BTC card first.
        cny.uid = btc.uid = user.uid;
        cny.updated = Model.now() - 60;
        btc.updated = Model.now();

        String[] rows = rows(list(open(RedPacketRecordActivity.class, new Intent())), 2);
        assertTrue(rows[0], rows[0].startsWith("0.05 比特币"));
        // Coins show as amount then name; CNY shows as ¥ with two decimals.
        assertTrue(rows[1], rows[1].startsWith("¥88.00"));
    }

    @Test
    public void redPacketRecordsAfterFailedLoads() {
        Model.User user = Host.signIn();
        for (int i = 1; i <= 11; i++) {
            Info.Card card = Info.of(Host.server()).addCard("RP" + System.nanoTime(), "cny", new BigDecimal(i));
            card.uid = user.uid;
            // Card i was updated i seconds back, so card 1 is newest and ¥11.00 sits alone on the
            // second page.
            card.updated = Model.now() - i;
        }
        RedPacketRecordActivity screen = open(RedPacketRecordActivity.class, new Intent());
        ListView list = list(screen);
        rows(list, 10);

        // pulled up at the last row while the session has lapsed, then again: the second page follows
        Host.loggedOut(user, () -> {
            Host.loadMore(list);
            // The login prompt is closed with its negative button, and the page must be asked for
            // again afterwards.
            Host.dialog("请先登录账户").findViewById(R.id.negativeButton).performClick();
        });
        Host.loadMore(list);
        String[] rows = rows(list, 11);
        assertTrue(rows[10], rows[10].startsWith("¥11.00"));

        // pulled down while the session has lapsed: the list lets go of the old rows
        Host.loggedOut(user, () -> {
            Host.refresh(screen);
            Host.dialog("请先登录账户");
        });
        // A reload on a lapsed session clears the list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void prizesShowTheirStatusAndExpiry() {
        Model.User user = Host.signIn();
        Info info = Info.of(Host.server());
        // The last argument governs the expiry text: with 0 the row shows -- as its expiry, a past
        // time shows 已过期, and a future one lets the prize be claimed.
        info.addPrize(user, "话费充值卡50元", 3, 0);
        info.addPrize(user, "手续费8折券", 2, Model.now() - 86400);
        info.addPrize(user, "比特币0.01", 1, Model.now() + 30 * 86400L);

        ListView list = list(open(PrizeActivity.class, new Intent()));
        String[] rows = rows(list, 3);
        // Rows come back in the reverse of the order they were added.
        assertTrue(rows[0], rows[0].startsWith("比特币0.01") && rows[0].endsWith("申请领奖"));
        assertTrue(rows[1], rows[1].startsWith("手续费8折券") && rows[1].endsWith("已过期"));
        assertTrue(rows[2], rows[2].startsWith("话费充值卡50元") && rows[2].endsWith("有效期至：--已发放"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.status).performClick();
        // Claiming happens only on the web: tapping the status just shows a toast.
        assertEquals("请您到网页端领取奖励", ShadowToast.getTextOfLatestToast());
    }

    /** J60: a failed reload keeps the list and its page, so the next page follows without repeating machines. */
    @Test
    public void nextMachinesAfterAFailedReload() {
        Model.User user = Host.signIn();
        for (char c = 'A'; c <= 'L'; c++) {
            // Twelve machines A to L; newest first puts A last, as row 11 on the second page.
            Info.of(Host.server()).addMachine(user, "矿机" + c, "S9", "12000", "0.002", "15", "5", 10);
        }
        MyCraneActivity cranes = open(MyCraneActivity.class, new Intent());
        ListView list = (ListView) cranes.findViewById(R.id.my_crane_lv);
        rows(list, 10);

        // Only the reload's route fails; its error dialog is dismissed, and the list must keep its
        // ten rows and its page.
        Host.replaceRoute("appapi.exchange.example/user_mining/index/ajax/1", call -> { throw Call.fail("系统繁忙"); }, () -> {
            Host.refresh(cranes);
            Host.dialog("系统繁忙").dismiss();
        });
        // The next page must then be page two, so A is row 11 and no machine repeats.
        Host.loadMore(list);
        String[] rows = rows(list, 12);
        assertTrue(rows[rows.length - 1], rows.length == 12 && rows[11].startsWith("矿机AS9"));
    }

    @Test
    public void miningTotalsAndMachineDetail() {
        Model.User user = Host.signIn();
        Info.Machine machine = Info.of(Host.server()).addMachine(user, "蚂蚁矿机", "S9", "12000", "0.002", "15", "5", 10);

        MyCraneActivity cranes = open(MyCraneActivity.class, new Intent());
        ListView list = (ListView) cranes.findViewById(R.id.my_crane_lv);
        String[] rows = rows(list, 1);
        assertTrue(rows[0], rows[0].startsWith("蚂蚁矿机S9") && rows[0].contains("0.02BTC"));
        // The totals match the seeded figures over 10: 0.002 × 10 = 0.02BTC of profit and 15 × 10
        // = 150CNY of electricity.
        assertEquals("0.02BTC", text(cranes, R.id.header_crane_total_profit));
        assertEquals("0.002BTC", text(cranes, R.id.header_crane_yesterday_profit));
        assertEquals("150.0CNY", text(cranes, R.id.header_crane_total_elefee));
        assertEquals("5.0CNY", text(cranes, R.id.header_crane_yesterday_fixfee));

        // Position 1 is clicked; its item id must be the machine's id, carried on as the String
        // extra "id".
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent next = shadowOf(cranes).getNextStartedActivity();
        assertEquals(String.valueOf(machine.id), next.getStringExtra("id"));
        CraneDetailActivity detail = open(CraneDetailActivity.class, next);
        Host.waitFor(() -> text(detail, R.id.item_crane_title).equals("蚂蚁矿机S9"));
        assertEquals("¥12000", text(detail, R.id.item_crane_prifit));
        assertEquals("0.02BTC", text(detail, R.id.header_crane_total_profit));
        assertEquals("0.002BTC", text(detail, R.id.header_crane_yesterday_profit));
        assertEquals("15CNY", text(detail, R.id.header_crane_yesterday_elefee));
        // The detail screen's figures: yesterday's electricity is 15, and the total fixed fee is 5
        // × 10 = 50.
        assertEquals("50CNY", text(detail, R.id.header_crane_total_fixfee));
    }
}
