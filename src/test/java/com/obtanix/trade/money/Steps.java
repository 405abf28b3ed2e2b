/*
 * Drives the money screens under Robolectric the way a user would. Each helper clicks a view or
 * sets its text, then reads back what that action produced: the next started Activity, the latest
 * popup window or the latest dialog. Several helpers wait on the test server through Host.waitFor,
 * so they rely on the app's background calls finishing. fillBankCard runs popup, tapRow, the wheel
 * dialog and type in a fixed order, because each step opens the view the next one reads.
 */
package com.obtanix.trade.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.AddBankCardActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.fragment.MeFragment;
import com.obtanix.trade.utils.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Objects;

import kankan.wheel.widget.WheelView;
import server.Model;

/** Steps the money tests share: screens the app opens, its dialogs and popups, a bank card added through the app. */
final class Steps {
    private Steps() { }

    /** The screen `from` starts next, checked to be `type` and set up with the app's own Intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Host.waitFor keeps asking until a started Intent is there, since a screen may start the
        // next one only after a background call. getNextStartedActivity takes the Intent off
        // Robolectric's queue, so a later call sees the one started after it.
        Intent intent = Host.waitFor(() -> shadowOf(from).getNextStartedActivity());
        // Comparing class names rather than whole Intents keeps the extras out of the check.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured Intent hands its extras to the new screen, just as the app
        // sent them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The cast means any TextView id works, EditText included; an id of another view type throws
     * ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A view of the latest popup (the app's pickers). */
    static View popup(int id) {
        // Reads the application-wide latest popup, so call it right after the click that opens the
        // popup; otherwise an older popup is returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Clicks row `index` of a list's adapter, as a tap on its text. */
    static void tapRow(ListView list, int index, int viewId) {
        // Builds a fresh row view from the adapter, with no convertView, and clicks its text view.
        // The click listener the adapter set on that view runs even though the list was never laid
        // out.
        list.getAdapter().getView(index, null, list).findViewById(viewId).performClick();
    }

    /** J41 on a new AddBankCardActivity; see {@link #fillBankCard}. */
    static AddBankCardActivity addBankCard(String bank, int province, String subbank, String number) {
        return fillBankCard(Robolectric.buildActivity(AddBankCardActivity.class).setup().get(), bank, province, subbank, number);
    }

    /** J41: a bank from the list, a province by the wheel and its first city, the sub-branch and number, then submit. */
    static AddBankCardActivity fillBankCard(AddBankCardActivity add, String bank, int province, String subbank, String number) {
        // The bank list popup exists only after this click, which is why popup() below can read
        // it.
        add.findViewById(R.id.chose_bank_lin).performClick();
        ListView banks = (ListView) popup(R.id.ppw_bank_lv);
        // Every row whose item equals bank is tapped, so duplicates are each tapped and an unknown
        // bank taps nothing.
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            if (bank.equals(banks.getAdapter().getItem(i))) {
                tapRow(banks, i, R.id.pop_bank_tv);
            }
        }
        add.findViewById(R.id.city).performClick();
        // The city picker is a dialog, not a popup, hence ShadowDialog. setCurrentItem takes a
        // zero-based province index.
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(province);
        // Confirm reads the wheels' current items, so it must come after the wheel is set.
        wheels.findViewById(R.id.btn_confirm).performClick();
        type(add, R.id.subbank, subbank);
        type(add, R.id.card_number, number);
        // Returns the same screen so callers can inspect it after the submit click.
        add.findViewById(R.id.commit).performClick();
        return add;
    }

    /** MainActivity's Me tab once it has read the user from the exchange (E30, as it does on every showing). */
    static Fragment meTab() {
        // visible() attaches the window, so tab clicks reach their views and the fragment gets a
        // view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // An empty stored nameauth means the tab's load has not yet written the user into
        // UserPrefs.
        Host.waitFor(() -> !UserPrefs.getInstance().getNameauth(main).isEmpty());
        // findFirst().get() throws if no MeFragment has been added.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MeFragment).findFirst().get();
    }

    /** J13 as the money screens use it: the captcha dialog from `button`, sent, and the code the exchange texted. */
    static String smsCode(Activity screen, int button, Model.User user) {
        // Remembering the last captcha lets the wait below tell the new one apart from one issued
        // earlier.
        String before = Host.server().lastCaptcha();
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null until the server records a captcha other than the one seen before the click;
        // that new one belongs to this dialog.
        String captcha = Host.waitFor(() -> Objects.equals(Host.server().lastCaptcha(), before) ? null : Host.server().lastCaptcha());
        ((TextView) dialog.findViewById(R.id.input_imageyanzhengma_message)).setText(captcha);
        dialog.findViewById(R.id.input_imageyanzhengma_negativeButton).performClick();
        // Waits for the code the server recorded for user.mobile, so it must be the number this
        // screen sends to.
        return Host.waitFor(() -> Host.server().lastCode(user.mobile));
    }
}
