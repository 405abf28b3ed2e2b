/*
 * Feeds the home-screen widget's list: each row shows one coin from the list WidgetService keeps,
 * with its name and code, an icon fetched over HTTP, the percentage trend and the latest price.
 * The constructor and onDataSetChanged both read the current and previous lists from
 * WidgetService's static getters and fall back to empty lists, so getCount and getViewAt never
 * meet null. The previous list is matched to the current one by position, not by code, to colour
 * each price against its earlier value. A row whose index is out of range or whose entry has no
 * value is returned as null.
 */
package com.obtanix.trade.wiget.appwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obtanix.trade.R;
import com.obtanix.trade.bean.CoinListBean;
import com.obtanix.trade.utils.TradeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 桌面Widget的数据适配器
 */
public class AppWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "AppWidgetRemoteViewsFactory=";
    /**
     * Current rows in AllCoinConfig order; getCount reports its size.
     */
    private List<Map.Entry<String, CoinListBean.Btc>> mCoinList;
    /**
     * Rows from the previous fetch, read only by index in getViewAt. This can be the same object
     * as mCoinList, because getLastDatas hands back the current list when no previous one exists;
     * every price then compares equal to itself and shows gray.
     */
    private List<Map.Entry<String, CoinListBean.Btc>> mLastDatas;
    private final Context mContext;

    public AppWidgetRemoteViewsFactory(Context context, Intent intent) {
        LogUtil.e(TAG + "AppWidgetRemoteViewsFactory");
        mContext = context;
        mCoinList = WidgetService.getCoinList(mContext);
        if (mCoinList == null) mCoinList = new ArrayList<>();
        mLastDatas = WidgetService.getLastDatas(mContext);
        if (mLastDatas == null) mLastDatas = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        LogUtil.e(TAG + "onCreate");
    }

    @Override
    public void onDataSetChanged() {
        LogUtil.e(TAG + "onDataSetChanged");
        // The host calls this after WidgetService calls notifyAppWidgetViewDataChanged, so each
        // pass re-reads both static lists before the rows are rebuilt.
        mCoinList = WidgetService.getCoinList(mContext);
        if (mCoinList == null) mCoinList = new ArrayList<>();
        mLastDatas = WidgetService.getLastDatas(mContext);
        if (mLastDatas == null) mLastDatas = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // getCoinList returns WidgetService's static list itself, so clearing this list also
        // empties that shared one; getCoinList then treats it as absent and rebuilds it from the
        // cached JSON.
        mCoinList.clear();
    }

    @Override
    public int getCount() {
        return mCoinList.size();
    }

    @Override
    public RemoteViews getViewAt(final int position) {

        // A position outside the current list yields null instead of an index exception.
        if (position < 0 || position >= mCoinList.size()) return null;
        Map.Entry<String, CoinListBean.Btc> entry = mCoinList.get(position);
        final String code = entry.getKey();
        CoinListBean.Btc bean = null;
        try {
            bean = entry.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean == null) return null;
        final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.item_appwidget);
        // The name is looked up with the lowercase code, and the label joins it with the uppercase
        // code, so code "btc" shows as "<name>・BTC". The same name, not the code, builds the logo
        // URL below.
        String name = TradeUtils.getCoinNameByCode(code.toLowerCase());
        remoteViews.setTextViewText(R.id.item_appwidget_name, name + "・" + code.toUpperCase());
        // The views are sent on as soon as this returns, so the icon is fetched here, on the
        // service's binder thread, before returning.
        try {
            byte[] icon = x.http().getSync(new RequestParams(TradeUtils.getBigLogoUrl(name)), byte[].class);
            // Any throw is swallowed, including a null body reaching icon.length, so the row is
            // still built and returned without a fetched icon.
            remoteViews.setImageViewBitmap(R.id.item_appwidget_icon, BitmapFactory.decodeByteArray(icon, 0, icon.length));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String rate;
        int color;
        // The sign of the trend picks the prefix and the colour: 2.5 gives "+2.5%" in red, -1.2
        // gives "-1.2%" in green, where the minus comes from the number itself, and zero gives
        // gray with no sign.
        if (bean.getTrends() > 0) {
            rate = "+" + bean.getTrends() + "%";
            color = mContext.getResources().getColor(R.color.red);
        } else if (bean.getTrends() < 0) {
            rate = bean.getTrends() + "%";
            color = mContext.getResources().getColor(R.color.green);
        } else {
            rate = bean.getTrends() + "%";
            color = mContext.getResources().getColor(R.color.gray_x);
        }
        remoteViews.setTextViewText(R.id.item_appwidget_rate, rate);
        remoteViews.setTextColor(R.id.item_appwidget_rate, color);
        remoteViews.setTextViewText(R.id.item_appwidget_price, "¥  " + bean.getLast());
        try {
            // Compares this price with the row at the same index in the previous fetch: "101.5"
            // against "100" is red, a lower price is green and an equal one is gray. A shorter
            // previous list, a null entry or a price that is not a number throws here, so the
            // price keeps the layout's colour.
            Map.Entry<String, CoinListBean.Btc> lastEntry = mLastDatas.get(position);
            CoinListBean.Btc lastBtc = lastEntry.getValue();
            remoteViews.setTextColor(R.id.item_appwidget_price, Double.parseDouble(bean.getLast()) > Double.parseDouble(lastBtc.getLast()) ? mContext.getResources().getColor(R.color.red)
                    : Double.parseDouble(bean.getLast()) < Double.parseDouble(lastBtc.getLast()) ? mContext.getResources().getColor(R.color.green)
                    : mContext.getResources().getColor(R.color.gray_x));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single item_appwidget layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
