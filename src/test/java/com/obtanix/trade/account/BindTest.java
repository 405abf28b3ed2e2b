/*
 * Walks the account-binding screens end to end against the exchange server. Each test signs a user
 * in through Host and opens screens by clicking and following the intent the app itself starts. It
 * then fills fields and checks both the dialog the app shows and the state left in the server's
 * model and in UserPrefs. next joins a click to the screen it opens, and Steps supplies the
 * typing, clicking and dialog helpers.
 */
package com.obtanix.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.BindEmailActivity;
import com.obtanix.trade.activity.BindEmailSuccessActivity;
import com.obtanix.trade.activity.BindMobileActivity;
import com.obtanix.trade.activity.BindMobileSuccessActivity;
import com.obtanix.trade.activity.SettingActivity;
import com.obtanix.trade.activity.UnBindMobileActivity;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Model;

/** J20 bind or change the e-mail, J21 bind a mobile number, J22 unbind it. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * Field initializers run once per test instance, so the server is started before any test body
     * runs.
     */
    private final Model model = Host.server();
    private final UserPrefs prefs = UserPrefs.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();

    /** Clicks the view and opens the screen it starts, with the app's intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, View clicked, Class<T> expected) {
        clicked.performClick();
        // The app may wait on a network answer before starting the next screen, so the helper
        // waits for the started intent.
        Intent intent = Host.waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The app's own intent is passed on, so extras set by the previous screen reach the new
        // one.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void bindEmailFromSettings() {
        Model.User user = Host.signIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        BindEmailActivity bind = next(setting, setting.findViewById(R.id.bin_email), BindEmailActivity.class);
        // nanoTime makes the address new on each run, so the bind never meets an address that is
        // already taken.
        String email = "ne" + System.nanoTime() + "@mail.example";
        Steps.type(bind, R.id.eamil, email);
        Dialog done = Steps.click(bind.findViewById(R.id.commit));
        assertTrue(Steps.text(done), Steps.text(done).contains("操作成功"));
        // user.email is read from the server's model, which proves the request reached the server;
        // the prefs check then proves the app stored the address locally.
        assertEquals(email, user.email);
        assertEquals(email, prefs.getEmail(bind));

        BindEmailSuccessActivity success = next(bind, done.findViewById(R.id.positiveButton), BindEmailSuccessActivity.class);
        // Because the address always starts with "ne" and ends with the fixed domain, the expected
        // masking keeps those two characters and the domain and shows "**" in place of the rest of
        // the local part.
        assertEquals("ne**@mail.example", ((TextView) success.findViewById(R.id.bind_eamil)).getText().toString());
    }

    @Test
    public void changeEmailTakenByOther() {
        // Another account already owns this address, so the server has to refuse it for the
        // signed-in user.
        Model.User other = model.addUser("o" + System.nanoTime() + "@mail.example", "secret1", "trade123");
        Host.signIn();
        // Set locally so the test can check that the refused change leaves it untouched.
        prefs.setEmail(app, "old@mail.example");
        BindEmailSuccessActivity bound = Robolectric.buildActivity(BindEmailSuccessActivity.class).setup().get();
        BindEmailActivity change = next(bound, bound.findViewById(R.id.baseactivity_right_tv), BindEmailActivity.class);
        // Opening the bind screen from the success screen gives its button the change wording.
        assertEquals("确认修改", ((TextView) change.findViewById(R.id.commit)).getText().toString());
        Steps.type(change, R.id.eamil, other.email);
        Dialog error = Steps.click(change.findViewById(R.id.commit));
        assertTrue(Steps.text(error), Steps.text(error).contains("该邮箱已被其他账户使用"));
        assertEquals("old@mail.example", prefs.getEmail(change));
    }

    @Test
    public void bindMobileFromSettings() {
        Model.User user = Host.signIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        BindMobileActivity bind = next(setting, setting.findViewById(R.id.bin_phone), BindMobileActivity.class);
        String mobile = Steps.mobile();
        Steps.type(bind, R.id.phone_number, mobile);
        Steps.requestCode(bind.findViewById(R.id.get_message_code));
        // The code is taken from what the server recorded for this number, not from the screen.
        Steps.type(bind, R.id.phone_code, model.lastCode(mobile));
        // A wrong trade password is tried first: the bind must fail and leave the mobile flag
        // empty.
        Steps.type(bind, R.id.trade_password, "wrong00");
        Dialog error = Steps.click(bind.findViewById(R.id.commit));
        assertTrue(Steps.text(error), Steps.text(error).contains("交易密码错误"));
        // The error dialog is closed so the same screen can be submitted again.
        Steps.ok(error);
        assertEquals("", prefs.getMoflag(bind));

        Steps.type(bind, R.id.trade_password, "trade123");
        Dialog done = Steps.click(bind.findViewById(R.id.commit));
        assertTrue(Steps.text(done), Steps.text(done).contains("绑定成功"));
        assertEquals(mobile, user.mobile);
        assertEquals("1", prefs.getMoflag(bind));
        BindMobileSuccessActivity success = next(bind, done.findViewById(R.id.positiveButton), BindMobileSuccessActivity.class);
        // The number appears masked, with its first three digits, four stars, and the digits from
        // index 7 on; for example, 13812345678 appears as 138****5678.
        assertTrue(Host.texts(success.getWindow().getDecorView()).contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));
    }

    @Test
    public void unbindMobile() {
        Model.User user = Host.signIn();
        String mobile = Steps.mobile();
        // Set directly on the model, so the server sees a bound number without going through the
        // bind flow.
        user.mobile = mobile;
        // what the Me tab keeps of a bound mobile (J23)
        prefs.setMobile(app, mobile);
        prefs.setMoflag(app, "1");
        BindMobileSuccessActivity bound = Robolectric.buildActivity(BindMobileSuccessActivity.class).setup().get();
        UnBindMobileActivity unbind = next(bound, bound.findViewById(R.id.baseactivity_right_tv), UnBindMobileActivity.class);
        Steps.requestCode(unbind.findViewById(R.id.get_message_code));
        // A code requested from this screen is recorded with the purpose "cancel".
        assertEquals("cancel", model.lastSent(mobile).purpose);
        Steps.type(unbind, R.id.phone_code, model.lastCode(mobile));
        Steps.type(unbind, R.id.trade_code, "trade123");
        Dialog done = Steps.click(unbind.findViewById(R.id.commit));
        assertTrue(Steps.text(done), Steps.text(done).contains("解绑成功"));
        assertEquals("", user.mobile);
        assertEquals("", prefs.getMoflag(unbind));
        // After unbinding, confirming the dialog leads back to the bind screen.
        next(unbind, done.findViewById(R.id.positiveButton), BindMobileActivity.class);
    }
}
