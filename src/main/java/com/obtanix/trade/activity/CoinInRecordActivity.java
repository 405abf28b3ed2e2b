/*
 * Lists one coin's deposit records page by page, with pull-to-refresh and load-more. The coin code
 * comes from the "coinE" extra and the title from "coin". currentPage, maxPage and the records
 * list are shared between the refresh callbacks and loadRecords: refresh clears and restarts at
 * page 1, load-more advances while below maxPage, and each good reply appends its rows and sets
 * maxPage. CoinInRecordAdapter draws each record's time, amount, confirmations and status.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinInBean;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class CoinInRecordActivity extends BaseActivity {
    private ListView listView;
    private String coinCode;
    private PtrClassicFrameLayout refreshLayout;
    private List<CoinInBean.DatasBean> records = new ArrayList<>();
    /**
     * maxPage stays 0 until a reply carries page info, so a pull-up before then takes the
     * last-page branch, since 1 is not below 0.
     */
    int currentPage = 1, maxPage;
    CoinInRecordAdapter recordAdapter;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        setCenterText("转入"+intent.getStringExtra("coin")+"记录");
        coinCode = intent.getStringExtra("coinE");
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(contentView);
        listView = (ListView) contentView.findViewById(R.id.me_listview);
        View noDataView = contentView.findViewById(R.id.fragment_revoke_nodata);
        // The no-data view replaces the list whenever the records list is empty.
        listView.setEmptyView(noDataView);
        // The adapter holds this same records list, so changes to it show after
        // notifyDataSetChanged.
        recordAdapter = new CoinInRecordAdapter(this, records, R.layout.item_coin_in_record);
        listView.setAdapter(recordAdapter);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.payment_ptc);
        PtrFrameLayoutUtils ptr = new PtrFrameLayoutUtils();
        ptr.init(this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // For example on page 2 of 3 this asks for page 3, and on page 3 it stops and
                // shows the last-page toast.
                if (currentPage < maxPage) {
                    currentPage++;
                    initData();
                } else {
                    refreshLayout.refreshComplete();
                    Toast.makeText(CoinInRecordActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRefresh() {
                // Clearing before the request means the list stays empty until the first page
                // returns. The adapter is told at once.
                records.clear();
                recordAdapter.notifyDataSetChanged();
                currentPage = 1;
                initData();
            }
        });
    }


    @Override
    protected void initListener() {
    }


    @Override
    protected void initData() {
        loadRecords();
    }

    private void loadRecords() {
        // The page goes in the p query parameter, e.g. page 2 appends "?p=2".
        String url = String.format("https://appapi.exchange.example/user_exchange/coinin/coin/%s/ajax/2", coinCode) + "?p=" + currentPage;
        HttpUtils.get(this, url, true, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                // Stopping the refresh indicator first ends the spinner even when the reply cannot
                // be parsed.
                refreshLayout.refreshComplete();
                LogUtil.e("result=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("datas");
                    // A reply without "datas" throws and is caught below, and an empty array adds
                    // nothing and keeps the old maxPage.
                    if (json.getInt("status") == 1 && array.length() != 0) {
                        // Gson parses the full reply again into the bean that holds both the rows
                        // and the page info.
                        CoinInBean coinInBean = new Gson().fromJson(result,CoinInBean.class);
                        maxPage = coinInBean.getPageinfo().getMPageMax();
                        // Appends rather than replaces; a refresh has already cleared the list
                        // before its request.
                        records.addAll(coinInBean.getDatas());
                        recordAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                refreshLayout.refreshComplete();
                // A failed next page steps the page back, so the next pull-up asks for it again.
                if (currentPage > 1) currentPage--;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    class CoinInRecordAdapter extends ListAdapterBase<CoinInBean.DatasBean> {

        public CoinInRecordAdapter(Context mContext, List<CoinInBean.DatasBean> mData, int mItemLayoutRes) {
            super(mContext, mData, mItemLayoutRes);
        }

        @Override
        public void convert(ViewHolder viewHolder, CoinInBean.DatasBean data, int position) {
            viewHolder.setText(R.id.time, TradeUtils.formatUnixDateTime(data.getCreated()));
            viewHolder.setText(R.id.coin_num, TradeUtils.trimTrailingZeros(data.getNumber()));
            viewHolder.setText(R.id.confirm_num, TradeUtils.trimTrailingZeros(data.getConfirm()));
            String status = data.getStatus();
            viewHolder.setText(R.id.status, status);
            if(status.equals("处理中")){
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.theme_color));
            }
            if(status.equals("失败")){
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.red));
            }
            if(status.equals("成功")){
                viewHolder.setTextColor(R.id.status, getResources().getColor(R.color.green));
            }

        }
    }

}
