package com.obtanix.trade.extras;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** What the extras tests share: screens, their texts, lists and dialogs. */
final class Ui {
    private Ui() { }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean same(String expected, BigDecimal actual) {
        return new BigDecimal(expected).compareTo(actual) == 0;
    }

    /** The list of the shared list layout. */
    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.me_listview);
    }

    /** The texts of each row of a list (headers left out), once it has at least count rows. */
    static String[] rows(ListView list, int count) {
        int headers = list.getHeaderViewsCount();
        Host.waitFor(() -> list.getAdapter().getCount() - headers >= count);
        String[] rows = new String[list.getAdapter().getCount() - headers];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Host.texts(list.getAdapter().getView(i + headers, null, list));
        }
        return rows;
    }

    /** Waits for the latest shown dialog to hold text, and returns it. */
    static Dialog dialog(String text) {
        try {
            return Host.waitFor(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && texts(dialog).contains(text) ? dialog : null;
            });
        } catch (AssertionError e) {
            Dialog latest = ShadowDialog.getLatestDialog();
            throw new AssertionError("no dialog with " + text + "; latest: " + (latest == null ? null : texts(latest)));
        }
    }

    static String texts(Dialog dialog) {
        return Host.texts(dialog.getWindow().getDecorView());
    }
}
