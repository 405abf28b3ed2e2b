/*
 * Shared test helpers built around one exchange server and the Robolectric main looper. server()
 * and the route and session helpers reach the server's Model, and the helpers lock it while
 * changing it. signIn, appStarted, dialog and loaded all rely on waitFor, which alternates between
 * running queued main-looper work and polling a condition. The other helpers read view text and
 * imitate list gestures and pull-to-refresh without real touches.
 */
package com.obtanix.trade;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.activity.SplashActivity;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import in.srain.cube.views.ptr.PtrFrameLayout;
import server.ExchangeServer;
import server.Model;

/**
 * What the tests share: the exchange stand-in, waiting on the main looper for the app's network answers, and the
 * steps every group takes on lists, routes and sessions.
 */
public final class Host {
    private Host() { }

    /**
     * Returns the model of whatever ExchangeServer.start() gives; every helper that touches the
     * model goes through this method.
     */
    public static Model server() {
        return ExchangeServer.start().model();
    }

    /** A new user of the exchange, logged in through the app's LoginActivity. */
    public static Model.User signIn() {
        // nanoTime makes the account different on each call, so repeated sign-ins do not reuse an
        // account.
        String account = "u" + System.nanoTime() + "@mail.example";
        Model.User user = server().addUser(account, "secret1", "trade123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_number_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("secret1");
        login.findViewById(R.id.login_commit).performClick();
        // Login completes on a network answer, so the looper runs until the app's prefs report the
        // user as logged in.
        waitFor(() -> UserPrefs.getInstance().isLoggedIn(login));
        return user;
    }

    /** The coin list as the app's start (SplashActivity) caches it for the coin screens. */
    public static void appStarted() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Done once the cached coin list contains a known coin name, which shows that the splash
        // request came back and was stored.
        waitFor(() -> CacheUtil.getString("allcoinstr", splash).contains("元宝币"));
    }

    /** Runs the main looper until the supplier gives a non-null, non-false value, or fails after 20 s. */
    public static <T> T waitFor(Supplier<T> done) {
        return waitFor(done, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** The same, with step running the main looper's tasks between the checks. */
    public static <T> T waitFor(Supplier<T> done, Runnable step) {
        // The deadline is wall-clock time, 20 000 ms from the call, and is checked before each
        // step, so a slow final step can run past it.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            step.run();
            T value = done.get();
            // Any non-null value other than Boolean.FALSE ends the wait, so callers can wait for
            // an object or for a true flag and get it back as it is.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                // The short pause gives background threads time to post their results before the
                // next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail always throws, so the null return below is never reached.
        fail("timed out");
        return null;
    }

    /** The text of the TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the latest shown dialog to hold text, and returns it. */
    public static Dialog dialog(String text) {
        try {
            return waitFor(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text) ? dialog : null;
            });
        } catch (AssertionError e) {
            // waitFor's timeout is an AssertionError; it is thrown again with the texts of the
            // latest dialog so the failure shows what was on screen.
            Dialog latest = ShadowDialog.getLatestDialog();
            throw new AssertionError("no dialog with " + text + "; latest: " + (latest == null ? null : texts(latest.getWindow().getDecorView())));
        }
    }

    /** The texts of a view's visible TextViews, in layout order (spaces only between siblings of one group). */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only each view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still read.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Whitespace runs are collapsed at every level, so nested groups don't pile up separators;
        // for example, views reading "A" and "B" give "A B".
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    /** Waits for the request behind the loading dialog to end. */
    public static void loaded() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The user pulling up at the list's end for its next page: the list laid out to its last row and left still there. */
    public static void loadMore(ListView list) {
        // An exact size of 480×20000 px leaves room to lay out rows down to the last one, which
        // the listener's last-visible check needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Calls the list's scroll listener directly with the idle state, as if scrolling had just
        // stopped.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulling the list of a screen (or of one page of it) down to reload it, without the header's animation. */
    public static void refresh(View screen) {
        ((PtrFrameLayout) screen.findViewById(R.id.payment_ptc)).autoRefresh(true, 0);
    }

    /** The same, on an activity. */
    public static void refresh(Activity screen) {
        refresh(screen.getWindow().getDecorView());
    }

    /** Runs step while the exchange answers route (a host and path, no query) by answer, then gives the path back its own route. */
    public static void replaceRoute(String route, ExchangeServer.Handler answer, Runnable step) {
        if (route.startsWith("/")) {
            throw new IllegalArgumentException("route without its host; null would take the path's own route away: " + route);
        }
        // The route is swapped under the model's lock, the same lock the other helpers hold while
        // they change server state.
        synchronized (server()) {
            ExchangeServer.start().route(route, answer);
        }
        try {
            step.run();
        } finally {
            // Restored in finally even when step fails an assertion, so later tests get the normal
            // answers.
            synchronized (server()) {
                ExchangeServer.start().route(route, null);
            }
        }
    }

    /** Runs step while the user's sessions on the exchange have lapsed, so its requests are answered "LOUT". */
    public static void loggedOut(Model.User user, Runnable step) {
        Model model = server();
        List<Model.Session> lapsed;
        synchronized (model) {
            // Only this user's sessions are taken, and setting their uid to 0 detaches them while
            // keeping the session objects for the restore.
            lapsed = model.sessions.values().stream().filter(s -> s.uid == user.uid).collect(Collectors.toList());
            lapsed.forEach(s -> s.uid = 0);
        }
        try {
            step.run();
        } finally {
            // Only the sessions that were collected are restored, so sessions created during step
            // keep whatever uid they got.
            synchronized (model) {
                lapsed.forEach(s -> s.uid = user.uid);
            }
        }
    }
}
