/*
 * Covers the push receiver and the home-screen widget. push() feeds MyUmengService a message
 * through its onMessage hook, and runningTask() fakes the task list so that this app or a launcher
 * appears in front. The push test checks that a message becomes a notification when the app is not
 * running and an over-the-app screen when it is. The widget test places a widget, runs the polling
 * WidgetService and reads rows from the RemoteViews factory. It also drops a market from the
 * server model to watch the list shrink, and checks that the service's screen receiver is
 * registered once and removed on destroy.
 */
package com.obtanix.trade.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.MyUmengService;
import com.obtanix.trade.activity.SplashActivity;
import com.obtanix.trade.activity.TransparentActivity;
import com.obtanix.trade.wiget.appwidget.AppWidgetRemoteViewsService;
import com.obtanix.trade.wiget.appwidget.MyAppWidgitProvider;
import com.obtanix.trade.wiget.appwidget.WidgetService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Model;

/** J6 a push message, J7 the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class PushWidgetTest {

    /**
     * Installs a single running task whose base is the named class of this app. The top component
     * is built from top plus .Home, so passing this app's package puts the app in front and
     * passing the launcher package puts the launcher there.
     */
    private static void runningTask(String base, String top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        Application app = RuntimeEnvironment.getApplication();
        task.baseActivity = new ComponentName(app.getPackageName(), base);
        task.topActivity = new ComponentName(top, top + ".Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Umeng's hand-off: onMessage with the service's intent carrying the message JSON. */
    private static void push(String title, String content) throws Exception {
        // Only create() runs. The message is delivered by calling the non-public onMessage through
        // reflection, with the service as its own context.
        MyUmengService service = Robolectric.buildService(MyUmengService.class).create().get();
        JSONObject custom = new JSONObject().put("title", title).put("content", content);
        // nanoTime gives every call its own msg_id, so two pushes are never the same message.
        JSONObject body = new JSONObject().put("msg_id", "m" + System.nanoTime()).put("display_type", "custom")
                .put("body", new JSONObject().put("custom", custom.toString()));
        Intent intent = new Intent(service, MyUmengService.class).putExtra("body", body.toString()).putExtra("id", "1");
        Method onMessage = MyUmengService.class.getDeclaredMethod("onMessage", Context.class, Intent.class);
        onMessage.setAccessible(true);
        onMessage.invoke(service, service, intent);
    }

    @Test
    public void pushBecomesANotificationOrOpensOverTheRunningApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No running task has been faked yet, so the app counts as not running and the message
        // must become a notification.
        push("价格提醒", "比特币已涨到7000元");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("价格提醒", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("比特币已涨到7000元", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent opens the splash screen, the normal cold start.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        // Now MainActivity is a task base with this app's package on top, so the app counts as
        // running.
        runningTask(MainActivity.class.getName(), app.getPackageName());
        push("价格提醒", "莱特币已跌到300元");
        Intent over = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), over.getComponent().getClassName());
        // The start comes from a non-activity context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((over.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Still one notification: the message shown over the running app added none.
        assertEquals(1, shadowOf(notifications).size());
    }

    private static long screenReceivers(Application app) {
        // Receivers are matched by the suffix of their nested class name, so the count covers only
        // the widget service's screen receiver.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getName().endsWith("$ScreenBroadcastReceiver")).count();
    }

    @Test
    public void widgetListsTheMarketWhileTheLauncherIsInFront() {
        Model model = Host.server();
        Application app = RuntimeEnvironment.getApplication();
        // A resolver entry for the HOME intent makes com.example.launcher the launcher. Together
        // with the faked task it puts the launcher in front, the case in which the widget keeps
        // polling.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        runningTask("com.example.launcher.Home", "com.example.launcher");

        // Placing a widget of this provider is what starts WidgetService, and that start is read
        // back from the started services.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgitProvider.class, R.layout.appwidget_provider_layout);
        Intent start = Ui.startedService(WidgetService.class);
        assertEquals(WidgetService.START, start.getAction());
        // The service is then run by hand from the captured intent, with startId 1 for its first
        // start.
        ServiceController<WidgetService> polling = Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1);
        try {
            RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(AppWidgetRemoteViewsService.class).create().get()
                    .onGetViewFactory(new Intent(app, AppWidgetRemoteViewsService.class));
            // Each check refreshes the factory first. The poll fills the data asynchronously, so
            // the four rows only appear after a reply.
            Host.waitFor(() -> {
                rows.onDataSetChanged();
                return rows.getCount() == 4;
            });
            View btcRow = rows.getViewAt(0).apply(app, new FrameLayout(app));
            String btc = Host.texts(btcRow);
            // A row reads name・symbol, then ¥ and the price, then a percentage that may carry a
            // sign.
            assertTrue(btc, btc.matches("比特币・BTC¥ [0-9.]+[+-]?[0-9.]+%"));
            assertNotNull(((ImageView) btcRow.findViewById(R.id.item_appwidget_icon)).getDrawable());
            String ybc = Host.texts(rows.getViewAt(3).apply(app, new FrameLayout(app)));
            assertTrue(ybc, ybc.startsWith("元宝币・YBC¥ "));

            // a coin the market stops quoting leaves the list, on the next poll and when the list is rebuilt from
            // the cached reply; no other coin takes its row
            Map<String, Model.Market> markets = new LinkedHashMap<>(model.markets);
            // The model is also used by the serving side, so it is changed under its lock.
            synchronized (model) {
                model.markets.remove("ltc");
            }
            try {
                // Advancing the main looper by five seconds lets the service's next poll run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                Host.waitFor(() -> {
                    rows.onDataSetChanged();
                    return rows.getCount() == 3;
                });
                // Clearing the static list makes the next onDataSetChanged rebuild the rows from
                // the cached reply.
                ReflectionHelpers.setStaticField(WidgetService.class, "mCoinLists", null);
                rows.onDataSetChanged();
                assertEquals(3, rows.getCount());
                // Row 1 is now DOGE, so the rows closed up and no other coin took the removed
                // coin's place.
                assertTrue(Host.texts(rows.getViewAt(1).apply(app, new FrameLayout(app))).startsWith("狗狗币・DOGE¥ "));
            } finally {
                synchronized (model) {
                    model.markets.clear();
                    model.markets.putAll(markets);
                }
            }

            // a lock and an unlock (STOP, START) keep the one screen receiver, which goes with the service
            runningTask(MainActivity.class.getName(), app.getPackageName());
            // STOP and then START arrive with startIds continuing after the first.
            polling.get().onStartCommand(new Intent(app, WidgetService.class).setAction(WidgetService.STOP), 0, 2);
            polling.get().onStartCommand(new Intent(app, WidgetService.class).setAction(WidgetService.START), 0, 3);
            Handler loop = ReflectionHelpers.getField(polling.get(), "handler");
            // Waits until the polling runnable is queued on the service's handler again, showing
            // that START resumed polling.
            Host.waitFor(() -> loop.hasCallbacks(ReflectionHelpers.getField(polling.get(), "runnable")));
            // Still one screen receiver after the stop and start pair.
            assertEquals(1, screenReceivers(app));
        } finally {
            // destroy runs even after a failure, so polling and the receiver do not outlive the
            // test.
            polling.destroy();
        }
        // After destroy no screen receiver is left registered.
        assertEquals(0, screenReceivers(app));
    }
}
