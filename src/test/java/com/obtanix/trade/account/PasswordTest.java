/*
 * Exercises forgotten-password recovery by phone and by email, and the screens that change the
 * login and trade passwords, against the model from Host.server(). Recovery needs the image
 * captcha the screen loads when it opens, so openFind records lastCaptcha first and waits for a
 * newer one. The phone path requests an SMS code through Steps.requestCode, reads it from
 * model.lastCode and follows the started Intent into ResetPasswordActivity. The change tests sign
 * in with Host.signIn, fill the shared field ids and check both the dialog text and the model
 * user's pwd or pwdtrade, which change only on success.
 */
package com.obtanix.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.FindPasswordActivity;
import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.activity.LoginPasswordActivity;
import com.obtanix.trade.activity.ResetPasswordActivity;
import com.obtanix.trade.activity.TradePasswordActivity;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Model;

/** J17 recover a forgotten password, J18 change the login password, J19 change the trade password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private final Model model = Host.server();

    private FindPasswordActivity openFind() {
        // The captcha is captured before the activity is built, so captchaAfter waits for the one
        // this screen requested. Its text is dropped here: the phone path needs none, and the
        // email path reads model.lastCaptcha after this wait.
        String before = model.lastCaptcha();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        Steps.captchaAfter(before);
        return find;
    }

    @Test
    public void recoverByPhoneThenLogIn() {
        String mobile = Steps.mobile();
        Model.User user = model.addUser(mobile, "secret1", "trade123");
        FindPasswordActivity find = openFind();
        find.findViewById(R.id.header_findpassword_tab_phone).performClick();
        Steps.type(find, R.id.find_password_number_phone_et, mobile);
        // requestCode returns only after the code dialog has closed with the success toast, so
        // lastCode already holds the SMS code.
        Steps.requestCode(find.findViewById(R.id.find_password_code_bt));
        Steps.type(find, R.id.find_password_code_et, model.lastCode(mobile));
        find.findViewById(R.id.find_password_commit).performClick();

        // A verified code starts the reset screen. Robolectric only records the Intent, so the
        // test builds ResetPasswordActivity from that same Intent to keep whatever extras it
        // carries.
        Intent next = Host.waitFor(() -> shadowOf(find).getNextStartedActivity());
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The reset screen draws its own captcha, so a new before value is needed.
        String before = model.lastCaptcha();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        Steps.type(reset, R.id.reset_password_imagecode_et, Steps.captchaAfter(before));
        Steps.type(reset, R.id.reset_password_pwd_et, "newpass1");
        Steps.type(reset, R.id.reset_password_repwd_et, "newpass1");
        Dialog done = Steps.click(reset.findViewById(R.id.reset_password_commit));
        assertTrue(Steps.text(done), Steps.text(done).contains("密码重置成功"));
        Steps.ok(done);
        // Confirming the dialog finishes the reset screen, and the find screen is already
        // finishing, so both close together.
        Host.waitFor(reset::isFinishing);
        assertTrue(find.isFinishing());
        assertEquals("newpass1", user.pwd);

        // Logging in with the new password proves that the model accepted the reset.
        LoginActivity login = Steps.login(mobile, "newpass1");
        Host.waitFor(() -> UserPrefs.getInstance().isLoggedIn(login));
    }

    @Test
    public void recoverByEmailMailsLink() {
        String email = "f" + System.nanoTime() + "@mail.example";
        model.addUser(email, "secret1", "trade123");
        FindPasswordActivity find = openFind();
        Steps.type(find, R.id.find_password_number_email_et, email);
        // On the email path the code field carries the image captcha. lastCaptcha is read after
        // openFind's wait, so it is this screen's captcha.
        Steps.type(find, R.id.find_password_code_et, model.lastCaptcha());
        Dialog sent = Steps.click(find.findViewById(R.id.find_password_commit));
        assertTrue(Steps.text(sent), Steps.text(sent).contains("重置密码邮件已发送至" + email));
        // The purpose forgetpw on the last message sent to the address tells a reset mail apart
        // from other mails.
        assertEquals("forgetpw", model.lastSent(email).purpose);
        Steps.ok(sent);
        assertTrue(find.isFinishing());
    }

    private static void typeLoginPassword(LoginPasswordActivity screen, String old, String pwd, String again) {
        // The third field is the repeat of the new password, so giving it a different value tests
        // the mismatch rule.
        Steps.type(screen, R.id.old_password, old);
        Steps.type(screen, R.id.new_password, pwd);
        Steps.type(screen, R.id.again_password, again);
    }

    @Test
    public void changeLoginPassword() {
        Model.User user = Host.signIn();
        LoginPasswordActivity screen = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        typeLoginPassword(screen, "secret1", "newpass1", "newpass1");
        Dialog done = Steps.click(screen.findViewById(R.id.commit));
        assertTrue(Steps.text(done), Steps.text(done).contains("恭喜您，修改成功"));
        Steps.ok(done);
        assertTrue(screen.isFinishing());
        assertEquals("newpass1", user.pwd);
    }

    @Test
    public void loginPasswordRules() {
        Model.User user = Host.signIn();
        LoginPasswordActivity screen = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        // Each row holds the old password, the new one, the repeat and a fragment of the expected
        // error: a mismatched repeat, a three-character password that is too short, and a wrong
        // old password.
        String[][] cases = {
                {"secret1", "newpass1", "newpass2", "两次密码输入不正确，请重新输入"},
                {"secret1", "abc", "abc", "密码长度太短，请重新输入"},
                {"wrong00", "newpass1", "newpass1", "原登录密码错误"}};
        // The same screen is reused, so each case overwrites all three fields and closes its
        // dialog before the next click.
        for (String[] input : cases) {
            typeLoginPassword(screen, input[0], input[1], input[2]);
            Dialog error = Steps.click(screen.findViewById(R.id.commit));
            assertTrue(Steps.text(error), Steps.text(error).contains(input[3]));
            Steps.ok(error);
        }
        // None of the refused attempts may reach the model.
        assertEquals("secret1", user.pwd);
    }

    private static void typeTradePassword(TradePasswordActivity screen, String oldTrade) {
        // The login password secret1 is always right here, so only the old trade password decides
        // whether the change goes through.
        Steps.type(screen, R.id.old_password, "secret1");
        Steps.type(screen, R.id.old_trade_password, oldTrade);
        Steps.type(screen, R.id.new_trade_password, "trade456");
        Steps.type(screen, R.id.again_trade_password, "trade456");
    }

    @Test
    public void changeTradePassword() {
        Model.User user = Host.signIn();
        TradePasswordActivity screen = Robolectric.buildActivity(TradePasswordActivity.class).setup().get();
        // The wrong old trade password comes first, and pwdtrade must stay trade123. The same
        // screen is then refilled and submitted again.
        typeTradePassword(screen, "wrong00");
        Dialog error = Steps.click(screen.findViewById(R.id.commit));
        assertTrue(Steps.text(error), Steps.text(error).contains("原交易密码错误"));
        Steps.ok(error);
        assertEquals("trade123", user.pwdtrade);

        typeTradePassword(screen, "trade123");
        Dialog done = Steps.click(screen.findViewById(R.id.commit));
        assertTrue(Steps.text(done), Steps.text(done).contains("恭喜您，修改成功"));
        Steps.ok(done);
        assertTrue(screen.isFinishing());
        assertEquals("trade456", user.pwdtrade);
    }
}
