/*
 * Receives the widget's lifecycle broadcasts and builds each instance's shell layout. A tap on the
 * theme area opens MainActivity, a tap on refresh opens TransparentActivity with a marker extra,
 * and the list is bound to AppWidgetRemoteViewsService. doService starts or stops WidgetService.
 * onEnabled and onDisabled record in CacheUtil whether any widget is placed. doUpdate is the
 * refresh entry point: it relabels the refresh control and asks the service to start.
 */
package com.obtanix.trade.wiget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.obtanix.trade.R;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.TransparentActivity;
import com.obtanix.trade.utils.CacheUtil;

import org.xutils.common.util.LogUtil;

public class MyAppWidgitProvider extends AppWidgetProvider {
    /**
     * Value put under the "gowhere" extra of the refresh tap's intent.
     */
    public static final String UPDATESTRING = "UPDATESTRING";
    public static final String HASWIDGET = "hasWidget";
    /**
     * Extra key for the widget id array that doService passes to WidgetService.
     */
    public static final String WIDGETIDS = "appwidgetIds";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogUtil.e("onUpdate");
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_layout);
            // Both click PendingIntents use request code 0 and flags 0, but they target different
            // activity classes, so they stay distinct.
            remoteViews.setOnClickPendingIntent(R.id.appwidget_theme, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
            Intent sintent = new Intent(context, AppWidgetRemoteViewsService.class);
            remoteViews.setRemoteAdapter(R.id.appwidget_lv, sintent);
            remoteViews.setEmptyView(R.id.appwidget_lv, R.layout.empty_record);
            Intent updateIntent = new Intent(context, TransparentActivity.class);
            updateIntent.putExtra("gowhere", UPDATESTRING);
            PendingIntent pi = PendingIntent.getActivity(context, 0, updateIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.appwidget_refresh, pi);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // Asks the service to start once, after every instance has been given its layout.
        doService(context,appWidgetIds,true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogUtil.e("onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Stored as "1" here and "-1" in onDisabled.
        CacheUtil.putString(HASWIDGET, "1", context);
        LogUtil.e("onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtil.e("onDisabled");
        CacheUtil.putString(HASWIDGET, "-1", context);
        doService(context,null,false);
    }

    /**
     * A start is dropped when no widget of this provider is placed, but a stop is always sent, so
     * onDisabled can stop the service after the last instance is gone and the id list is empty.
     * ids only travels as an extra and is null for stop, doUpdate and screen events.
     */
    public static void doService(Context context,int[] ids,boolean isStart) {
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MyAppWidgitProvider.class));
        LogUtil.e("widget=" + appWidgetIds);
        if (isStart && (appWidgetIds == null || appWidgetIds.length == 0)) {
            LogUtil.e("widget=没有widget");
            return;
        }
        Intent intent = new Intent(context, WidgetService.class);
        intent.setAction(isStart ? WidgetService.START : WidgetService.STOP);
        intent.putExtra(WIDGETIDS, ids);
        context.startService(intent);
    }


    public static void doUpdate(Context context) {
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.appwidget_provider_layout);
        // Temporary label; WidgetService's success callback puts "立即刷新" back.
        remoteViews.setTextViewText(R.id.appwidget_refresh, "刷新中...");
        ComponentName componentName = new ComponentName(context, MyAppWidgitProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
        // If the service is already running, its start returns early, so the label stays until the
        // running loop's next successful fetch restores it.
        doService(context,null,true);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        LogUtil.e("onAppWidgetOptionsChanged");
    }
}
