/*
 * Exercises MainActivity's tab bar, its in-app navigation broadcast, its reaction to connectivity
 * changes and the night-mode switch on the Me tab. main() starts the server model and turns the
 * static loan flag on before building the activity, because the loan tab is hidden when that flag
 * is off. Navigation and connectivity are driven by sending broadcasts and then idling the main
 * looper, so the receivers have run before the checks. Static state changed here, the refresh
 * period and the default night mode, is restored in finally blocks so other tests start from the
 * defaults.
 */
package com.obtanix.trade.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.fragment.TradeFragment;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J2 main screen tabs and navigation, J5 connectivity and the polling period, J64 night mode. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The action the activity listens on for navigation requests. The go and coinName extras
     * choose the destination.
     */
    private static final String NAVIGATION = "https://appapi.exchange.examplecom.obtanix.trade.MainActivity";

    private static MainActivity main() {
        Host.server();
        AllCoinConfig.loanEnabled = true; // as the start leaves it when the exchange lends
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private static boolean checked(MainActivity main, int tab) {
        return ((RadioButton) main.findViewById(tab)).isChecked();
    }

    @Test
    public void loanAndMeTabsAskForLoginAndBroadcastsNavigate() {
        MainActivity main = main();
        // Without a sign-in both tabs must refuse. The current index stays home and the home radio
        // is checked again, so the bar never marks a tab that is not shown.
        for (int tab : new int[]{R.id.main_tab_loan, R.id.main_tab_me}) {
            main.findViewById(tab).performClick();
            // Idling the main looper runs anything the click posted before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.TAB_HOME, main.currentIndex);
            assertTrue(checked(main, R.id.main_tab_home));
            assertFalse(checked(main, tab));
        }
        // The latest dialog is the login prompt left by the second refused tab.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(login.getWindow().getDecorView()).contains("请先登录账户"));
        Ui.tap(login, "立即登录");
        // Its 立即登录 button must open the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once signed in, the same tab opens directly.
        Host.signIn();
        main.findViewById(R.id.main_tab_me).performClick();
        assertEquals(MainActivity.TAB_ME, main.currentIndex);
        assertTrue(checked(main, R.id.main_tab_me));

        // go=sell with a coin name switches to the trade tab on its second page, index 1, titled
        // with the coin name plus 交易.
        main.sendBroadcast(new Intent(NAVIGATION).putExtra("go", "sell").putExtra("coinName", "莱特币"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_TRADE, main.currentIndex);
        TradeFragment trade = (TradeFragment) main.getFragment(MainActivity.TAB_TRADE);
        assertEquals(1, trade.currentTab);
        assertEquals("莱特币交易", ((TextView) main.findViewById(R.id.baseactivity_center_tv)).getText().toString());

        main.sendBroadcast(new Intent(NAVIGATION));   // no destination: the screen stays
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_TRADE, main.currentIndex);

        // A logout request brings the screen back to home.
        main.sendBroadcast(new Intent(NAVIGATION).putExtra("go", "logout"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_HOME, main.currentIndex);
    }

    @Test
    public void connectivityChangePicksThePollingPeriod() {
        MainActivity main = main();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data stays connected throughout and only wifi is toggled, so each broadcast tests
        // the wifi rule alone.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifiOn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        try {
            // Starting from 0 proves the 5 seen next was written by the receiver and not left over
            // from another test.
            AllCoinConfig.refreshInterval = 0;
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOn);
            changed(main);
            // With wifi connected the period is 5 seconds.
            assertEquals(5, AllCoinConfig.refreshInterval);

            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
            changed(main);
            // With wifi gone and the default normal mode it is 15 seconds.
            assertEquals(15, AllCoinConfig.refreshInterval);

            // real-time refresh chosen in the settings keeps 5 s on mobile data too
            UserPrefs.getInstance().setShuaxinRealtime(main, "1");
            changed(main);
            assertEquals(5, AllCoinConfig.refreshInterval);
        } finally {
            // refreshInterval is static, so it is put back to 15, the normal period, whatever the
            // assertions did.
            AllCoinConfig.refreshInterval = 15;
        }
    }

    /** The colour behind the Me tab's rows: the window's background, which its page leaves showing. */
    private static int pageBackground(MainActivity main) {
        // The cast expects the window background to be a plain ColorDrawable in both the day and
        // night themes.
        return ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor();
    }

    private static void changed(MainActivity main) {
        // Sends the system connectivity action, then idles the looper so the receiver has run by
        // the time this returns.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nightSwitchRedrawsTheScreenInTheNightTheme() {
        Host.server();
        Host.signIn();
        AllCoinConfig.loanEnabled = true;
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup().visible();
        try {
            // The day colour is taken before switching, so the night check can compare against it
            // and the switch back can match it exactly.
            int day = pageBackground(screen.get());
            screen.get().findViewById(R.id.main_tab_me).performClick();
            screen.get().findViewById(R.id.me_night_sw).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Two checks are made. The process-wide default mode is what new screens use, and this
            // activity's own configuration shows its resources are already night ones.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            int uiMode = screen.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode);
            assertNotEquals(day, pageBackground(screen.get()));
            // text painted white on a picture stays white at night
            TextView loginTitle = (TextView) Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.baseactivity_center_tv);
            assertEquals(0xFFFFFFFF, loginTitle.getCurrentTextColor());

            // a main screen opened in the night shows the switch on, and switching it off brings the day back
            ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup().visible();
            next.get().findViewById(R.id.main_tab_me).performClick();
            Switch night = (Switch) next.get().findViewById(R.id.me_night_sw);
            assertTrue(night.isChecked());
            night.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(day, pageBackground(next.get()));
        } finally {
            // The default night mode is process-wide, so it is reset to day even if an assertion
            // failed.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
