/*
 * Shared steps for the profile tests under Robolectric: opening the Me tab and waiting for its
 * load, reading and tapping the latest dialog, and a finger drawing a pattern on the gesture lock.
 * Most steps idle the main looper after acting, so posted UI work has run before the test asserts.
 * draw maps the digits 1 to 9 to the centres of a 3×3 grid fitted inside the lock view.
 * afterErrorDelay advances the looper clock past the screen's delayed reset.
 */
package com.obtanix.trade.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.fragment.MeFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the profile tests share: the me tab as the app opens it, its dialogs, and drawing on the gesture lock.
 */
final class Screens {
    private Screens() { }

    /** MainActivity with the me tab selected, once the tab has shown the user from the exchange (E30). */
    static MeFragment openMe(MainActivity main, String account) {
        main.findViewById(R.id.main_tab_me).performClick();
        // findFirst().get() throws if no MeFragment has been added.
        MeFragment me = (MeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment).findFirst().get();
        // Waiting for the shown name to equal account proves this user's data has loaded, not an
        // earlier or empty one.
        Host.waitFor(() -> account.equals(((TextView) me.getView().findViewById(R.id.name)).getText().toString()));
        return me;
    }

    static MeFragment openMe(String account) {
        return openMe(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), account);
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog shown this returns "", so callers can still print it in a failure
        // message.
        return dialog == null ? "" : Host.texts(dialog.getWindow().getDecorView());
    }

    /** Taps the button of the latest dialog that carries this label. */
    static void tap(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only these two button ids are searched, and an invisible button with the label is
        // skipped.
        for (int id : new int[]{R.id.positiveButton, R.id.negativeButton}) {
            TextView button = dialog.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) {
                button.performClick();
                // Idling runs what the click posted, such as dismissing the dialog or starting a
                // screen, before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists the dialog's texts so the missing label can be compared.
        throw new AssertionError("no button " + label + " in: " + dialogText());
    }

    /** Draws pattern ("1".."9" row by row) with the finger on the screen's topmost gesture lock. */
    static void draw(Activity screen, String pattern) {
        // Idling first lets pending layout run, so the board has its size.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = screen.findViewById(R.id.gesture_container);
        // The last child of the container is the topmost lock, and the board is that child's first
        // child.
        View board = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        assertTrue("gesture view laid out", board.getWidth() > 0 && board.getHeight() > 0);
        // Cells are square, a third of the shorter side, and the grid is centred. For a 300×600
        // board, cell is 100, and "5" (point 4) lands at x = 0 + 100×1.5 = 150 and y = (600−300)/2
        // + 100×1.5 = 300.
        float cell = Math.min(board.getWidth(), board.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            int point = pattern.charAt(i) - '1';
            x = (board.getWidth() - cell * 3) / 2 + cell * (point % 3 + 0.5f);
            y = (board.getHeight() - cell * 3) / 2 + cell * (point / 3 + 0.5f);
            // All events share one timestamp: the first point is ACTION_DOWN and the others
            // ACTION_MOVE.
            board.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP at the last point ends the stroke, so a single-point pattern also gets a DOWN
        // and an UP.
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's delayed clearing of a wrong pattern run. */
    static void afterErrorDelay() {
        // Advances the main looper clock 1500 ms, so runnables posted with delays up to that run
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    static void assertNextScreen(Class<?> expected, android.content.Intent next) {
        // A null Intent compares as null, so a missing screen fails as a plain mismatch instead of
        // a NullPointerException.
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
