/*
 * Handles a push message delivered to the service: the body extra is parsed into a UMessage whose
 * custom field holds a JSON object with title and content. After recording the message click and
 * building a MessageBean, it checks up to ten running tasks for one whose base activity is
 * MainActivity. If one is found it starts TransparentActivity; otherwise it posts a notification
 * that opens SplashActivity. Any exception along the way is logged and the message is dropped.
 */
package com.obtanix.trade.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.obtanix.trade.R;
import com.obtanix.trade.bean.MessageBean;
import com.obtanix.trade.utils.TradeUtils;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MyUmengService extends UmengBaseIntentService {
    private String tag = "myumengservice";

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            String uMessage = intent.getStringExtra("body");
            intent.getStringExtra("id");
            // A body that is not JSON, or a custom field without title or content, throws here or
            // below and ends in the catch block.
            UMessage msg = new UMessage(new JSONObject(uMessage));
            JSONObject jsonObject = new JSONObject(msg.custom);
            // The casts need string values; a number stored under title or content throws
            // ClassCastException.
            String title = (String) jsonObject.get("title");
            String content = (String) jsonObject.get("content");

            UTrack.getInstance(context).trackMsgClick(msg); // 打开统计

            LogUtil.e("message=" + uMessage);
            LogUtil.e("custom=" + content);
            LogUtil.e("title=" + title);
            LogUtil.e("text=" + msg.text);
            MessageBean messageBean = new MessageBean();
            messageBean.setContent(content);
            messageBean.setMessageId(msg.message_id);
            messageBean.setDate(new Date());

            // is MainActivity running?
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            LogUtil.e("cmpName = com.obtanix.trade//com.obtanix.trade.activity.MainActivity");
            boolean isRunning = false;
            // If the intent resolves to no activity, isRunning stays false and the notification
            // path is taken.
            if (cmpName != null) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Only the first ten tasks returned are checked for MainActivity.
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                LogUtil.e("---startAndExit---taskInfoList.size:" + taskInfoList.size());

                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {//find the task of MainActivity in task list
                    LogUtil.e("---startAndExit---taskInfo:" + taskInfo.baseActivity.getClassName());
                    if (taskInfo.baseActivity.getClassName().equals("com.obtanix.trade.activity.MainActivity")) {//running
                        isRunning = true;
                        break;//got out
                    }
                }
            }

            if (isRunning) {
                // main prog  running
                Intent transparentIntent = new Intent(context, TransparentActivity.class);
                // Needed because the start comes from a service context, which has no task of its
                // own.
                transparentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //设置启动模式
                startActivity(transparentIntent);
            } else {
                //main prog not run
                Intent splashIntent = new Intent(context, SplashActivity.class);
                // Tapping the notification starts SplashActivity.
                PendingIntent contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{splashIntent}, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // The ticker shows the time the message was handled, taken from the MessageBean
                // date set above.
                builder.setContentTitle(title).setSmallIcon(R.mipmap.ic_launcher).setContentText(content)
                        .setTicker(TradeUtils.formatDateTime(messageBean.getDate())).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setContentIntent(contentIntent);
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Posting with an id that is already shown replaces that notification.
                notificationManager.notify(messageBean.getId(), notification);
            }
        } catch (Exception e) {
            LogUtil.e("新消息错误=" + e.getMessage());
        }
    }

}
