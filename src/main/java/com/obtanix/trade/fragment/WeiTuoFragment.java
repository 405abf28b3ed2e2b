/*
 * Shows one coin's orders as a paged list, with pull-to-refresh and load-more, and lets the user
 * cancel an order. newInstance stores the coin in the fragment arguments. createView reads that
 * coin into coinId and empties the lists. initView binds the list and the refresh callbacks. Every
 * fetch goes through initListener to requestOrders, which requests page pageIndex and appends the
 * result. The fields orders and orderIds are parallel lists shared by the fetch callback, the
 * refresh handler and the adapter's cancel flow. Each of these changes both lists in place and
 * then notifies the adapter.
 */
package com.obtanix.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.bean.RevokeBean;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiTuoFragment extends BaseFragment {

    View rootView;
    ListView listView;
    /**
     * The page to request next. Load-more raises it, refresh sets it back to 1, a failed request
     * lowers it again, and it is sent as the p query value.
     */
    int pageIndex = 1;
    /**
     * Stays 0 until the first successful page, then takes the page count reported in pageinfo on
     * every success.
     */
    int maxPage;
    PtrClassicFrameLayout refreshLayout;
    /**
     * The adapter is given this same list instance, so rows are added and removed in place,
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    List<RevokeBean.Datas> orders = new ArrayList<>();
    /**
     * Parallel to orders: index i holds the id of orders.get(i), which lets a cancelled order's
     * row be found by its id.
     */
    List<String> orderIds = new ArrayList<>();
    WeiTuoAdapter listAdapter;
    /**
     * Used in the request URL; it keeps "1" only when the fragment has no arguments.
     */
    String coinId="1";
    CoinTypeBean coinType;
    public static String ARG_COIN_TYPE = "weituo_fragment";

    /**
     * The coin travels in the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static WeiTuoFragment newInstance(CoinTypeBean coinType) {
        WeiTuoFragment fragment = new WeiTuoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COIN_TYPE, coinType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View createView() {
        if (getArguments() != null) {
            coinType = (CoinTypeBean) getArguments().getSerializable(ARG_COIN_TYPE);
            // The numeric coin id becomes a string so it can be joined into the URL path.
            coinId = String.valueOf(coinType.getId());
        }
        // The fragment object can outlive its view, so rows from an earlier view are dropped
        // before a new view is built.
        orders.clear();
        orderIds.clear();
        // Inflated with no parent; the fragment machinery attaches the returned view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.item_viewpager, null);
        return rootView;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.me_listview);
        View emptyView = rootView.findViewById(R.id.fragment_revoke_nodata);
        // The no-data view is shown whenever the adapter reports zero rows, including after a
        // refresh clears the lists.
        listView.setEmptyView(emptyView);
        listAdapter = new WeiTuoAdapter(activity, orders, R.layout.item_weituo);
        listView.setAdapter(listAdapter);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.payment_ptc);
        new PtrFrameLayoutUtils().init(activity, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // Example: with maxPage 3 and pageIndex 3, no request is sent. refreshComplete
                // still has to be called, or the load-more indicator keeps spinning.
                if (pageIndex < maxPage) {
                    pageIndex++;
                    initListener();
                } else {
                    refreshLayout.refreshComplete();
                    Toast.makeText(activity, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRefresh() {
                // Both lists and the page number are reset before the fetch, and the adapter is
                // told at once. Without this, page 1 would be appended after the rows already shown.
                orders.clear();
                orderIds.clear();
                listAdapter.notifyDataSetChanged();
                pageIndex = 1;
                initListener();
            }
        });
    }

    @Override
    protected void initData() {


    }

    /**
     * Fetches page pageIndex; the refresh and load-more callbacks both come back through here.
     */
    @Override
    protected void initListener() {
        requestOrders();
    }

    @Override
    public void onClick(View v) {

    }


    private void requestOrders() {
        // The coin id goes in the path and the page number in the query; whatever page comes back
        // is appended to the rows already loaded.
        HttpUtils.get(activity, "https://appapi.exchange.example/user_exchange/trust/status/now/coin/" + coinId + "/ajax/1/?p=" + pageIndex, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                // The indicator stops before parsing, so a parse failure below still leaves the
                // list usable.
                refreshLayout.refreshComplete();
                try {
                    JSONObject object = new JSONObject(result);
                    // Rows are appended only when datas is non-empty and total is not the literal
                    // text null. Otherwise the adapter is just notified, which shows the empty
                    // view if no rows are held. A missing datas key throws JSONException and skips
                    // everything below.
                    if (object.getJSONArray("datas").length() != 0 && !object.getString("total").equals("null") ) {
                        RevokeBean bean = new Gson().fromJson(result, RevokeBean.class);
                        maxPage = bean.getPageinfo().getMPageMax();
                        // This local shadows the field, which is why the append below names
                        // WeiTuoFragment.this.orders.
                        List<RevokeBean.Datas> orders = bean.getDatas();
                        // Ids are added in the same order as the rows appended next, which keeps
                        // both lists index-aligned.
                        for (int i = 0; i < orders.size(); i++) {
                            orderIds.add(orders.get(i).getId());
                        }
                        WeiTuoFragment.this.orders.addAll(orders);
                        listAdapter.notifyDataSetChanged();
                    }else  {
                        listAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                // Example: load-more moves pageIndex from 2 to 3 and the request fails; pageIndex
                // goes back to 2, so the next load-more asks for page 3 again.
                refreshLayout.refreshComplete();
                if (pageIndex > 1) pageIndex--; // a failed load-more steps the page back
            }
        });
    }


    /**
     * Binds each order to an item_weituo row: a direction icon, a status label, the time, the
     * price and the amounts, plus a cancel button.
     */
    class WeiTuoAdapter extends ListAdapterBase<RevokeBean.Datas> {


        public WeiTuoAdapter(Context context, List<RevokeBean.Datas> values, int resId) {
            super(context, values, resId);
        }

        @Override
        public void convert(ViewHolder viewHolder, final RevokeBean.Datas item, int position) {
            // Only the flag "buy" gets the buy icon; any other value gets the sell icon.
            if (item.getFlag().equals("buy")) {
                viewHolder.setImageResource(R.id.status_iv, R.mipmap.me_buy);
            } else {
                viewHolder.setImageResource(R.id.status_iv, R.mipmap.me_sell);
            }

            // Each status code from 0 to 4 sets its own label and color; a status outside that
            // range sets neither here.
            if (item.getStatus().equals("0")) {
                viewHolder.setText(R.id.status, "未成交");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.red));
            }
            if (item.getStatus().equals("1")) {
                viewHolder.setText(R.id.status, "部分成交");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.trade_orange));
            }
            if (item.getStatus().equals("2")) {
                viewHolder.setText(R.id.status, "全部成交");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.green));
            }
            if (item.getStatus().equals("3")) {
                viewHolder.setText(R.id.status, "已经撤销");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.theme_color));
            }
            if (item.getStatus().equals("4")) {
                viewHolder.setText(R.id.status, "计划委托");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.black));
            }
            viewHolder.setText(R.id.time, TradeUtils.formatUnixDateTime(item.getCreated()));
            // Price and amounts are formatted with trailing zeros trimmed. Amounts carry the
            // coin's sign, so coinType must have been set from the arguments.
            viewHolder.setText(R.id.weituo_tv, "¥" + TradeUtils.trimTrailingZeros(String.valueOf(item.getPrice())));
            viewHolder.setText(R.id.weituo_mun_tv, coinType.getSign() + TradeUtils.trimTrailingZeros(String.valueOf(item.getNumber())));
            viewHolder.setText(R.id.no_deal_tv, coinType.getSign() + TradeUtils.trimTrailingZeros(String.valueOf(item.getNumberover())));
            // The listener captures this row's final item, so the tap cancels the order bound at
            // bind time.
            viewHolder.setOnClickListener(R.id.cancle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showConfirm wires btn1 ("确认") to the negative button. So the confirming tap
                    // arrives in onNegative, and "取消" arrives in onPositive, which does nothing.
                    CustomDialog.showConfirm("提示", "确认要撤单吗", "确认", "取消", activity, new CustomDialog.ConfirmCallback() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {
                            // The cancel request names only the order id; the list is changed only
                            // after the server reports success.
                            HttpUtils.get(activity, String.format("https://appapi.exchange.example/ajax/trustcancel/id/%s", item.getId()), new HttpUtils.SimpleCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    ToastUtils.show(activity, "撤单成功");
                                    // keep orders and orderIds aligned by index
                                    int index = orderIds.indexOf(item.getId());
                                    // The row is removed at the same index from both lists so they
                                    // stay parallel. This only happens in the success callback, and
                                    // only while the lists still hold the id (a refresh may have
                                    // emptied them meanwhile).
                                    if (index >= 0) {
                                        orders.remove(index);
                                        orderIds.remove(index);
                                    }
                                    // Notified even when the id was no longer found, so the list
                                    // redraws from its current data.
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });

                }
            });
        }
    }


}
