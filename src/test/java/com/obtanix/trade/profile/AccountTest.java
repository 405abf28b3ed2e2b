/*
 * Checks the Me tab and the asset screen against balances seeded on the test exchange server
 * through Host. Each test signs in, credits or reserves amounts for the server's user, and opens
 * MainActivity. Screens.openMe then waits until the tab shows that user, and the test reads views
 * and the Intents that clicks start. The real-name gate is checked both ways: an unverified user's
 * CNY deposit shows a dialog whose 确认 opens RenZhengActivity. Once nameauth is set and the tab has
 * reloaded it, the same click opens RmbRechargeActivity. amounts joins a row's four amount texts
 * so that one assertion covers a whole row.
 */
package com.obtanix.trade.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.CoinInActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.PropertyActivity;
import com.obtanix.trade.activity.RenZhengActivity;
import com.obtanix.trade.activity.RmbRechargeActivity;
import com.obtanix.trade.fragment.MeFragment;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import server.Model;

/** J23 the me tab's account summary and J24 the asset breakdown. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void meTabShowsAccountAndGatesMoneyOnRealName() {
        Model.User user = Host.signIn();
        Host.server().credit(user, "cny", new BigDecimal("1234.5"));
        // vip and the message are set on the server's user before MainActivity is built, so the
        // tab's first fetch already sees them.
        user.vip = 1;
        user.messages.add(new Model.Message());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View me = Screens.openMe(main, user.email).getView();

        assertEquals(String.valueOf(user.uid), Host.text(main, R.id.uid));
        // With only CNY credited, the total equals the CNY balance, printed as 1234.5 with no
        // trailing zero.
        assertEquals("1234.5", Host.text(main, R.id.total_property_tv));
        assertEquals("净资产：1234.5", Host.text(main, R.id.property_tv));
        assertEquals(R.mipmap.me_header_vip,
                shadowOf(((ImageView) me.findViewById(R.id.head_picture_iv)).getDrawable()).getCreatedFromResId());
        // A wait rather than an immediate check, since the dot's visibility may change only after
        // the view first appears.
        Host.waitFor(() -> me.findViewById(R.id.me_message_dot).getVisibility() == View.VISIBLE);

        // not verified: CNY deposit asks for the real name first; 确认 opens the verification
        me.findViewById(R.id.rmb_in).performClick();
        // Null shows the gate stopped navigation and showed a dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("请完成实名认证"));
        Screens.tap("确认");
        Screens.assertNextScreen(RenZhengActivity.class, shadowOf(main).getNextStartedActivity());
        // coin deposit is not gated
        me.findViewById(R.id.coin_in).performClick();
        Intent coinIn = shadowOf(main).getNextStartedActivity();
        Screens.assertNextScreen(CoinInActivity.class, coinIn);
        assertEquals("比特币", coinIn.getStringExtra("coinName"));
    }

    @Test
    public void assetRowsShowEachCurrencyFromTheExchange() {
        Model.User user = Host.signIn();
        Host.server().credit(user, "cny", new BigDecimal("100"));
        // Model.add puts 20.5 straight into reserved rather than crediting it, so the CNY row
        // later reads available 100, loan 0, frozen 20.5 and total 100 + 20.5 = 120.5.
        Model.add(user.reserved, "cny", new BigDecimal("20.5"));
        Host.server().credit(user, "ltc", new BigDecimal("1.25"));
        // The smallest eight-decimal amount checks that tiny balances print as plain decimals.
        Host.server().credit(user, "btc", new BigDecimal("0.00000001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Host.appStarted();
        MeFragment me = Screens.openMe(main, user.email);
        me.getView().findViewById(R.id.zichan).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Screens.assertNextScreen(PropertyActivity.class, open);
        // the exchange's balances leave doge out while the screen loads
        Model.Coin doge = Host.server().coin("doge");
        // Row 0 of the asset list is CNY and the coins follow in server order, hence the offset of
        // one.
        int dogeRow = 1 + Host.server().coins.indexOf(doge);
        // The list is changed while holding the server's monitor, the same lock held when it is
        // restored below.
        synchronized (Host.server()) {
            Host.server().coins.remove(doge);
        }
        PropertyActivity property;
        ListView list;
        ListAdapter rows;
        // finally puts doge back at its old index even if loading fails. The coin indexes used
        // below, and later tests, depend on the original order.
        try {
            property = Robolectric.buildActivity(PropertyActivity.class, open).setup().visible().get();
            list = (ListView) property.findViewById(R.id.listview);
            rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Waits until the CNY row has amounts, which marks that the balances were loaded while
            // doge was absent.
            Host.waitFor(() -> !amounts(rows.getView(0, null, list)).isEmpty());
        } finally {
            synchronized (Host.server()) {
                Host.server().coins.add(dogeRow - 1, doge);
            }
        }
        // header: CNY plus the coin at its last price
        assertTrue(Double.parseDouble(Host.text(property, R.id.total_property_tv).substring(1)) > 120.5);
        assertEquals("¥100 ¥0 ¥20.5 ¥120.5", amounts(rows.getView(0, null, list)));
        // Looked up by index again because doge is back in the list, so rows line up with the full
        // coin list.
        int ltc = 1 + Host.server().coins.indexOf(Host.server().coin("ltc"));
        View ltcRow = rows.getView(ltc, null, list);
        assertEquals("LTC", ((TextView) ltcRow.findViewById(R.id.english_name)).getText().toString());
        assertEquals("1.25 0 0 1.25", amounts(ltcRow));
        View btcRow = rows.getView(1 + Host.server().coins.indexOf(Host.server().coin("btc")), null, list);
        assertEquals("0.00000001 0 0 0.00000001", amounts(btcRow));
        // doge's row, drawn in the CNY row's view, keeps neither its amounts nor its icon
        View reused = rows.getView(dogeRow, rows.getView(0, null, list), list);
        assertEquals("", amounts(reused));
        Drawable icon = ((ImageView) reused.findViewById(R.id.coin_image)).getDrawable();
        // Either no icon or any icon other than the CNY one passes.
        assertTrue(icon == null || shadowOf(icon).getCreatedFromResId() != R.mipmap.rmb_ic);

        // 充值: a coin opens its deposit screen; CNY asks an unverified user for the real name first
        ltcRow.findViewById(R.id.chongzhi).performClick();
        Intent coinIn = shadowOf(property).getNextStartedActivity();
        Screens.assertNextScreen(CoinInActivity.class, coinIn);
        assertEquals(Host.server().coin("ltc").name, coinIn.getStringExtra("coinName"));
        // Row 0 is CNY; the user is still unverified here, so the gate dialog appears.
        rows.getView(0, null, list).findViewById(R.id.chongzhi).performClick();
        Screens.tap("确认");
        Screens.assertNextScreen(RenZhengActivity.class, shadowOf(property).getNextStartedActivity());

        // once verified (the me tab has stored it), CNY goes straight to the deposit screen
        user.nameauth = 1;
        main.findViewById(R.id.main_tab_home).performClick();
        main.findViewById(R.id.main_tab_me).performClick();
        // Waits until UserPrefs holds "1", which the asset screen's next CNY click then sees.
        Host.waitFor(() -> "1".equals(UserPrefs.getInstance().getNameauth(main)));
        rows.getView(0, null, list).findViewById(R.id.chongzhi).performClick();
        Screens.assertNextScreen(RmbRechargeActivity.class, shadowOf(property).getNextStartedActivity());
    }

    /** A row's available, loan, frozen and total amounts. */
    private static String amounts(View row) {
        // Each text gets a leading space and the result is trimmed: the CNY row gives "¥100 ¥0
        // ¥20.5 ¥120.5", and a row of four empty texts gives "".
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.keyong_money, R.id.jiedai_money, R.id.dongjie_money, R.id.all_money}) {
            out.append(' ').append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString().trim();
    }
}
