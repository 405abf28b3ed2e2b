/*
 * Checks that starting the test application has set up xUtils' x.app(), Fresco, the push agent's
 * message handler and the built-in coin list, and that SampleApplicationLike keeps an ordered list
 * of activities. addActivity appends, so the newest activity is the last entry in getmActivitys,
 * and removeActivity drops it again.
 */
package com.obtanix.trade.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.obtanix.trade.activity.MyUmengMessageHandler;
import com.obtanix.trade.utils.AllCoinConfig;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class SampleApplicationLikeTest {

    @Test
    public void startInitialisesLibrariesAndTracksActivities() {
        SampleApplicationLike like = SampleApplicationLike.getInstance();
        assertTrue(x.app() != null);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(PushAgent.getInstance(x.app()).getMessageHandler() instanceof MyUmengMessageHandler);
        // the built-in coin list is read through the context the start handed to AllCoinConfig
        assertFalse(AllCoinConfig.getAllCoins().isEmpty());

        // The activity is built but never set up, because only the list bookkeeping is tested.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        like.addActivity(activity);
        assertEquals(activity, like.getmActivitys().get(like.getmActivitys().size() - 1));
        like.removeActivity(activity);
        assertFalse(like.getmActivitys().contains(activity));
    }
}
