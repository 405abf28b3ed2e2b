/*
 * Runs the app's real launch path under Robolectric against the exchange server from Host. It
 * finds the launcher activity from the manifest instead of naming it, waits for it to start
 * MainActivity, and builds that activity with the same intent. It then runs the main looper until
 * the HomeFragment's list holds a data row below its headers. Each row's visible texts are printed
 * and checked for the bitcoin label and a yuan price.
 */
package com.obtanix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.adapter.HomeCoinAdapter;
import com.obtanix.trade.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as a phone does it: the launcher of the manifest, its wait, then MainActivity whose home tab lists
 * each coin with its prices from the exchange. `mvn -q test -Dtest=AppStartTest` prints that list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherReachesMainWithHomeQuotes() throws Exception {
        // Started before any activity, so the app's first requests find the server.
        Host.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = Host.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();

        // The HomeFragment's root view must be the ListView itself, otherwise the cast fails.
        ListView home = (ListView) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().getView();
        ListAdapter rows = Host.waitFor(() -> {
            ListAdapter adapter = home.getAdapter();
            // The adapter counts header rows too, so only a count above the header count shows
            // that data arrived; returning null keeps waitFor looping.
            return adapter != null && adapter.getCount() > home.getHeaderViewsCount() ? adapter : null;
        });
        assertTrue(rows.getItem(home.getHeaderViewsCount()) != null);
        // A list with headers wraps its adapter in HeaderViewListAdapter, so the coin adapter is
        // reached through getWrappedAdapter.
        HomeCoinAdapter coins = (HomeCoinAdapter) ((android.widget.HeaderViewListAdapter) rows).getWrappedAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < coins.getCount(); i++) {
            shown.append(Host.texts(coins.getView(i, null, home))).append('\n');
        }
        System.out.print(shown);
        assertTrue(shown.toString(), shown.toString().contains("比特币・BTC"));
        assertTrue(shown.toString(), shown.toString().contains("¥"));
    }
}
