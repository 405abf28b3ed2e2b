/*
 * Gives the widget's list host a new AppWidgetRemoteViewsFactory, built on the application
 * context, each time it asks for a factory; the other overrides only log and pass on to
 * RemoteViewsService.
 */
package com.obtanix.trade.wiget.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import org.xutils.common.util.LogUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppWidgetRemoteViewsService extends RemoteViewsService {
    private static final String TAG = "AppWidgetRemoteViewsService=";
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        LogUtil.e(TAG + "onGetViewFactory");
        // Passing the application context means the factory keeps no reference to this service.
        // The intent is forwarded, but the factory does not read it.
        return new AppWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    @Override
    public void onCreate() {
        LogUtil.e(TAG + "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.e(TAG + "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.e(TAG + "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.e(TAG + "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.e(TAG + "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG + "onStartCommand");
       // Keeps RemoteViewsService's default start behaviour; only the log line is added.
       return super.onStartCommand(intent, flags, startId);

    }


}
