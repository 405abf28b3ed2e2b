/*
 * Static helpers for Robolectric tests. open runs a screen through its full setup lifecycle, same
 * compares decimals by value, and list, rows and texts read what a list or dialog shows through
 * Host.texts.
 */
package com.obtanix.trade.extras;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** What the extras tests share: screens, their texts, lists and dialogs. */
final class Ui {
    private Ui() { }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the given intent at screen inside the test application, so callers pass
        // only extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static boolean same(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "1.50" and 1.5 count as the same.
        return new BigDecimal(expected).compareTo(actual) == 0;
    }

    /** The list of the shared list layout. */
    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.me_listview);
    }

    /** The texts of each row of a list (headers left out), once it has at least count rows. */
    static String[] rows(ListView list, int count) {
        int headers = list.getHeaderViewsCount();
        // The wait needs at least count rows beyond the headers, but the array is sized by the
        // rows actually present, so it may hold more than count.
        Host.waitFor(() -> list.getAdapter().getCount() - headers >= count);
        String[] rows = new String[list.getAdapter().getCount() - headers];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Host.texts(list.getAdapter().getView(i + headers, null, list));
        }
        return rows;
    }

    static String texts(Dialog dialog) {
        return Host.texts(dialog.getWindow().getDecorView());
    }
}
