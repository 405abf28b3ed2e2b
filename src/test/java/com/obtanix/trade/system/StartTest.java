/*
 * Runs the start-up paths against the server model. These cover SplashActivity handing a coin to a
 * running MainActivity, the splash ad and its web page, the loan setting, the coin-list cache, the
 * hot patch download and the app update flow. A test that changes an entry of the model's config
 * saves the old entry first and puts it back in finally, so later tests see it unchanged.
 * Asynchronous work is awaited with Host.waitFor, and each captured intent is followed by building
 * its target from it.
 */
package com.obtanix.trade.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.SplashActivity;
import com.obtanix.trade.activity.UpdateService;
import com.obtanix.trade.activity.WebViewActivity;
import com.obtanix.trade.fragment.TradeFragment;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.tinker.util.PatchSwitch;
import com.tencent.tinker.lib.service.TinkerPatchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.AbsTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import server.Info;
import server.Model;

/** J1 start (ad, loan setting, a coin for the running app), J3 hot patch, J4 app update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcher() {
        // The intent the launcher sends, so the splash runs as on a normal start.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void splashWithACoinHandsItToTheRunningMainScreen() {
        Host.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A task based on MainActivity makes the splash treat the app as already running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // With only a coin name, the splash sends the running main screen to the trade tab's first
        // page, index 0. The sell broadcast gives index 1 instead.
        Robolectric.buildActivity(SplashActivity.class, launcher().putExtra("coinName", "莱特币")).setup();
        Host.waitFor(() -> main.currentIndex == MainActivity.TAB_TRADE);
        assertEquals(0, ((TradeFragment) main.getFragment(MainActivity.TAB_TRADE)).currentTab);
        assertEquals("莱特币交易", ((TextView) main.findViewById(R.id.baseactivity_center_tv)).getText().toString());
    }

    @Test
    public void newSplashAdShowsOnceAndItsTapOpensItsPage() throws Exception {
        Model model = Host.server();
        Object before = model.config.get("splash");
        // A new ad entry is installed in the model and read back for its images and url.
        Info.of(model).splash("新春活动", "充值送好礼");
        Map<?, ?> ad = (Map<?, ?>) model.config.get("splash");
        // Background waits are expected to take real time inside this block. It is closed early,
        // further down, before the splash timers are joined.
        try (AutoCloseable phoneTime = Ui.realBackgroundSleeps()) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
            View adItem = splash.findViewById(R.id.splash_ad_item);
            Host.waitFor(() -> adItem.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, splash.findViewById(R.id.splash_iv).getVisibility());
            // The ad's image address is stored, which is how a later start knows this ad was
            // already seen.
            assertEquals(ad.get("images"), UserPrefs.getInstance().getSplashUrl(splash));

            // Tapping the ad opens the main screen, which then opens the ad's url in
            // WebViewActivity with the ad's title.
            splash.findViewById(R.id.splash_ad).performClick();
            Intent main = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(ad.get("url"), page.getStringExtra("url"));
            assertEquals("新春活动", page.getStringExtra("title"));

            // the page: a secure page loads no insecure parts; leaving it keeps it as it is; a key other than back
            // leaves it open; back steps back in its history and, at its first page, closes it
            ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, page).setup();
            WebView view = (WebView) web.get().findViewById(R.id.webview);
            // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http parts.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
            web.pause();
            // Pausing must not reload the page.
            assertEquals(0, shadowOf(view).getReloadInvocations());
            // The key listener is read from View's listener info by reflection, because the view
            // offers no getter for it.
            View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
            // A key other than back leaves the page open.
            keys.onKey(view, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            assertFalse(web.get().isFinishing());
            shadowOf(view).setCanGoBack(true);
            // Back with history calls goBack once and keeps the page open.
            keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, shadowOf(view).getGoBackInvocations());
            assertFalse(web.get().isFinishing());
            shadowOf(view).setCanGoBack(false);
            // Back at the first page finishes the activity.
            keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(web.get().isFinishing());

            // the same ad again: seen already, so the splash goes straight on without it
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
            // The next start carries no url, so the main screen opens without the ad.
            Intent next = Host.waitFor(() -> shadowOf(again).getNextStartedActivity());
            assertNull(next.getStringExtra("url"));
            assertEquals(View.GONE, again.findViewById(R.id.splash_ad_item).getVisibility());

            // a splash left by back during its wait opens nothing when the wait ends
            ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
            // Back during the wait, followed by the full teardown, so the pending wait finds the
            // screen left.
            left.get().onBackPressed();
            left.pause().stop().destroy();
            phoneTime.close();
            // Joins every thread whose stack is in SplashActivity, so the wait has ended before
            // the looper is idled.
            for (Thread timer : Thread.getAllStackTraces().keySet()) {
                if (Arrays.stream(timer.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(SplashActivity.class.getName()))) {
                    timer.join();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing started: the ended wait noticed the splash had been left.
            assertNull(shadowOf(left.get()).getNextStartedActivity());
        } finally {
            model.config.put("splash", before);
        }
    }

    @Test
    public void loanSettingClosedHidesTheLoanTab() {
        Model model = Host.server();
        Object before = model.config.get("loansetting");
        // A loansetting entry with close set to 1 must turn lending off during the start.
        model.config.put("loansetting", Collections.singletonMap("close", 1));
        // The flag starts true, so the wait below only passes when the start itself turns it off.
        AllCoinConfig.loanEnabled = true;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
            Host.waitFor(() -> !AllCoinConfig.isLoanEnabled());
            // The splash then still moves on, and the main screen built from its intent hides the
            // loan tab.
            Intent next = Host.waitFor(() -> shadowOf(splash).getNextStartedActivity());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            assertEquals(View.GONE, main.findViewById(R.id.main_tab_loan).getVisibility());
        } finally {
            model.config.put("loansetting", before);
            // The loan flag is static, so it is put back to true for other tests.
            AllCoinConfig.loanEnabled = true;
        }
    }

    @Test
    public void coinListWithoutCoinsKeepsTheListTheAppHas() {
        Host.server();
        Context app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // the start caches the built-in coin list (laid out on lines), then the exchange's
        String started = Host.waitFor(() -> {
            String cached = CacheUtil.getString("allcoinstr", app);
            return cached.isEmpty() || cached.contains("\n") ? null : cached;
        });
        Host.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // a later answer without coins leaves the list the start cached
        String none = "{\"status\":1,\"msg\":\"\",\"data\":[]}";
        // An answer whose data array is empty must not replace the cached list.
        AllCoinConfig.parseAllCoins(none);
        assertEquals(started, CacheUtil.getString("allcoinstr", app));

        // such an answer cached by an earlier run: the next process takes the built-in coins
        CacheUtil.putString("allcoinstr", none, app);
        ReflectionHelpers.setStaticField(AllCoinConfig.class, "allCoinBean", null);
        assertEquals("btc", AllCoinConfig.getAllCoins().get(0).getCoin());
    }

    @Test
    public void patchForThisVersionIsDownloadedAndHandedToTinker() throws Exception {
        Model model = Host.server();
        Object before = model.config.get("patch");
        byte[] patch = "patch for 2.2.2".getBytes("UTF-8");
        // The patch is registered for 222, the installed 2.2.2, with the given bytes.
        Info.of(model).patch("222", "222.1", patch, true);
        // effectNow starts false, so the true read at the end shows the patch flow set it.
        ReflectionHelpers.setStaticField(PatchSwitch.class, "effectNow", false);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The start of Tinker's patch service marks the end of the download.
            Intent tinker = Host.waitFor(() -> Ui.startedService(TinkerPatchService.class));
            File file = new File(main.getFilesDir(), "trade.apatch");
            // Tinker is handed the path of trade.apatch in the files directory, and that file
            // holds the served bytes unchanged.
            assertEquals(file.getAbsolutePath(), tinker.getStringExtra("patch_path_extra"));
            assertArrayEquals(patch, Files.readAllBytes(file.toPath()));
            assertTrue((Boolean) ReflectionHelpers.getStaticField(PatchSwitch.class, "effectNow"));
        } finally {
            model.config.put("patch", before);
        }
    }

    @Test
    public void newerReleaseOffersTheUpdateWhoseDownloadIsInstalled() throws Exception {
        Model model = Host.server();
        Object before = model.config.get("release");
        byte[] apk = "apk 2.2.3".getBytes("UTF-8");
        // Release 223 is newer than the installed 222, so an update must be offered with its
        // notes.
        Info.of(model).release("223", "修复若干问题", apk);
        String url = (String) ((Map<?, ?>) model.config.get("release")).get("appurl");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits for a dialog to appear after start-up.
            Dialog dialog = Host.waitFor(ShadowDialog::getLatestDialog);
            String shown = Host.texts(dialog.getWindow().getDecorView());
            assertTrue(shown, shown.contains("发现新版本") && shown.contains("修复若干问题"));
            // Its download button starts UpdateService with ACTION_DOWNLOAD and the release url.
            Ui.tap(dialog, "立即下载");
            Intent start = Ui.startedService(UpdateService.class);
            assertEquals(UpdateService.ACTION_DOWNLOAD, start.getAction());
            assertEquals(url, start.getStringExtra("url"));

            // the Me tab's update row says so too, and its tap offers the same download
            Host.signIn();
            main.findViewById(R.id.main_tab_me).performClick();
            TextView row = (TextView) main.findViewById(R.id.updata_notice);
            // The Me tab's row shows the installed version and that an update exists.
            Host.waitFor(() -> row.getText().toString().equals("当前版本V2.2.2,有更新"));
            main.findViewById(R.id.updata).performClick();
            Dialog offer = ShadowDialog.getLatestDialog();
            // A separate dialog, not the start-up one shown again.
            assertNotSame(dialog, offer);
            Ui.tap(offer, "立即下载");
            assertEquals(url, Ui.startedService(UpdateService.class).getStringExtra("url"));

            // 取消 on the download's notification stops the download, also one asked for twice (the dialog and the Me
            // tab): nothing is installed
            UpdateService cancelled;
            AbsTask<?> first;
            // Holding the model's lock keeps it from being served during these calls, so both
            // requests and the cancel reach the service while the download is still pending.
            synchronized (model) {
                cancelled = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
                first = ReflectionHelpers.getField(cancelled, "downloadTask");
                // The same intent a second time, as if from both the dialog and the Me tab.
                cancelled.onStartCommand(start, 0, 2);
                Notification downloading = shadowOf((NotificationManager) cancelled.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
                // The download notification's second action is 取消, and its saved intent is
                // replayed into the service.
                Notification.Action cancel = downloading.actions[1];
                assertEquals("取消", cancel.title.toString());
                cancelled.onStartCommand(shadowOf(cancel.actionIntent).getSavedIntent(), 0, 3);
            }
            // Both the first task and the one downloadTask holds now must finish before the check
            // that nothing was installed.
            Host.waitFor(() -> first.isFinished() && ((AbsTask<?>) ReflectionHelpers.getField(cancelled, "downloadTask")).isFinished());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(cancelled).getNextStartedActivity());

            // A fresh service run without a cancel completes the download.
            UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
            // The install intent views the downloaded file as a package archive, and that file
            // holds the served bytes.
            Intent install = Host.waitFor(() -> shadowOf(service).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            model.config.put("release", before);
        }
    }
}
