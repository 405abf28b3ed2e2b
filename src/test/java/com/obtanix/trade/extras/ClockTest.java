/*
 * Tests the price-alarm screen. ClockActivity pages one ClockFragment per coin in clock_vp, each
 * with higher and lower price fields, add buttons and a list of alarms. page switches to a tab and
 * waits for that coin's fragment and for its shown price to equal the model's last price, since
 * the input checks compare against it. The exchange's alarms live in
 * Info.of(Host.server()).alerts: seed inserts them directly with the device's push registration id
 * so the screen fetches them, and alerts filters them by coin. The tests then drive the rows'
 * toggle and delete views and check both the list and the model.
 */
package com.obtanix.trade.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.ClockActivity;
import com.obtanix.trade.fragment.ClockFragment;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import server.Info;
import server.Model;

/** J51-J52: price alarms per coin, kept by the exchange under the push token and in the local table. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    /** The page of the coin at tab, shown, once its last price has arrived. */
    static View page(ClockActivity clock, int tab, String code) {
        ((ViewPager) clock.findViewById(R.id.clock_vp)).setCurrentItem(tab);
        // Fragments attach after the pager moves, so the fragment is awaited and matched by its
        // coinEName argument rather than by position.
        Fragment fragment = Host.waitFor(() -> clock.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClockFragment && code.equals(f.getArguments().getString("coinEName")))
                .findFirst().orElse(null));
        String last = Model.text(Host.server().markets.get(code).last);
        // The wait ends only when the shown price matches the model's last price, so the later
        // higher-than and lower-than checks run against that value.
        Host.waitFor(() -> Host.text(fragment.getView(), R.id.clock_coin_price).equals(last));
        return fragment.getView();
    }

    static List<Info.Alert> alerts(String code) {
        return Info.of(Host.server()).alerts.stream().filter(a -> a.coin.equals(code)).collect(Collectors.toList());
    }

    static String rows(ListView list) {
        // The row texts are joined with '|' plus a trailing one, so a contains check can match
        // text from a single row.
        return String.join("|", Ui.rows(list, 0)) + "|";
    }

    @Test
    public void setHigherAndLowerAlarms() {
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().visible().get();
        View page = page(clock, 0, "btc");
        String last = Model.text(Host.server().markets.get("btc").last);
        EditText higher = (EditText) page.findViewById(R.id.clock_bigger_et);
        EditText lower = (EditText) page.findViewById(R.id.clock_lower_et);
        ListView list = (ListView) page.findViewById(R.id.clock_lv);
        int before = alerts("btc").size();

        // A lone "." is no price, a higher alarm equal to the last price is not higher, and 99999
        // as a lower alarm is above it. Each case is refused with a toast, and the model keeps its
        // count.
        higher.setText(".");
        page.findViewById(R.id.clock_bigger_iv).performClick();
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        lower.setText(".");
        page.findViewById(R.id.clock_lower_iv).performClick();
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        higher.setText(last);
        page.findViewById(R.id.clock_bigger_iv).performClick();
        assertEquals("提醒价格需高于最新成交价" + last, ShadowToast.getTextOfLatestToast());
        lower.setText("99999");
        page.findViewById(R.id.clock_lower_iv).performClick();
        assertEquals("提醒价格需低于最新成交价" + last, ShadowToast.getTextOfLatestToast());
        assertEquals(before, alerts("btc").size());

        higher.setText("99999");
        page.findViewById(R.id.clock_bigger_iv).performClick();
        Host.waitFor(() -> rows(list).contains("高于：99999"));
        lower.setText("1.5");
        page.findViewById(R.id.clock_lower_iv).performClick();
        Host.waitFor(() -> rows(list).contains("低于：1.5"));
        List<Info.Alert> alerts = alerts("btc");
        assertEquals(before + 2, alerts.size());
        // The new alerts are appended after the existing ones in the order they were added, so the
        // higher one sits at index before and the lower one at before + 1.
        Info.Alert high = alerts.get(before), low = alerts.get(before + 1);
        assertEquals("99999", high.max);
        assertEquals("1.5", low.min);
        assertEquals("2", high.device);

        // Adding the same higher price a second time is refused locally.
        higher.setText("99999");
        page.findViewById(R.id.clock_bigger_iv).performClick();
        assertEquals("请不要重复添加", ShadowToast.getTextOfLatestToast());
    }

    static Info.Alert seed(String code, String min, String max) {
        Info.Alert alert = new Info.Alert();
        // The id is 900000 plus nanoTime modulo 90000; a remainder of 12345 gives 912345.
        alert.id = 900000 + (int) (System.nanoTime() % 90000);
        // The alert is stored under this device's push registration id, so the screen's fetch by
        // token returns it.
        alert.token = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
        alert.coin = code;
        alert.min = min;
        alert.max = max;
        Info.of(Host.server()).alerts.add(alert);
        return alert;
    }

    /** A fresh view of the row whose texts hold text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row from the adapter's current data
            // instead of reusing a recycled view. The method returns null when no row matches,
            // which the deletion checks rely on.
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    static boolean on(ListView list, String text) {
        return ((ToggleButton) row(list, text).findViewById(R.id.item_clock_cb)).isChecked();
    }

    @Test
    public void switchOffOnAndDeleteSyncedAlarms() {
        // Min 2.5 with max 0 shows as a lower alarm, and min 0 with max 1.25 shows as a higher
        // one; 1.25 must not be above ltc's last price, since re-enabling it is refused below.
        Info.Alert low = seed("ltc", "2.5", "0"), stale = seed("ltc", "0", "1.25");
        // kept is the model's live list, so the later contains and size checks see removals as
        // they happen.
        List<Info.Alert> kept = Info.of(Host.server()).alerts;
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().visible().get();
        ListView list = (ListView) page(clock, 1, "ltc").findViewById(R.id.clock_lv);
        Host.waitFor(() -> rows(list).contains("低于：2.5") && rows(list).contains("高于：1.25"));
        assertTrue(on(list, "低于：2.5") && on(list, "高于：1.25"));

        row(list, "低于：2.5").findViewById(R.id.item_clock_cb).performClick();   // off: the exchange forgets it, the row stays
        // Switching off removes the alert from the model but keeps the row unchecked. Switching on
        // again creates a new alert, which is found by its min value because its id is new.
        Host.waitFor(() -> !kept.contains(low) && !on(list, "低于：2.5"));
        row(list, "低于：2.5").findViewById(R.id.item_clock_cb).performClick();   // on again: a new alarm
        Info.Alert again = Host.waitFor(() -> alerts("ltc").stream().filter(a -> "2.5".equals(a.min)).findFirst().orElse(null));
        Host.waitFor(() -> on(list, "低于：2.5"));
        row(list, "低于：2.5").findViewById(R.id.message_right).performClick();   // swipe, delete an open one
        // Deleting an active alarm removes it both from the model and from the list.
        Host.waitFor(() -> !kept.contains(again) && row(list, "低于：2.5") == null);

        // The last price is read for the expected refusal message.
        String last = Model.text(Host.server().markets.get("ltc").last);
        row(list, "高于：1.25").findViewById(R.id.item_clock_cb).performClick();
        Host.waitFor(() -> !kept.contains(stale) && !on(list, "高于：1.25"));
        row(list, "高于：1.25").findViewById(R.id.item_clock_cb).performClick();   // no longer above the price
        assertEquals("提醒价格需高于最新成交价" + last, ShadowToast.getTextOfLatestToast());
        assertFalse(on(list, "高于：1.25"));
        // A row that is switched off exists only in the local table, so deleting it leaves the
        // model's list at the same size.
        int alarms = kept.size();
        row(list, "高于：1.25").findViewById(R.id.message_right).performClick();   // a closed one goes locally
        Host.waitFor(() -> row(list, "高于：1.25") == null);
        assertEquals(alarms, kept.size());
    }
}
