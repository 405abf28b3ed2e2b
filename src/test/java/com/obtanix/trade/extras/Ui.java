package com.obtanix.trade.extras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import server.ExchangeServer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import server.Model;

/** What the extras tests share: screens, their texts, lists and dialogs. */
final class Ui {
    private Ui() { }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static boolean same(String expected, BigDecimal actual) {
        return new BigDecimal(expected).compareTo(actual) == 0;
    }

    /** The list of the shared list layout. */
    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.me_listview);
    }

    /** The texts of each row of a list (headers left out), once it has at least count rows. */
    static String[] rows(ListView list, int count) {
        int headers = list.getHeaderViewsCount();
        Host.waitFor(() -> list.getAdapter().getCount() - headers >= count);
        String[] rows = new String[list.getAdapter().getCount() - headers];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Host.texts(list.getAdapter().getView(i + headers, null, list));
        }
        return rows;
    }

    /** The user pulling up at the list's end for its next page. */
    static void loadMore(ListView list) {
        list.setSelection(list.getCount() - 1);
        Host.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulling the screen's list down to reload it (the pull's end, without its animation). */
    static void refresh(Activity screen) {
        PtrFrameLayout frame = (PtrFrameLayout) screen.findViewById(R.id.payment_ptc);
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
    }

    /** Waits for the request behind the loading dialog to end. */
    static void loaded() {
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The exchange answering path (no query) by answer until the returned step gives it back its own route. */
    static Runnable replaceRoute(String path, ExchangeServer.Handler answer) {
        Map<String, ExchangeServer.Handler> exact = ReflectionHelpers.getField(ExchangeServer.start(), "exact");
        ExchangeServer.Handler own = exact.get(path);
        ExchangeServer.start().route(path, answer);
        return () -> {
            synchronized (Host.server()) {
                if (own == null) {
                    exact.remove(path);
                } else {
                    exact.put(path, own);
                }
            }
        };
    }

    /** Lets go of the list pulled up at its last row, which asks for the next page. */
    static void pullUp(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Pulls the screen's refresh header down, then runs the main looper until done holds and it is idle. The
     * header's scroll reposts itself until time has passed, so an idle() of the paused looper would never end:
     * this runs one task at a time and moves the clock 16 ms after each.
     */
    static void pullDown(Activity screen, Supplier<Boolean> done) {
        ((PtrFrameLayout) screen.findViewById(R.id.payment_ptc)).autoRefresh();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Host.waitFor(() -> done.get() && looper.isIdle(), () -> {
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
        });
    }

    /** Runs step while the user's sessions on the exchange have lapsed, so its requests are answered "LOUT". */
    static void loggedOut(Model.User user, Runnable step) {
        Model model = Host.server();
        List<Model.Session> lapsed = new ArrayList<>();
        synchronized (model) {
            for (Model.Session session : model.sessions.values()) {
                if (session.uid == user.uid) {
                    lapsed.add(session);
                    session.uid = 0;
                }
            }
        }
        try {
            step.run();
        } finally {
            synchronized (model) {
                for (Model.Session session : lapsed) {
                    session.uid = user.uid;
                }
            }
        }
    }

    static String texts(Dialog dialog) {
        return Host.texts(dialog.getWindow().getDecorView());
    }
}
