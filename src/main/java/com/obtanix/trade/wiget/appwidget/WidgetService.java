/*
 * Polls a market endpoint while a launcher is in front and feeds the widget list. start runs a
 * Runnable that checks the top task and, if it is a launcher, fetches JSON, caches it raw under
 * WIDGETCOIN and reorders it by AllCoinConfig codes into the static mCoinLists. The older list
 * moves to mLastDatas, the refresh label is restored and the list is told to reload. The Runnable
 * reposts itself every 5 s while hasStrat is set. Screen-off stops the loop and user-present
 * restarts it through doService. getCoinList and getLastDatas let the factory read the lists and
 * fall back to the cache.
 */
package com.obtanix.trade.wiget.appwidget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.obtanix.trade.R;
import com.obtanix.trade.bean.CoinListBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.CacheUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 桌面Widget服务
 */

public class WidgetService extends Service {

    /**
     * The repost uses half of this value, 5000 ms.
     */
    private static final int UPDATE_DURATION = 10000;
    private boolean stop = false;
    private int[] appWidgetIds;
    private Context mContext;
    /**
     * Static so AppWidgetRemoteViewsFactory can read both lists through getCoinList and
     * getLastDatas.
     */
    private static List<Map.Entry<String, CoinListBean.Btc>> mCoinLists;
    private static List<Map.Entry<String, CoinListBean.Btc>> mLastDatas;
    private static final String WIDGETCOIN = "widgetcoin";
    private PendingIntent pendingIntent;
    /**
     * hasStrat keeps the Runnable reposting itself; isRunning makes repeated start calls return
     * early; stop clears both.
     */
    public static boolean hasStrat = false;
    public static boolean isRunning = false;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * service, and every pass after the first runs there.
     */
    Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isHome()) {
                LogUtil.e("widgetService=" + new Date().getTime());
                LogUtil.e("widgetService=当前是在桌面");
                final RequestParams params = new RequestParams("https://api.market.example/coin/rmb/app.market.js");
                // Asynchronous: onSuccess runs later, after this pass has already reached the
                // notify call below.
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e("widget result=" + result);
                        CacheUtil.putString(WIDGETCOIN, result, mContext);
                        // The response's keys are the coin codes; a TreeMap is used so
                        // ceilingEntry can look each code up.
                        TreeMap<String, CoinListBean.Btc> coinMap = new Gson().fromJson(result, new TypeToken<TreeMap<String, CoinListBean.Btc>>() {
                        }.getType());
                        List<Map.Entry<String, CoinListBean.Btc>> coins = new ArrayList<>();
                        // Order follows AllCoinConfig.getCoinCodes(). ceilingEntry returns the
                        // smallest key >= the code, and only a key equal to the code is kept, so a
                        // code the response lacks is skipped rather than given the next coin.
                        for (String code : AllCoinConfig.getCoinCodes()) {
                            Map.Entry<String, CoinListBean.Btc> entry = coinMap.ceilingEntry(code);
                            if (entry != null && entry.getKey().equals(code)) {
                                coins.add(entry);
                            }
                        }
                        // On the first success mCoinLists may still be null, which leaves
                        // mLastDatas null; getLastDatas then returns the current list, and every
                        // price shows gray.
                        mLastDatas = mCoinLists;
                        mCoinLists = coins;
                        RemoteViews remoteViews = new RemoteViews(
                                mContext.getPackageName(), R.layout.appwidget_provider_layout);
                        // Puts back the label that doUpdate replaced. A partial update keeps the list's
                        // adapter, empty view and click intents that onUpdate set.
                        remoteViews.setTextViewText(R.id.appwidget_refresh, "立即刷新");
                        ComponentName componentName = new ComponentName(mContext, MyAppWidgitProvider.class);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });

                // The list reload is requested right after the request is queued, not in
                // onSuccess, so each reload shows the result of the fetch completed before this
                // one.
                AppWidgetManager instance = AppWidgetManager.getInstance(mContext);
                int[] ids = instance.getAppWidgetIds(new ComponentName(mContext, MyAppWidgitProvider.class));
                instance.notifyAppWidgetViewDataChanged(ids, R.id.appwidget_lv);
            } else {
                LogUtil.e("widgetService=当前不是在桌面");
            }
            // stop clears hasStrat and removes the queued pass, which ends the loop.
            if (hasStrat) {
                handler.postDelayed(runnable, UPDATE_DURATION / 2);
            }
        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The application context is kept once and used by the callbacks, the receiver and stop.
        if (mContext == null) {
            mContext = this.getApplicationContext();
        }
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.e("onStartCommand" + action);
            appWidgetIds = intent.getIntArrayExtra(MyAppWidgitProvider.WIDGETIDS);
            if (START.equals(action)) {
                start();
            } else if (STOP.equals(action)) {
                stop();
            }
        }
        // START_STICKY can bring the service back with a null intent; the null check then skips
        // both actions, and polling resumes only when a START arrives.
        return START_STICKY;
    }

    /**
     * Clears both flags, drops any pending run, and pushes a bare provider layout to all
     * instances as a partial update, which keeps their list, empty view and click intents.
     */
    private void stop() {
        isRunning = false;
        LogUtil.e("widgetService=" + "stop");
        stop = true;
        hasStrat = false;
        handler.removeCallbacks(runnable);
        try {
            RemoteViews remoteViews = new RemoteViews(
                    mContext.getPackageName(), R.layout.appwidget_provider_layout);
            ComponentName componentName = new ComponentName(mContext, MyAppWidgitProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("111111111111111");
    }

    /**
     * The first start registers the screen receiver, which stays until onDestroy. The first pass
     * runs on a new thread, and later passes go through handler's looper.
     */
    private void start() {
        // A second START while polling is ignored, so only one loop runs.
        if (isRunning) return;
        isRunning = true;
        LogUtil.e("widgetService=" + "start");
        if (screenBroadcastReceiver == null) registerScreenBroadcastReceiver();
        // Drops any queued pass before a fresh one starts right away off the main thread.
        handler.removeCallbacks(runnable);
        if (hasStrat) {
            new Thread(runnable).start();
        } else {
            hasStrat = true;
            new Thread(runnable).start();
        }
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        // Stops polling when the task is removed; the receiver stays registered, so a later unlock
        // can send START again.
        stop();
        LogUtil.e("onTaskRemoved=服务停止了");
        super.onTaskRemoved(rootIntent);

    }

    @Override
    public void onDestroy() {
        stop();
        // Registered only on the first start, through mContext, and removed from that same context
        // here.
        if (screenBroadcastReceiver != null) mContext.unregisterReceiver(screenBroadcastReceiver);
        LogUtil.e("onDestroy=服务停止了");
        super.onDestroy();
    }



    //锁屏时停止刷新，解锁后重新开始刷新
    class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-off sends STOP through doService, which always delivers it. ACTION_SCREEN_ON
            // only logs. User-present, after unlock, sends START, which doService drops when no
            // widget is placed.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.i("screenBR", "屏幕锁屏：ACTION_SCREEN_OFF触发");
                MyAppWidgitProvider.doService(context,null, false);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.i("screenBR", "屏幕解锁：ACTION_SCREEN_ON触发");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Log.i("screenBR", "屏幕解锁：ACTION_USER_PRESENT触发");
                MyAppWidgitProvider.doService(context,null, true);
            }
        }

    }

    private ScreenBroadcastReceiver screenBroadcastReceiver;

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so this receiver is
     * registered here in code.
     */
    private void registerScreenBroadcastReceiver() {
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(screenBroadcastReceiver, filter);
        Log.i("screenBR", "screenBroadcastReceiver注册了");
    }

    public static final String START = "start";

    public static final String STOP = "stop";

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Collects the package of every activity that answers MAIN with the HOME category under
     * default matching, that is, each installed launcher.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
            LogUtil.e(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Compares the package of the most recent task's top activity with the launcher list; if that
     * lookup throws, for example on an empty task list, the result is false and the pass skips
     * fetching.
     */
    public boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        boolean isHome = false;
        try {
            isHome = getHomes().contains(rti.get(0).topActivity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHome;
    }
    /**
     * Returns the in-memory list when it is non-empty. Otherwise it rebuilds the list from the
     * cached JSON in the same code order the fetch uses, stores it and returns it. With nothing
     * cached it returns null, and the factory substitutes an empty list. A parse failure leaves
     * the result null, so a later call tries the cache again.
     */
    public static List<Map.Entry<String, CoinListBean.Btc>> getCoinList(Context context) {
        if (mCoinLists != null && mCoinLists.size() != 0) return mCoinLists;
        String json = CacheUtil.getString(WIDGETCOIN, context);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            Gson gson = new Gson();
            List<Map.Entry<String, CoinListBean.Btc>> coins = null;
            try {
                TreeMap<String, CoinListBean.Btc> coinMap = gson.fromJson(json, new TypeToken<TreeMap<String, CoinListBean.Btc>>() {
                }.getType());
                coins = new ArrayList<>();
                for (String code : AllCoinConfig.getCoinCodes()) {
                    Map.Entry<String, CoinListBean.Btc> entry = coinMap.ceilingEntry(code);
                    if (entry != null && entry.getKey().equals(code)) {
                        coins.add(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCoinLists = coins;
            return mCoinLists;
        }
    }

    /**
     * When there is no previous list, the current one is returned in its place, so the factory
     * compares each price with itself. The result is null when both lists are null.
     */
    public static List<Map.Entry<String, CoinListBean.Btc>> getLastDatas(Context context) {
        if (mLastDatas == null || mLastDatas.size() == 0) {
            mLastDatas = mCoinLists;
        }
        return mLastDatas;
    }

}
