/*
 * Checks three information screens. The contact screen must copy its shown account to the
 * clipboard with a confirmation dialog and start a call intent for its hotline. The about screen
 * must show the installed version name, and the guide pager must hold four pages that show the
 * four guide images in order.
 */
package com.obtanix.trade.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.AboutWeActivity;
import com.obtanix.trade.activity.GuideActivity;
import com.obtanix.trade.activity.LinkWeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J62 contact us, J63 about us, J65 guide pages. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void contactCopiesTheAccountAndDialsTheHotline() {
        LinkWeActivity contact = Robolectric.buildActivity(LinkWeActivity.class).setup().get();
        contact.findViewById(R.id.weixin).performClick();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the text the screen displays, so the check follows the
        // account shown rather than a fixed value.
        assertEquals(((TextView) contact.findViewById(R.id.weixin_tv)).getText().toString(), clipboard.getText().toString());
        String shown = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The confirmation is read from the latest dialog's whole view tree, and its text is
        // passed as the failure message.
        assertTrue(shown, shown.contains("复制成功，请前去微信关注"));

        contact.findViewById(R.id.kefu_phone).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        // ACTION_CALL dials directly rather than opening the dialer, so the action is checked as
        // well as the number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-555-0199", call.getDataString());
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        AboutWeActivity about = Robolectric.buildActivity(AboutWeActivity.class).setup().get();
        assertEquals("2.2.2", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
    }

    @Test
    public void guideShowsItsFourPages() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_vp);
        assertEquals(4, pages.getAdapter().getCount());
        int[] images = {R.drawable.guidee_1, R.drawable.guidee_2, R.drawable.guidee_3, R.drawable.guidee_4};
        for (int i = 0; i < images.length; i++) {
            // Switching without animation makes the pager lay out the target page at once.
            pages.setCurrentItem(i, false);
            List<Integer> shown = new ArrayList<>();
            // The pager also keeps neighbouring pages as children, so the expected image only
            // needs to be among them. On page 0 the children may hold the images of pages 0 and 1.
            for (int child = 0; child < pages.getChildCount(); child++) {
                ImageView image = (ImageView) pages.getChildAt(child).findViewById(R.id.guide_vp_iv);
                // The shadow reports which drawable resource the image was created from, which is
                // what is compared with the expected ids.
                shown.add(shadowOf(image.getDrawable()).getCreatedFromResId());
            }
            assertTrue(shown.contains(images[i]));
        }
    }
}
