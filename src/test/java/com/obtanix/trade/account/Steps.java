/*
 * Shared helpers for the account tests, working through Robolectric shadows and the model at
 * Host.server(). The dialog helpers compare against what was latest before an action, so they
 * return only a dialog that this action opened. The captcha helpers likewise compare lastCaptcha
 * before and after, to find the image a screen has just requested. codeDialog is the first half of
 * requestCode. The static block runs once when the class loads, before any screen that a test
 * opens through these helpers.
 */
package com.obtanix.trade.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.PersistentCookieStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

/**
 * What the account tests share: typing, the app's message dialogs, the image captcha the exchange draws, and the
 * code dialog (J13) behind every "get code" button.
 */
final class Steps {
    private Steps() { }

    static {
        // On a phone the start's first requests open the app's cookie store, which drops the session cookies of an
        // earlier run; a screen opened here straight away must not lose its captcha session to that later on.
        PersistentCookieStore.INSTANCE.getCookies();
    }

    /** A mobile number no other test uses. */
    static String mobile() {
        // The result is 13 followed by nine zero-padded digits of nanoTime modulo 10^9, giving 11
        // digits; for a nanoTime ending in 000004567 it gives 13000004567.
        return String.format("13%09d", System.nanoTime() % 1_000_000_000L);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the exchange has drawn a captcha other than before (the screen's image) and returns its text. */
    static String captchaAfter(String before) {
        // The lambda returns null while the last captcha still equals before, which keeps the wait
        // going. Objects.equals allows before to be null when no captcha has been drawn yet.
        return Host.waitFor(() -> Objects.equals(Host.server().lastCaptcha(), before) ? null : Host.server().lastCaptcha());
    }

    /** Clicks the view and returns the message dialog (CustomDialog) the app shows next. */
    static Dialog click(View view) {
        // The dialog that was latest before the click is recorded, so an older dialog that is
        // still open is never returned. Only a new CustomDialog that is showing counts.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        return Host.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof CustomDialog && latest != before && latest.isShowing() ? latest : null;
        });
    }

    static String text(Dialog dialog) {
        // The texts are read from the whole decor view, so the title, the message and the button
        // labels are all included.
        return Host.texts(dialog.getWindow().getDecorView());
    }

    /** Taps the message dialog's button. */
    static void ok(Dialog dialog) {
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    /** Clicks a code button, answers its image-captcha dialog (the working button is the "negative" one). */
    static AlertDialog codeDialog(View button, boolean rightCaptcha) {
        String before = Host.server().lastCaptcha();
        button.performClick();
        // The dialog is taken right after the click, so it must open synchronously, while the
        // captcha image arrives later and is waited for.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String captcha = captchaAfter(before);
        ((EditText) dialog.findViewById(R.id.input_imageyanzhengma_message)).setText(rightCaptcha ? captcha : "0000");
        return dialog;
    }

    /** J13 as a step: asks for a code with the right captcha and waits until the exchange sent it. */
    static void requestCode(View button) {
        AlertDialog dialog = codeDialog(button, true);
        dialog.findViewById(R.id.input_imageyanzhengma_negativeButton).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        // The success toast is checked as well as the closed dialog, since the dialog may also
        // close on a refusal.
        assertEquals("验证码获取成功", ShadowToast.getTextOfLatestToast());
    }

    /** The login screen with account and password typed and submitted. */
    static LoginActivity login(String account, String pwd) {
        // The helper does not wait, so callers poll UserPrefs or read the screen for the outcome.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_number_et, account);
        type(login, R.id.login_pwd_et, pwd);
        login.findViewById(R.id.login_commit).performClick();
        return login;
    }
}
