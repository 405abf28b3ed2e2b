/*
 * Shows a paged, pull-to-refresh list of coin withdrawal records for the coin code passed in the
 * launching intent, and lets pending records be cancelled. initView builds the list and registers
 * refresh and load-more handlers that move the page counter and call initData, which runs
 * loadRecords. Each successful page is appended to the records list that the adapter reads.
 * Because page, maxPage and records are shared by these callbacks, a refresh or a successful
 * cancel clears records and resets page to 1 before reloading. Coin display names come from
 * CoinTypeManager and are used only for the title.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinOutBean;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.coin.CoinTypeManager;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class CoinOutRecordActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    /**
     * Backing list shared with the adapter: loadRecords appends to it, refresh and cancel clear
     * it, and each change is followed by notifyDataSetChanged.
     */
    private List<CoinOutBean.DatasBean> records = new ArrayList<>();
    private String coin;
    CoinOutRecordAdapter adapter;
    /**
     * Last page number from the server's pageinfo; it stays 0 until a page with rows arrives, so a
     * load-more before then only stops the spinner and shows the last-page toast.
     */
    int maxPage;
    /**
     * One-based page that loadRecords sends as the p query parameter.
     */
    int page = 1;
    Map<String,String> coinNames;

    @Override
    protected void initView() {
        // Names must be loaded and coin read before showTitle runs, because showTitle looks coin
        // up in coinNames.
        loadCoinNames(CoinTypeManager.INSTANCE.getCoinTypes(this));
        coin = getIntent().getStringExtra("coin");
        showTitle();
        View wholeView = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(wholeView);
        listView = (ListView) wholeView.findViewById(R.id.me_listview);
        View emptyView = wholeView.findViewById(R.id.fragment_revoke_nodata);
        listView.setEmptyView(emptyView);
        adapter = new CoinOutRecordAdapter(this, records, R.layout.item_coin_out_record);
        listView.setAdapter(adapter);
        refreshLayout = (PtrClassicFrameLayout) wholeView.findViewById(R.id.payment_ptc);
        PtrFrameLayoutUtils ptrFrameLayoutUtils = new PtrFrameLayoutUtils();
        ptrFrameLayoutUtils.init(this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // Example: with maxPage 3 and page 3 no request is sent; the spinner is stopped
                // and a last-page toast is shown instead.
                if (page < maxPage) {
                    page++;
                    initData();
                } else {
                    refreshLayout.refreshComplete();
                    Toast.makeText(CoinOutRecordActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onRefresh() {
                // The list is cleared before page is reset, so the reload replaces the rows
                // instead of appending page 1 again. The adapter is told at once.
                records.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                initData();

            }
        });
    }

    /**
     * Maps each coin code to its display name; if a code appears twice, the later name wins.
     */
    void loadCoinNames(List<CoinTypeBean> coinTypeBeanList){
        coinNames = new HashMap<>();
        for (CoinTypeBean coinTypeBean : coinTypeBeanList) {
            coinNames.put(coinTypeBean.getCoin(),coinTypeBean.getName());
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        loadRecords();
    }

    private void loadRecords() {
        String url = String.format("https://appapi.exchange.example/user_exchange/coinout/coin/%s/ajax/1", coin);
        // The coin code goes into the path and the current page into the query string, so the
        // request always reflects the page value at call time.
        HttpUtils.get(this,url + "?p=" + page, true, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String content) {
                LogUtil.e("CoinOutRecordActivity="+content);
                // The spinner is stopped before parsing, so it ends even if the body is not valid
                // JSON.
                refreshLayout.refreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray array = jsonObject.getJSONArray("datas");
                    int status = jsonObject.getInt("status");
                    // Rows are appended only when status is 1 and datas is non-empty; otherwise
                    // records and maxPage stay as they were. A missing datas or status key throws
                    // JSONException, which is only printed.
                    if (status == 1 && array.length() != 0) {
                        // After the quick JSONObject check, the same body is parsed again with
                        // Gson into typed beans.
                        CoinOutBean coinOutBean = new Gson().fromJson(content, CoinOutBean.class);
                        maxPage = coinOutBean.getPageinfo().getMPageMax();
                        records.addAll(coinOutBean.getDatas());
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String httpStr) {
                // On failure the spinner is stopped as well, so a pull never stays open.
                refreshLayout.refreshComplete();
                // A failed next page steps the page back, so the next pull-up asks for it again.
                if (page > 1) page--;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 根据拿到数据结构自定义适配器
     */
    class CoinOutRecordAdapter extends ListAdapterBase<CoinOutBean.DatasBean> {

        public CoinOutRecordAdapter(Context context, List<CoinOutBean.DatasBean> list, int itemLayoutRes) {
            super(context, list, itemLayoutRes);
        }

        /**
         * Fills one row with the formatted creation time, the wallet, the amount and the status,
         * and shows either the status area or the cancel button.
         */
        @Override
        public void convert(ViewHolder viewHolder, CoinOutBean.DatasBean item, int position) {
            //1 设置txt
            viewHolder.setText(R.id.time, TradeUtils.formatUnixDateTime(item.getCreated()));
            viewHolder.setText(R.id.coin_out_address, item.getWallet());

            final String status = item.getStatus();
            String pay = item.getPay();
            // btc或是ltc处理pay和number
            if (coin.equals("btc") || coin.equals("ltc")) {
                double payDou = Double.parseDouble(pay);
                if (payDou > 0) {
                    viewHolder.setText(R.id.coin_num, TradeUtils.trimTrailingZeros((item.getPay())));
                } else {
                    viewHolder.setText(R.id.coin_num, TradeUtils.trimTrailingZeros((item.getNumber())));
                }
            } else
                viewHolder.setText(R.id.coin_num, TradeUtils.trimTrailingZeros((item.getNumber())));



            // Only the pending status shows the cancel button; every other status hides it and
            // shows the status area.
            if (status.equals("等待")) {
                viewHolder.setVisible(R.id.status_lin, false);
                viewHolder.setVisible(R.id.status_iv, false);
                viewHolder.setVisible(R.id.cancel, true);
            } else {
                viewHolder.setVisible(R.id.status_lin, true);
                viewHolder.setVisible(R.id.cancel, false);
                viewHolder.setText(R.id.status, status);
            }
            // Status text is set for every row; a colour is set only for three known values, so
            // any other status keeps the view's current colour.
            viewHolder.setText(R.id.status, status);
            if (status.equals("确认中"))
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.theme_color));
            if (status.equals("已取消"))
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.red));
            if (status.equals("成功"))
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.green));
            //对应项目点击事件
            final String id = item.getId();
            viewHolder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(id);
                }
            });
        }

        /**
         * Posts a cancel for one record, sending id and coin both in the form and in the path. The
         * id is parsed to an int for the path, which throws NumberFormatException if it is not
         * numeric.
         */
        private void cancelOrder(final String id) {
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("coin", coin);
            String url = String.format("https://appapi.exchange.example/ajax/coinoutcancel/coin/%s/id/%d/ajax/1", coin, Integer.parseInt(id));
            HttpUtils.post(CoinOutRecordActivity.this, url, map, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.getInt("status");
                        // Only status 1 gives feedback; any other status shows nothing and leaves
                        // the list unchanged.
                        if (status == 1) {
                            CustomDialog.showWithCallback("提示", "取消成功", "知道了", CoinOutRecordActivity.this, new CustomDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick() {
                                    // 重新从第一页加载，避免记录重复
                                    records.clear();
                                    adapter.notifyDataSetChanged();
                                    page = 1;
                                    loadRecords();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Depends on coinNames and coin being set first; an unknown coin puts the text null into the
     * title.
     */
    private void showTitle() {
        setCenterText("转出" + coinNames.get(coin) + "记录");
    }

}
