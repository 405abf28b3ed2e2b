/*
 * Helpers the trade tests share for driving the app's main activity in Robolectric and for reading
 * or changing state on the exchange model that Host.server() returns. main() starts that server
 * before it builds the activity. Tabs and pages are then reached by clicking the app's own views.
 * Every read or write of the Model here runs inside synchronized (model), so these test-thread
 * accesses are serialized on the model's lock.
 */
package com.obtanix.trade.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.fragment.TradeFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.Supplier;

import server.Model;

/** What the trade tests share: the main screen, its trade tab and the pages and dialogs on it. */
final class Screens {
    private Screens() { }

    static MainActivity main() {
        // Called first so the exchange exists before setup() runs the activity's lifecycle.
        Host.server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the bottom 交易 tab. */
    static TradeFragment tradeTab(MainActivity main) {
        main.findViewById(R.id.main_tab_trade).performClick();
        return (TradeFragment) main.getFragment(MainActivity.TAB_TRADE);
    }

    /** Taps sub-tab 0 买入, 1 卖出, 2 撤单 or 3 成交记录 of the trade tab. */
    static void subTab(TradeFragment trade, int index) {
        ((ViewGroup) trade.getView().findViewById(R.id.item_tab_container)).getChildAt(index).performClick();
    }

    /**
     * Returns the view of the first child fragment of the trade tab that is of the given type.
     * When none is attached it throws an AssertionError named after the type, so the test fails
     * there rather than later on a null view.
     */
    static View page(TradeFragment trade, Class<? extends Fragment> type) {
        for (Fragment f : trade.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing is checked and such a
        // dialog also gives "".
        return dialog == null || !dialog.isShowing() ? "" : Host.texts(dialog.getWindow().getDecorView());
    }

    /** Gives the user money on the exchange ("cny" or a coin code). */
    static void credit(Model.User user, String currency, String amount) {
        Model model = Host.server();
        synchronized (model) {
            // The amount is parsed exactly; buyRefusals passes "-900" here to lower a balance.
            model.credit(user, currency, new BigDecimal(amount));
        }
    }

    /** The best open price of a coin's book side ("buy" or "sell"), as the app shows it. */
    static String best(String coin, String flag) {
        Model model = Host.server();
        synchronized (model) {
            // Takes get(0) as the best price, so this relies on the book side being ordered best
            // first; an empty side throws IndexOutOfBoundsException.
            return Model.text(model.book(model.coin(coin), flag).get(0).price);
        }
    }

    /**
     * Host.waitFor for pages with a pull-to-refresh header: its scroll reposts itself until time has passed, so an
     * idle() of the paused looper never ends. This runs one task at a time and moves the clock 16 ms after each.
     */
    static <T> T waitScrolling(Supplier<T> done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        return Host.waitFor(done, () -> {
            // At most 500 tasks per check, so a header that keeps reposting cannot hang one wait
            // step; at 16 ms per task that moves the clock by up to 8 s.
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
        });
    }

    /** Sets a coin's last price on the exchange (null keeps it) and returns the one before. */
    static BigDecimal setLast(String coin, BigDecimal last) {
        Model model = Host.server();
        synchronized (model) {
            // An unknown coin gives a null market and throws NullPointerException here.
            BigDecimal before = model.markets.get(coin).last;
            if (last != null) {
                model.markets.get(coin).last = last;
            }
            return before;
        }
    }
}
