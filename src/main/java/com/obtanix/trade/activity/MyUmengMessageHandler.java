/*
 * Builds the system notification for an incoming push message from its title and text, with a
 * big-text style so long text shows in full when expanded. Android 5.0 and later get the dedicated
 * notification drawable as small icon, earlier versions the launcher icon. The builder uses the
 * context given to the constructor, and the notification cancels itself when tapped and uses the
 * default sound, vibration and lights.
 */
package com.obtanix.trade.activity;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obtanix.trade.R;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class MyUmengMessageHandler extends UmengMessageHandler {
	private Context context;

	public MyUmengMessageHandler(Context context) {
		this.context = context;
	}

	@Override
	public Notification getNotification(Context context, UMessage msg) {
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this.context);
		builder.setContentTitle(msg.title);
		builder.setContentText(msg.text);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.ic_notification);
		}
		else{
			builder.setSmallIcon(R.mipmap.ic_launcher);
		}
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
		android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(msg.text);
		bigTextStyle.setBigContentTitle(msg.title);
		builder.setStyle(bigTextStyle);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);
		return builder.build();

	}
}
