/*
 * Checks the sign-up screen: asking for SMS or voice codes through the image-captcha dialog,
 * registering by phone or by email, and the refusals for a missing code or a number that already
 * has an account. open builds RegisterActivity with the account typed. Steps.codeDialog presses a
 * code button and fills the captcha dialog, whose working button is
 * input_imageyanzhengma_negativeButton. A successful registration is confirmed on both sides:
 * UserPrefs reports a login, and the model holds the user and a session for it.
 */
package com.obtanix.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.RegisterActivity;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Model;

/** J13 get a verification code (on the sign-up screen) and J14 register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final Model model = Host.server();

    private RegisterActivity open(String account) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Steps.type(register, R.id.register_number_et, account);
        return register;
    }

    @Test
    public void voiceCodeAfterWrongCaptcha() {
        String mobile = Steps.mobile();
        RegisterActivity register = open(mobile);
        // A wrong captcha is typed. The model answers with the captcha-error dialog and draws a
        // new captcha, which captchaAfter(first) waits for, while the code dialog stays open and
        // no code exists for the number.
        AlertDialog dialog = Steps.codeDialog(register.findViewById(R.id.register_phonecode_voicecode_tv), false);
        String first = model.lastCaptcha();
        Dialog error = Steps.click(dialog.findViewById(R.id.input_imageyanzhengma_negativeButton));
        assertTrue(Steps.text(error), Steps.text(error).contains("图形验证码错误"));
        String second = Steps.captchaAfter(first);
        assertTrue(dialog.isShowing());
        assertNull(model.lastCode(mobile));

        // After the error is closed, the fresh captcha goes into the same dialog. Pressing again
        // succeeds: the dialog closes, the success toast shows and the last message to the number
        // is the voice code.
        Steps.ok(error);
        ((TextView) dialog.findViewById(R.id.input_imageyanzhengma_message)).setText(second);
        dialog.findViewById(R.id.input_imageyanzhengma_negativeButton).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        assertEquals("验证码获取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(model.lastSent(mobile).text, model.lastSent(mobile).text.startsWith("语音验证码"));
    }

    @Test
    public void registerByPhoneLogsIn() {
        String mobile = Steps.mobile();
        RegisterActivity register = open(mobile);
        // requestCode waits until the dialog closes, so model.lastCode already holds the code to
        // type.
        Steps.requestCode(register.findViewById(R.id.register_phonecode_ct));
        Steps.type(register, R.id.register_phonecode_et, model.lastCode(mobile));
        Steps.type(register, R.id.register_pwd_et, "secret1");
        Steps.type(register, R.id.register_tradepwd_et, "trade123");
        register.findViewById(R.id.register_commit).performClick();

        Host.waitFor(() -> UserPrefs.getInstance().isLoggedIn(register));
        Model.User user = model.user(mobile);
        assertNotNull(user);
        // The trade password is stored as typed at registration.
        assertEquals("trade123", user.pwdtrade);
        assertEquals(mobile, UserPrefs.getInstance().getNumber(register));
        assertTrue(model.sessions.values().stream().anyMatch(session -> session.uid == user.uid));
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerByEmailNeedsNoCodeAndShowsTheMeTab() {
        // MainActivity is built first so that it is already running when the registration
        // finishes. The email tab asks for no code, so the commit goes straight through.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.header_login_register_tab_email).performClick();
        String email = "r" + System.nanoTime() + "@mail.example";
        Steps.type(register, R.id.register_number_et, email);
        Steps.type(register, R.id.register_pwd_et, "secret1");
        Steps.type(register, R.id.register_tradepwd_et, "trade123");
        register.findViewById(R.id.register_commit).performClick();

        Host.waitFor(() -> UserPrefs.getInstance().isLoggedIn(register));
        assertEquals(1, model.user(email).actype);
        // the running main screen is told to show the me tab
        Host.waitFor(() -> ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem() == MainActivity.TAB_ME);
    }

    @Test
    public void phoneRulesCodeAndTakenNumber() {
        String mobile = Steps.mobile();
        RegisterActivity register = open(mobile);
        Steps.type(register, R.id.register_pwd_et, "secret1");
        Steps.type(register, R.id.register_tradepwd_et, "trade123");
        // Committing without an SMS code stops in the app with a toast asking for the code.
        register.findViewById(R.id.register_commit).performClick();
        Host.waitFor(() -> "请输入短信验证码".equals(ShadowToast.getTextOfLatestToast()));

        // a number that already has an account: the code dialog closes with the server's word
        model.addUser(mobile, "secret1", "trade123");
        // The right captcha is used, so the refusal is caused by the existing account rather than
        // by the captcha; the dialog closes, no code is made and no login happens.
        AlertDialog dialog = Steps.codeDialog(register.findViewById(R.id.register_phonecode_ct), true);
        Dialog error = Steps.click(dialog.findViewById(R.id.input_imageyanzhengma_negativeButton));
        assertTrue(Steps.text(error), Steps.text(error).contains("账户已经存在，您可以直接登录"));
        assertFalse(dialog.isShowing());
        assertNull(model.lastCode(mobile));
        assertFalse(UserPrefs.getInstance().isLoggedIn(register));
    }
}
