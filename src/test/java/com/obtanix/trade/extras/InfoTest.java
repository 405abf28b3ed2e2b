/*
 * Drives the message, notice, feedback, reply and web-page screens under Robolectric against the
 * server reached through Host, seeding data straight into its models (Model.User, Info) and then
 * reading what the lists, dialogs and started intents show. Tests sign in where a screen needs a
 * session, open the activity with Ui.open, wait for rows with Ui.rows, and follow each started
 * intent with shadowOf to the next screen. Paging is driven by Host.loadMore and Host.refresh, and
 * Host.replaceRoute or a lock on the server object makes a load fail or stay unanswered while a
 * block runs.
 */
package com.obtanix.trade.extras;

import static com.obtanix.trade.Host.text;
import static com.obtanix.trade.extras.Ui.list;
import static com.obtanix.trade.extras.Ui.open;
import static com.obtanix.trade.extras.Ui.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.AdeviceReplyActivity;
import com.obtanix.trade.activity.AdviceActivity;
import com.obtanix.trade.activity.LoanActivity;
import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.activity.MeMessageActivity;
import com.obtanix.trade.activity.NetNoticeActivity;
import com.obtanix.trade.activity.NetNoticeDetailActivity;
import com.obtanix.trade.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.Call;
import server.Info;
import server.Model;

