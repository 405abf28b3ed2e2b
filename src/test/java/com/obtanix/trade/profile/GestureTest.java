/*
 * Exercises the gesture lock end to end under Robolectric. Patterns are drawn on the lock view
 * through Screens.draw, and the tests read the tip text and toasts and follow the Intents each
 * screen starts. The first test sets a pattern from SettingActivity, resumes settings so it shows
 * the stored gesture, and changes the gesture after entering the old one; it then checks that
 * GestureVerifyActivity accepts only the new one. The second stores a pattern directly and starts
 * SplashActivity to see it route to the verify screen. It then checks a wrong and a right pattern
 * and both links to LoginActivity. After every rejected pattern, Screens.afterErrorDelay runs
 * before the next draw.
 */
package com.obtanix.trade.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.GestureModifyActivity;
import com.obtanix.trade.activity.GestureVerifyActivity;
import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.SettingActivity;
import com.obtanix.trade.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J27 setting and changing the gesture lock from settings, J28 verifying it. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Test
    public void gestureIsSetThenChangedFromSettings() {
        // The controller is kept so the settings screen can be paused and resumed later.
        ActivityController<SettingActivity> back = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = back.get();
        assertEquals("设置", Host.text(settings, R.id.ges_password));
        Activity edit = openGestureScreen(settings, GestureModifyActivity.class);
        assertEquals("请绘制手势密码", Host.text(edit, R.id.text_tip));
        // Three points is under the four-point minimum, so the pattern is rejected at once.
        Screens.draw(edit, "123");
        assertEquals("最少链接4个点, 请重新输入", Host.text(edit, R.id.text_tip));
        // The first draw proposes 1236 and the second must repeat it; 1478 does not match, so the
        // setup starts over.
        Screens.draw(edit, "1236");
        Screens.draw(edit, "1478");
        assertEquals("密码不一致，请重新设置", Host.text(edit, R.id.text_tip));
        // The next draw only begins a fresh attempt once the delayed clearing has run.
        Screens.afterErrorDelay();
        Screens.draw(edit, "1236");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        // back in settings, the stored gesture is seen; changing it asks for the old one first
        back.pause().resume();
        assertEquals("修改", Host.text(settings, R.id.ges_password));
        Activity modify = openGestureScreen(settings, GestureModifyActivity.class);
        // Changing first asks for the old pattern; 1478 is not it.
        Screens.draw(modify, "1478");
        assertEquals("密码错误", Host.text(modify, R.id.text_tip));
        Screens.afterErrorDelay();
        Screens.draw(modify, "1236");
        assertEquals("请设置新的密码", ShadowToast.getTextOfLatestToast());
        Screens.draw(modify, "7895");
        Screens.draw(modify, "7895");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());

        // only the new gesture opens the app now
        Activity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().visible().get();
        Screens.draw(verify, "1236");
        assertEquals("密码错误", Host.text(verify, R.id.text_tip));
        Screens.afterErrorDelay();
        Screens.draw(verify, "7895");
        Screens.assertNextScreen(MainActivity.class, shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void verifyOpensMainOnlyForTheStoredGesture() {
        // No gesture is stored yet, so two matching draws of 2589 store it without settings being
        // involved.
        Activity edit = Robolectric.buildActivity(GestureModifyActivity.class).setup().visible().get();
        Screens.draw(edit, "2589");
        Screens.draw(edit, "2589");

        // the launcher's wait now ends on the gesture check
        Host.server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits because the splash screen starts its next screen only after its wait ends.
        Intent next = Host.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        Screens.assertNextScreen(GestureVerifyActivity.class, next);
        Activity verify = Robolectric.buildActivity(GestureVerifyActivity.class, next).setup().visible().get();
        Screens.draw(verify, "2587");
        assertEquals("密码错误", Host.text(verify, R.id.text_tip));
        // Null shows a wrong pattern starts nothing.
        assertNull(shadowOf(verify).getNextStartedActivity());
        Screens.afterErrorDelay();
        Screens.draw(verify, "2589");
        assertEquals("密码正确", Host.text(verify, R.id.text_tip));
        Screens.assertNextScreen(MainActivity.class, shadowOf(verify).getNextStartedActivity());
        assertTrue(verify.isFinishing());   // back from the main screen does not return to the lock

        // The links are tapped on the finishing verify screen; Robolectric still delivers clicks
        // to its views.
        verify.findViewById(R.id.text_forget_gesture).performClick();
        Screens.assertNextScreen(LoginActivity.class, shadowOf(verify).getNextStartedActivity());
        verify.findViewById(R.id.text_other_account).performClick();
        Screens.assertNextScreen(LoginActivity.class, shadowOf(verify).getNextStartedActivity());
    }

    /** Taps the settings row, checks which gesture screen it opens for a result, and opens it. */
    private static Activity openGestureScreen(SettingActivity settings, Class<? extends Activity> expected) {
        // Settings opens the gesture screens for a result, so the Intent is taken from
        // getNextStartedActivityForResult.
        settings.findViewById(R.id.finger_password).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        Screens.assertNextScreen(expected, intent);
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }
}
