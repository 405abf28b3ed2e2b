/*
 * Helpers the system tests share: tapping a dialog button by its visible text, finding the latest
 * start of one service in the application's queue of started services, and making Robolectric's
 * paused clock sleep in real time on background threads. tap fails the test when neither button
 * carries the label. startedService consumes the whole queue, so a second call only sees starts
 * made after the first. realBackgroundSleeps registers a clock listener whose waits end once the
 * returned handle is closed.
 */
package com.obtanix.trade.system;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.obtanix.trade.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the system tests share: a dialog's button by its label, started services, real-time sleeps. */
final class Ui {
    private Ui() { }

    /** Taps the button of one of the app's CustomDialogs that shows this label. */
    static void tap(Dialog dialog, String label) {
        // Only the positive and negative buttons are checked, in that order, so a label shown on
        // both taps the positive one.
        for (int id : new int[]{R.id.positiveButton, R.id.negativeButton}) {
            Button button = dialog.findViewById(id);
            if (label.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        // Reached only when neither button's text matches; fail throws an AssertionError that ends
        // the test.
        fail("no button " + label);
    }

    /** The latest start of this service since the last call, or null. */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        Intent next;
        // Each getNextStartedService call takes the intent off the shadow's queue, so the loop
        // drains every start, other services' included, and the next call sees only newer ones.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a component are skipped, and each later match overwrites the earlier
            // one, so the last start wins.
            if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Robolectric's SystemClock.sleep only moves its clock. Until the result is closed, a sleep on a thread other
     * than the main one also takes that long in real time, as the app's timer threads expect on a phone.
     */
    static AutoCloseable realBackgroundSleeps() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // Listener is a nested interface of the shadow, reached by its binary name, so it is
        // loaded by reflection and implemented with a dynamic proxy.
        Class<?> listener = Class.forName(ShadowPausedSystemClock.class.getName() + "$Listener");
        Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (self, method, args) -> {
            // Clock advances on the main looper, such as a test's idleFor, stay instant; only
            // other threads are held back.
            if ("onClockAdvanced".equals(method.getName()) && Looper.myLooper() != Looper.getMainLooper()) {
                // Blocks for the advanced time unless the latch is already down: a background
                // SystemClock.sleep(2000) waits about 2 s before closing and returns at once after
                // it.
                closed.await(((Duration) args[0]).toMillis(), TimeUnit.MILLISECONDS);
            }
            return null;
        });
        // addListener is not public and is static, so it is made accessible and invoked with a
        // null receiver.
        Method add = ShadowPausedSystemClock.class.getDeclaredMethod("addListener", listener);
        add.setAccessible(true);
        add.invoke(null, proxy);
        // Closing counts the latch to zero, which releases any current waits and makes later ones
        // return at once.
        return closed::countDown;
    }
}