/** J53-J56, J61: messages, notices and sharing, feedback and its replies, web pages with the session. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Twelve messages are seeded, ten plain and two with text, so one page of ten can't hold them
     * all and a second page of two must follow.
     */
    @Test
    public void messagesNewestFirstAndRead() {
        Model.User user = Host.signIn();
        for (int i = 1; i <= 10; i++) {
            Model.Message older = new Model.Message();
            older.title = "消息" + i;
            older.body = "";
            user.messages.add(older);
        }
        Model.Message deposit = new Model.Message(), withdrawal = new Model.Message();
        deposit.title = "充值到账";
        deposit.body = "您的人民币充值100元已到账。";
        // The deposit is dated an hour back, and the test expects the withdrawal above it.
        deposit.created = Model.now() - 3600;
        withdrawal.title = "提现成功";
        withdrawal.body = "您的人民币提现50元已汇出。";
        user.messages.add(deposit);
        user.messages.add(withdrawal);

        MeMessageActivity screen = open(MeMessageActivity.class, new Intent());
        ListView list = list(screen);
        // The first page is ten rows; after the two dated messages its other eight are plain ones.
        String[] rows = rows(list, 10);
        assertTrue(rows[0], rows[0].startsWith("提现成功") && rows[0].endsWith("您的人民币提现50元已汇出。"));
        assertTrue(rows[1], rows[1].startsWith("充值到账"));
        // pulled up at the last row: the second page holds the two oldest
        Host.loadMore(list);
        rows = rows(list, 12);
        assertEquals(12, rows.length);
        assertTrue(rows[11], rows[10].startsWith("消息2") && rows[11].startsWith("消息1"));
        // Only opening the list marked these read; no row was tapped.
        assertTrue(deposit.read && withdrawal.read);

        // pulled down: the list lets go of its rows at once, then shows the first page again
        synchronized (Host.server()) {
            Host.refresh(screen);
            assertEquals(0, list.getCount());
        }
        // Once the lock is released, the reload brings back just the first page of ten.
        assertEquals(10, rows(list, 10).length);
    }

    @Test
    public void noticeOpensItsPageAndSharesToWeibo() {
        // nanoTime keeps the title distinct, and the new notice is expected as the top row.
        String title = "新币上线公告" + System.nanoTime();
        Info.of(Host.server()).addNotice(title, "元宝币将于本周上线。", "元宝币将于本周上线交易。");
        NetNoticeActivity notices = open(NetNoticeActivity.class, new Intent());
        String[] rows = rows(list(notices), 1);
        assertTrue(rows[0], rows[0].startsWith(title) && rows[0].endsWith("元宝币将于本周上线。"));
        synchronized (Host.server()) {   // pulled down: the rows go at once, then come again
            Host.refresh(notices);
            assertEquals(0, list(notices).getCount());
        }
        rows = rows(list(notices), 1);
        assertTrue(rows[0], rows[0].startsWith(title));
        // The row's view is built from the adapter and clicked; its handler must start the detail
        // screen with the page in the "url" extra.
        list(notices).getAdapter().getView(0, null, list(notices)).performClick();
        Intent next = shadowOf(notices).getNextStartedActivity();
        assertEquals(NetNoticeDetailActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // The page address ends in the notice's numeric id.
        assertTrue(url, url.matches("https://www\\.exchange\\.example/html/notice/\\d+\\.html"));

        NetNoticeDetailActivity detail = open(NetNoticeDetailActivity.class, next);
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.net_notice_web)).getLastLoadedUrl());
        detail.findViewById(R.id.baseactivity_right_iv).performClick();
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        // Picking Weibo leads to a system chooser, whose EXTRA_INTENT holds the actual send intent
        // checked below.
        shadowOf(platforms).clickOnItem(0);   // 新浪微博
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the title followed directly by the url, with no separator.
        assertEquals(title + url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackIsSentWithoutBannedSymbolsAndWithTheDevice() {
        Model.User user = Host.signIn();
        AdviceActivity advice = open(AdviceActivity.class, new Intent());
        // An empty commit is refused with a dialog and nothing is sent.
        advice.findViewById(R.id.commit_bt).performClick();
        Host.dialog("内容不能为空").findViewById(R.id.positiveButton).performClick();

        EditText input = (EditText) advice.findViewById(R.id.text_advice);
        input.setText("提现#很快￥，赞*");
        // The field's filter strips #, ￥ and * as they are set, keeping the full-width comma.
        assertEquals("提现很快，赞", input.getText().toString());
        advice.findViewById(R.id.commit_bt).performClick();
        Host.dialog("提交成功").findViewById(R.id.positiveButton).performClick();
        assertTrue(advice.isFinishing());
        List<Info.Feedback> all = Info.of(Host.server()).feedback;
        Info.Feedback sent = all.get(all.size() - 1);
        assertEquals(user.uid, sent.uid);
        // The sent content is the text, then a device block: a newline, 终端设备：安卓, a newline and
        // 软件版本: with the app version, which isn't asserted.
        assertTrue(sent.content, sent.content.startsWith("提现很快，赞\n终端设备：安卓\n软件版本:"));
    }

    @Test
    public void repliesShowTheAnswerWithoutTheDevice() {
        Model.User user = Host.signIn();
        // Seeded with the same device block the app adds, so the reply screen has something to
        // strip.
        for (String content : new String[]{"希望增加新币\n终端设备：安卓\n软件版本:2.2", "充值到账慢\n终端设备：安卓\n软件版本:2.2"}) {
            Info.Feedback feedback = new Info.Feedback();
            feedback.uid = user.uid;
            feedback.content = content;
            Info.of(Host.server()).feedback.add(feedback);
        }
        // The reply lands on the newer feedback, 充值到账慢; the older one keeps the waiting text.
        Info.of(Host.server()).reply(user, "已加急处理，请留意到账。");

        AdviceActivity advice = open(AdviceActivity.class, new Intent());
        // The title bar's right button on the feedback screen opens the replies list.
        advice.findViewById(R.id.baseactivity_right).performClick();
        Intent next = shadowOf(advice).getNextStartedActivity();
        assertEquals(AdeviceReplyActivity.class.getName(), next.getComponent().getClassName());
        ListView list = list(open(AdeviceReplyActivity.class, next));
        String[] rows = rows(list, 2);
        assertTrue(rows[0], rows[0].contains("充值到账慢") && rows[0].contains("已加急处理，请留意到账。"));
        assertTrue(rows[1], rows[1].contains("希望增加新币") && rows[1].contains("您的反馈已收到，请稍作等待"));
        assertTrue(rows[0] + rows[1], !(rows[0] + rows[1]).contains("终端设备"));
    }

    /** J56: feedback sent without the app's device block shows whole; a failed next page is asked again; a failed reload empties the list. */
    @Test
    public void repliesPagedAndReloaded() {
        Model.User user = Host.signIn();
        // Twelve entries A to L without a device block; newest first puts L on top and A last on
        // the second page.
        for (char c = 'A'; c <= 'L'; c++) {
            Info.Feedback feedback = new Info.Feedback();
            feedback.uid = user.uid;
            feedback.content = "网页反馈" + c;
            Info.of(Host.server()).feedback.add(feedback);
        }
        AdeviceReplyActivity replies = open(AdeviceReplyActivity.class, new Intent());
        ListView list = list(replies);
        assertTrue(rows(list, 10)[0].contains("网页反馈L"));

        String suggestions = "appapi.exchange.example/app_v2/suggestion";
        // The suggestion route fails only while this block runs, so this load-more fails and the
        // one after it is a retry.
        Host.replaceRoute(suggestions, call -> { throw Call.fail("系统繁忙"); }, () -> {
            Host.loadMore(list);
            Host.loaded();
        });
        // The retry must ask for the same second page, giving exactly twelve rows with A last,
        // none repeated or skipped.
        Host.loadMore(list);
        String[] rows = rows(list, 12);
        assertTrue(rows[11], rows.length == 12 && rows[11].contains("网页反馈A"));

        Host.replaceRoute(suggestions, call -> { throw Call.fail("系统繁忙"); }, () -> {
            Host.refresh(replies);
            Host.loaded();
        });
        // A reload that fails leaves the list empty rather than keeping the old rows.
        assertEquals(0, list.getCount());
    }

    @Test
    public void webPageGetsTheSessionCookie() {
        Model.User user = Host.signIn();
        // The agreement link on the loan screen starts WebViewActivity with the page in the "url"
        // extra.
        LoanActivity loan = open(LoanActivity.class, new Intent().putExtra("coinName", "人民币"));
        loan.findViewById(R.id.loan_agreement).performClick();
        Intent next = shadowOf(loan).getNextStartedActivity();

        WebViewActivity web = open(WebViewActivity.class, next);
        String url = next.getStringExtra("url");
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("借贷业务用户使用协议", text(web, R.id.baseactivity_center_tv));
        String cookies = CookieManager.getInstance().getCookie(url);
        // reduce((a, b) -> b) keeps the last of the user's sessions in the values' iteration
        // order.
        String session = Host.server().sessions.values().stream().filter(s -> s.uid == user.uid)
                .reduce((a, b) -> b).get().id;
        // The web view's cookie for that url must carry sid set to this session id.
        assertTrue(cookies, cookies.contains("sid=" + session));

        // the page's script object "android": login() opens the log-in screen
        ((WebViewActivity.JsBridge) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android")).login();
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
