/*
 * Drives the profile security screens under Robolectric against the server model reached through
 * Host: the real-name form and its result screen, the settings hub's rows, and the quote refresh
 * choice. Each test builds SettingActivity, clicks a row, checks the started intent with
 * Screens.assertNextScreen, then builds the target screen from that same intent so its extras
 * arrive as they would on a device. State is shared through the signed-in Model.User, UserPrefs
 * and the static AllCoinConfig.refreshInterval. So checks on the user record or on settings labels
 * only hold after the screen has talked to the server, or after it has been resumed.
 */
package com.obtanix.trade.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.BindMobileSuccessActivity;
import com.obtanix.trade.activity.RenZhengActivity;
import com.obtanix.trade.activity.RenZhengSuccessActivity;
import com.obtanix.trade.activity.SettingActivity;
import com.obtanix.trade.activity.UpdataTimesActivity;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Model;

/** J25 real-name verification, J26 the security settings hub, J29 the quote refresh frequency. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void realNameIsVerifiedStoredAndShown() {
        // The returned user is the record the server side changes, so its nameauth and vtype
        // fields show what the exchange stored after each commit.
        Model.User user = Host.signIn();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // An unverified account shows the prompt label. After verification the same view must read
        // 已认证, which is checked only after the resume further down.
        assertEquals("去认证", Host.text(settings.get(), R.id.real_name_tv));
        settings.get().findViewById(R.id.real_name).performClick();
        // getNextStartedActivity consumes the intent it returns, so each click is followed by
        // exactly one read of the started activity.
        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        Screens.assertNextScreen(RenZhengActivity.class, open);
        // The form is built from the settings intent, so it gets whatever extras the row passed.
        // It is made visible before its dialogs and the card-type popup are used.
        RenZhengActivity form = Robolectric.buildActivity(RenZhengActivity.class, open).setup().visible().get();
        EditText name = (EditText) form.findViewById(R.id.real_name);
        EditText number = (EditText) form.findViewById(R.id.card_num);
        // Only the number is filled in, so the first commit is expected to stop at the missing
        // name.
        number.setText("E12345678");
        form.findViewById(R.id.commit).performClick();
        // dialogText is also passed as the failure message, so a wrong dialog shows its text in
        // the report.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("请输入姓名"));

        // the default 身份证 with a passport number: the exchange refuses, and the refusal is shown
        name.setText("张三");
        form.findViewById(R.id.commit).performClick();
        // The refusal arrives asynchronously, hence the wait. nameauth still at 0 shows that
        // nothing was stored for the rejected request.
        Host.waitFor(() -> Screens.dialogText().contains("身份证号码格式不正确"));
        assertEquals(0, user.nameauth);

        form.findViewById(R.id.card_type).performClick();
        // The card-type picker is a popup window, so it is reached through the application
        // shadow's latest popup rather than the form's views. Choosing the passport entry must
        // also relabel the number field.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.huzhao_card).performClick();
        assertEquals("护照证号", Host.text(form, R.id.card_num_tv));
        // The same name and number are sent again, now as a passport, which the exchange accepts.
        form.findViewById(R.id.commit).performClick();
        Host.waitFor(() -> Screens.dialogText().contains("认证成功"));
        assertEquals(1, user.nameauth);
        assertEquals("护照", user.vtype);
        // Dismissing the success dialog is what starts the result screen read on the next line.
        Screens.tap("知道了");
        Intent next = shadowOf(form).getNextStartedActivity();
        Screens.assertNextScreen(RenZhengSuccessActivity.class, next);
        Activity result = Robolectric.buildActivity(RenZhengSuccessActivity.class, next).setup().get();
        assertEquals("张三", Host.text(result, R.id.card_name));
        assertEquals("护照", Host.text(result, R.id.card_type));
        // The number is masked by keeping its first three and last four characters with exactly
        // four stars between. For example, E12345678 gives E12 + **** + 5678 even though only
        // three characters are hidden.
        assertEquals("E12****5678", Host.text(result, R.id.card_num));
        // The shown time is compared with today's date as TradeUtils formats it, so the check does
        // not depend on a fixed clock.
        assertEquals(TradeUtils.currentDate(), Host.text(result, R.id.time));

        // back in settings the user is verified, and the row opens the result instead of the form
        settings.pause().resume();
        assertEquals("已认证", Host.text(settings.get(), R.id.real_name_tv));
        settings.get().findViewById(R.id.real_name).performClick();
        // A verified account's row opens the result screen directly instead of the form.
        Screens.assertNextScreen(RenZhengSuccessActivity.class, shadowOf(settings.get()).getNextStartedActivity());
    }

    @Test
    public void settingsShowTheAccountStateTheMeTabStored() {
        Model.User user = Host.signIn();
        // The account is arranged on the server-side user before the Me tab is opened. The
        // settings screen can therefore only show what openMe brought into local storage.
        user.mobile = "13812345678";
        user.nameauth = 1;
        user.name = "李四";
        user.vtype = "军官证";
        user.idcard = "J1234567";
        user.verifytime = 1699963200L; // 2023-11-14 12:00 UTC
        // Opening the Me tab for this e-mail account is the step the test relies on to copy these
        // fields to where SettingActivity reads them.
        Screens.openMe(user.email);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();

        // an e-mail account is offered the phone row, here bound and masked
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bin_phone_visibility).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.bin_email_visibility).getVisibility());
        // The mobile number uses the same mask, first three and last four kept: 13812345678
        // becomes 138****5678.
        assertEquals("138****5678", Host.text(settings, R.id.bin_phone_tv));
        assertEquals("已认证", Host.text(settings, R.id.real_name_tv));
        // These labels show defaults: no gesture password set yet, and the normal refresh mode.
        assertEquals("设置", Host.text(settings, R.id.ges_password));
        assertEquals("普通刷新", Host.text(settings, R.id.updata_time_tv));
        settings.findViewById(R.id.bin_phone).performClick();
        // A bound number opens the bound-number screen rather than a binding form.
        Screens.assertNextScreen(BindMobileSuccessActivity.class, shadowOf(settings).getNextStartedActivity());

        // the real name verified elsewhere, as the exchange reports it
        settings.findViewById(R.id.real_name).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Screens.assertNextScreen(RenZhengSuccessActivity.class, next);
        Activity result = Robolectric.buildActivity(RenZhengSuccessActivity.class, next).setup().get();
        // The four fields are joined into one string, so a mismatch reports all of them at once.
        // J1234567 loses only its middle 3, yet still shows four stars.
        assertEquals("李四 军官证 J12****4567 2023-11-14", Host.text(result, R.id.card_name) + " "
                + Host.text(result, R.id.card_type) + " " + Host.text(result, R.id.card_num) + " "
                + Host.text(result, R.id.time));
    }

    @Test
    public void settingsOpenWithTheMobileBoundButNoNumberStored() {
        // No sign-in here. The flags are written straight into UserPrefs, marking the mobile as
        // bound but with an empty number, a state the settings screen must still open in.
        UserPrefs.getInstance().setMoflag(RuntimeEnvironment.getApplication(), "1");
        UserPrefs.getInstance().setMobile(RuntimeEnvironment.getApplication(), "");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With an empty number the label stays empty instead of showing a mask.
        assertEquals("", Host.text(settings, R.id.bin_phone_tv));
        settings.findViewById(R.id.bin_phone).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        Screens.assertNextScreen(BindMobileSuccessActivity.class, open);
        // The bound-number screen also shows the empty value it was handed.
        assertEquals("", Host.text(Robolectric.buildActivity(BindMobileSuccessActivity.class, open).setup().get(), R.id.bind_mobile));
    }

    @Test
    public void refreshFrequencySetsSettingsLabelAndPollingPeriod() {
        // No sign-in is made, so the refresh row is exercised on local settings alone.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals("普通刷新", Host.text(settings.get(), R.id.updata_time_tv));
        settings.get().findViewById(R.id.updata_time).performClick();
        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        Screens.assertNextScreen(UpdataTimesActivity.class, open);
        Activity times = Robolectric.buildActivity(UpdataTimesActivity.class, open).setup().visible().get();
        // Switches are located by the text of their row rather than by id, so the test does not
        // assume which id belongs to which mode.
        Switch normal = switchFor(times, "普通刷新");
        Switch realtime = switchFor(times, "实时刷新");
        assertTrue(normal.isChecked());
        assertFalse(realtime.isChecked());

        // both on is not allowed: the screen keeps the suggested one
        realtime.performClick();
        assertEquals("为更快了解最新行情，建议开启普通行情刷新", ShadowToast.getTextOfLatestToast());
        assertTrue(normal.isChecked());
        assertFalse(realtime.isChecked());

        // Turning normal off turns real-time on, keeping exactly one mode on, and the polling
        // period drops to 5 seconds.
        normal.performClick();
        assertTrue(realtime.isChecked());
        // refreshInterval is static, so the value set by the screen is what the rest of the
        // process polls with.
        assertEquals(5, AllCoinConfig.refreshInterval);
        settings.pause().resume();
        assertEquals("实时刷新", Host.text(settings.get(), R.id.updata_time_tv));

        // Turning real-time off brings normal back, together with the 15 second period.
        realtime.performClick();
        assertTrue(normal.isChecked());
        assertEquals(15, AllCoinConfig.refreshInterval);
        settings.pause().resume();
        assertEquals("普通刷新", Host.text(settings.get(), R.id.updata_time_tv));
    }

    /** The switch in the row labelled label. */
    private static Switch switchFor(Activity screen, String label) {
        for (int id : new int[]{R.id.putong_csb, R.id.shishi_csb}) {
            Switch button = screen.findViewById(id);
            if (Host.texts((View) button.getParent()).startsWith(label)) {
                return button;
            }
        }
        throw new AssertionError("no switch " + label);
    }
}
