/*
 * Drives the login screen end to end against the exchange model from Host.server(). Each test
 * makes a fresh account with addUser, types into the views and clicks, then waits until UserPrefs
 * reports a login or the model's sessions change. Steps supplies the shared typing, dialog and
 * captcha helpers. leaveAccount moves focus off the account field, which triggers the lookup that
 * decides whether the captcha row or the login_ga row appears. One test works
 * PersistentCookieStore directly through a java.net.CookieManager, and the log-out test runs
 * MainActivity, SettingActivity and LoginPasswordActivity in turn to check that the session ends
 * in the app and in the model.
 */
package com.obtanix.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.activity.LoginPasswordActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.SettingActivity;
import com.obtanix.trade.utils.PersistentCookieStore;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Model;

/** J15 log in (with its account lookup and saved accounts) and J16 log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The model is read for its users and sessions, and every test adds its own account from
     * account(), so no test depends on users left by another.
     */
    private final Model model = Host.server();
    private final UserPrefs prefs = UserPrefs.getInstance();

    private static String account() {
        // System.nanoTime makes each account distinct within the run, so addUser never meets a
        // duplicate and saved-account lists can tell the tests' accounts apart.
        return "l" + System.nanoTime() + "@mail.example";
    }

    /** Leaves the account field, which asks the exchange what this account needs besides the password. */
    private static void leaveAccount(LoginActivity login) {
        // Focus goes to the account field first, so that the second request is a real focus change
        // away from it even if the password field already had focus.
        login.findViewById(R.id.login_number_et).requestFocus();
        login.findViewById(R.id.login_pwd_et).requestFocus();
    }

    @Test
    public void logInSavesAccount() {
        String account = account();
        Model.User user = model.addUser(account, "secret1", "trade123");
        LoginActivity login = Steps.login(account, "secret1");

        // Steps.login only submits and the answer arrives later, so the test waits for UserPrefs
        // before reading anything. With a single login, the last account and the saved list are
        // both just this account.
        Host.waitFor(() -> prefs.isLoggedIn(login));
        assertEquals(account, prefs.getNumber(login));
        assertEquals(account, prefs.getNumbers(login));
        assertTrue(login.isFinishing());
        // The model must also hold a session for this user's uid, not only the app's prefs.
        assertTrue(model.sessions.values().stream().anyMatch(session -> session.uid == user.uid));

        // A second, freshly built LoginActivity reads the saved prefs on setup: the account field
        // is prefilled and the saved-accounts container lists the account.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(account, ((EditText) again.findViewById(R.id.login_number_et)).getText().toString());
        assertTrue(Host.texts(again.findViewById(R.id.login_more_number_containter)).contains(account));
    }

    @Test
    public void wrongPasswordThenCaptcha() {
        String account = account();
        model.addUser(account, "secret1", "trade123");
        // Recording lastCaptcha before the screen opens lets captchaAfter wait for the image this
        // screen requests rather than an older one.
        String before = model.lastCaptcha();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String captcha = Steps.captchaAfter(before);
        Steps.type(login, R.id.login_number_et, account);
        Steps.type(login, R.id.login_pwd_et, "wrong00");
        StringBuilder shown = new StringBuilder();
        // Three failed submits in a row. Each error dialog is closed with ok before the next
        // click, so Steps.click gets a new dialog each time and '|' separates the three texts.
        for (int i = 0; i < 3; i++) {
            Dialog error = Steps.click(login.findViewById(R.id.login_commit));
            shown.append(Steps.text(error)).append('|');
            Steps.ok(error);
        }
        // The pattern requires the first dialog to be the plain wrong-password message and a later
        // one to ask for the image captcha; the full text is the assertion message on failure.
        assertTrue(shown.toString(), shown.toString().matches("提示密码错误知道了\\|.*请输入图形验证码后重试.*"));
        assertFalse(prefs.isLoggedIn(login));

        // After the failures, leaving the account field looks the account up again, and it now
        // needs login_imagecode.
        leaveAccount(login);
        Host.waitFor(() -> login.findViewById(R.id.login_imagecode).getVisibility() == View.VISIBLE);
        Steps.type(login, R.id.login_pwd_et, "secret1");
        // The captcha text comes from the model's drawing that was captured right after the screen
        // opened.
        Steps.type(login, R.id.login_imagecode_et, captcha);
        login.findViewById(R.id.login_commit).performClick();
        Host.waitFor(() -> prefs.isLoggedIn(login));
    }

    @Test
    public void googleCodeWhenBound() {
        String account = account();
        Model.User user = model.addUser(account, "secret1", "trade123");
        // With the binding set in the model, the account lookup shows login_ga and keeps the
        // image-captcha row GONE.
        model.bindGa(user, true, false, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.type(login, R.id.login_number_et, account);
        leaveAccount(login);
        Host.waitFor(() -> login.findViewById(R.id.login_ga).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_imagecode).getVisibility());
        Steps.type(login, R.id.login_pwd_et, "secret1");
        // the eye shows the password, a second tap masks it again
        EditText pwd = (EditText) login.findViewById(R.id.login_pwd_et);
        // Only the transformation method is checked: a non-password method means the text is
        // visible.
        login.findViewById(R.id.login_pwd_eye).performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.login_pwd_eye).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        Steps.type(login, R.id.login_ga_et, model.gaCode(user));
        // back in the account field when tapping 登录: the code is still sent
        login.findViewById(R.id.login_number_et).requestFocus();
        login.findViewById(R.id.login_commit).performClick();
        Host.waitFor(() -> prefs.isLoggedIn(login));
    }

    /** The app's cookie store keeps a cookie as long as the exchange says: max-age 0 (as on a log out) deletes it. */
    @Test
    public void cookiesLastAsLongAsTheExchangeSays() throws Exception {
        URI logout = URI.create("https://appapi.exchange.example/user/logout");
        // ACCEPT_ALL lets both responses reach the app's singleton store without policy filtering,
        // so the test sees the store's own handling of expiry.
        CookieManager cookies = new CookieManager(PersistentCookieStore.INSTANCE, CookiePolicy.ACCEPT_ALL);
        // The first response sets remember with no Max-Age and visit for 60 seconds; the second
        // resends remember with Max-Age=0, which the store must treat as a deletion.
        cookies.put(logout, Collections.singletonMap("Set-Cookie", Arrays.asList(
                "remember=1; Path=/; Domain=.exchange.example", "visit=1; Max-Age=60; Path=/; Domain=.exchange.example")));
        cookies.put(logout, Collections.singletonMap("Set-Cookie", Collections.singletonList(
                "remember=; Max-Age=0; Path=/; Domain=.exchange.example")));
        List<HttpCookie> kept = PersistentCookieStore.INSTANCE.get(logout);
        assertTrue(kept.toString(), kept.stream().noneMatch(cookie -> cookie.getName().equals("remember")));
        // visit must remain, with a max age of at most 60 because time may have passed since it
        // was stored.
        assertTrue(kept.toString(), kept.stream().anyMatch(cookie -> cookie.getName().equals("visit") && cookie.getMaxAge() <= 60));
    }

    @Test
    public void savedAccountsListPicksAndForgets() {
        String account = account();
        model.addUser(account, "secret1", "trade123");
        // Saved accounts are one '&'-joined string in save order, and the list shows the newest
        // first. Host.texts joins the row texts, so for "a&b" the expected start is b's text
        // directly followed by a's.
        prefs.setNumbers(RuntimeEnvironment.getApplication(), "a@mail.example&b@mail.example");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup list = (ViewGroup) login.findViewById(R.id.login_more_number_containter);
        assertTrue(Host.texts(list), Host.texts(list).startsWith("b@mail.examplea@mail.example"));

        // The loop walks children from the last down, so deleting a row does not shift the indexes
        // still to be visited. Children without an item_login_number view are skipped.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View item = list.getChildAt(i);
            TextView number = (TextView) item.findViewById(R.id.item_login_number);
            if (number != null && number.getText().toString().equals("a@mail.example")) {
                item.findViewById(R.id.item_login_delete).performClick();
            } else if (number != null) {
                // Clicking the remaining row, b, copies it into the account field.
                item.performClick();
            }
        }
        assertFalse(Host.texts(list).contains("a@mail.example"));
        assertEquals("b@mail.example", ((EditText) login.findViewById(R.id.login_number_et)).getText().toString());

        Steps.type(login, R.id.login_number_et, account);
        Steps.type(login, R.id.login_pwd_et, "secret1");
        login.findViewById(R.id.login_commit).performClick();
        Host.waitFor(() -> prefs.isLoggedIn(login));
        // The new account is appended after b, which shows that the forgotten a stayed out of the
        // saved string and that new accounts go to the end.
        assertEquals("b@mail.example&" + account, prefs.getNumbers(login));
    }

    @Test
    public void logOutEndsSession() {
        // The final check expects user.pwd to still be secret1, the old password typed below, so
        // the change must be refused.
        Model.User user = Host.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        Host.waitFor(() -> main.currentIndex == MainActivity.TAB_ME);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Log out clears the prefs at once and finishes the settings screen. The main screen
        // returns to TAB_HOME and stays alive, while the model's session removal is awaited
        // because that request completes later.
        setting.findViewById(R.id.unlogin).performClick();
        assertFalse(prefs.isLoggedIn(setting));
        assertTrue(setting.isFinishing());
        Host.waitFor(() -> main.currentIndex == MainActivity.TAB_HOME);
        assertFalse(main.isFinishing());
        Host.waitFor(() -> model.sessions.values().stream().noneMatch(session -> session.uid == user.uid));

        // the next call that needs the user is answered LOUT: the app asks to log in again
        LoginPasswordActivity change = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        Steps.type(change, R.id.old_password, "secret1");
        Steps.type(change, R.id.new_password, "secret2");
        Steps.type(change, R.id.again_password, "secret2");
        // Without a session, the model refuses the change, the app shows the ask-to-log-in dialog
        // and the model's password is unchanged.
        Dialog ask = Steps.click(change.findViewById(R.id.commit));
        assertTrue(Steps.text(ask), Steps.text(ask).contains("请先登录账户"));
        assertEquals("secret1", user.pwd);
    }
}
