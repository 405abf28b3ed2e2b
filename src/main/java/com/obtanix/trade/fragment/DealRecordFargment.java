/*
 * Shows a paged list of the user's trade records for one coin, with pull-to-refresh and load-more.
 * createView reads the coin from the arguments and resets the page and rows. initView wires the
 * list, adapter and refresh layout, whose callbacks change page and call initListener, which calls
 * loadRecords. The fragment and adapter share the records list, so appended rows appear after
 * notifyDataSetChanged. totalPages from the last non-empty response decides whether load-more
 * fetches another page.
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
import com.obtanix.trade.bean.DealRecordBean;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealRecordFargment extends BaseFragment {
    View rootView;

    CoinTypeBean coinType;
    /**
     * Bundle key for the serialized CoinTypeBean; newInstance writes it and createView reads it.
     */
    public static String ARG_COIN_TYPE = "dealRecord_fragment";
    /**
     * Used in the URL; stays "1" when no arguments were given.
     */
    String coinId = "1";
    int page = 1;
    String coinName = "比特币";
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    DealRecordAdapter adapter;
    List<DealRecordBean.DatasBean> records = new ArrayList<>();
    /**
     * Stays 0 until a non-empty page arrives, so a load-more before that ends at once with the
     * last-page toast.
     */
    int totalPages;


    public static DealRecordFargment newInstance(CoinTypeBean coin) {
        DealRecordFargment fragment = new DealRecordFargment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COIN_TYPE, coin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView() {
        // Resetting page and records here means a recreated view starts again at page 1 with no
        // old rows.
        if (getArguments() != null) {
            coinType = (CoinTypeBean) getArguments().getSerializable(ARG_COIN_TYPE);
            // The id is kept as a string and parsed back to an int when loadRecords builds the
            // URL.
            coinId = String.valueOf(coinType.getId());
        }
        page = 1;
        records.clear();
        rootView = LayoutInflater.from(activity).inflate(R.layout.item_viewpager, null);
        return rootView;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.me_listview);
        View emptyView = rootView.findViewById(R.id.fragment_revoke_nodata);
        listView.setEmptyView(emptyView);
        adapter = new DealRecordAdapter(activity, records, R.layout.item_deal_record);
        listView.setAdapter(adapter);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.payment_ptc);
        PtrFrameLayoutUtils ptrFrameLayoutUtils = new PtrFrameLayoutUtils();
        ptrFrameLayoutUtils.init(activity, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // With page 2 and totalPages 3, the page moves to 3 and loads; with page 3, the
                // spinner stops and the user is told it is the last page.
                if (page < totalPages) {
                    page = page + 1;
                    initListener();
                } else {
                    refreshLayout.refreshComplete();
                    Toast.makeText(activity, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRefresh() {
                // Clearing before the request keeps page 1 from being appended to the old rows; the
                // adapter is told at once.
                records.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                initListener();
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        loadRecords();
    }

    /**
     * Appends the rows only when "datas" is not empty and "total" is not the literal string
     * "null"; otherwise the list is just redrawn. A JSONException is printed and no rows are
     * added.
     */
    public void loadRecords() {
        String url = String.format("https://appapi.exchange.example/user_exchange/order/coin/%d/ajax/1?p=%d",
                Integer.parseInt(coinId), page);
        HttpUtils.get(activity, url, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                refreshLayout.refreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray array = jsonObject.getJSONArray("datas");
                    if (array.length() != 0 && !jsonObject.getString("total").equals("null")) {
                        Gson gson = new Gson();
                        DealRecordBean record = gson.fromJson(result, DealRecordBean.class);
                        // The page count comes from the response's page info and limits later
                        // load-more calls.
                        totalPages = record.getPageinfo().getMPageMax();
                        records.addAll(record.getDatas());
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                refreshLayout.refreshComplete();
                // If loading page 3 fails, the page goes back to 2, so the next load-more asks for
                // page 3 again; page 1 stays 1.
                if (page > 1) page--; // a failed load-more steps the page back
            }
        });
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Binds each record row. The flag picks the buy or sell icon, and types "1", "2" and "3" set
     * the status text and colour. Any other type leaves whatever status the recycled row already
     * showed.
     */
    class DealRecordAdapter extends ListAdapterBase<DealRecordBean.DatasBean> {

        public DealRecordAdapter(Context context, List<DealRecordBean.DatasBean> list, int resource) {
            super(context, list, resource);
        }

        @Override
        public void convert(ViewHolder viewHolder, DealRecordBean.DatasBean item, int position) {
            if (item.getFlag().equals("buy")) {
                viewHolder.setImageResource(R.id.status_iv, R.mipmap.me_buy);
            } else {
                viewHolder.setImageResource(R.id.status_iv, R.mipmap.me_sell);
            }
            if (item.getType().equals("1")) {
                viewHolder.setText(R.id.status, "正常挂单");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.green));
            }
            if (item.getType().equals("2")) {
                viewHolder.setText(R.id.status, "计划委托");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.black));
            }
            if (item.getType().equals("3")) {
                viewHolder.setText(R.id.status, "强制平仓");
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.red_x));
            }

            // The record's created value is formatted as a Unix date and time.
            viewHolder.setText(R.id.time, TradeUtils.formatUnixDateTime(item.getCreated()));

            String price = item.getPrice();
            viewHolder.setText(R.id.price_tv, "¥" + TradeUtils.trimTrailingZeros(price));

            String number = item.getNumber();
            viewHolder.setText(R.id.deal_mun_tv, coinType.getSign() + TradeUtils.trimTrailingZeros(number));

            // BigDecimal multiplies exactly before rounding to two places. Price "100.5" with
            // number "2" gives 201.0.
            BigDecimal pricex = new BigDecimal(price);
            BigDecimal numberx = new BigDecimal(number);
            BigDecimal amount = pricex.multiply(numberx);
            viewHolder.setText(R.id.deal_money_tv, "¥" + TradeUtils.roundStringToScale(amount.toString(), 2));
            // A recycled fee row's title is set back for a trade row.
            viewHolder.setText(R.id.deal_record_money_title, "成交额");

            //手续费
            if("3".equals(item.getOpt())){
                // Rows with opt "3" are fees, so this overwrites the trade fields. A buy fee shows
                // the coin's sign with its number; any other flag shows ¥ with its price.
                viewHolder.setText(R.id.status, "手续费");
                viewHolder.setText(R.id.price_tv, "--:--");
                viewHolder.setText(R.id.deal_mun_tv, "--:--");
                viewHolder.setText(R.id.deal_record_money_title,"手续费");
                String sign = TradeUtils.getCurrencySign(coinType.getName());
                String fee = TradeUtils.trimTrailingZeros(item.getNumber());
                if(!"buy".equals(item.getFlag())) {
                    sign = "¥";
                    fee = TradeUtils.trimTrailingZeros(item.getPrice());
                }
                viewHolder.setText(R.id.deal_money_tv, sign+fee);
            }
        }
    }
}
