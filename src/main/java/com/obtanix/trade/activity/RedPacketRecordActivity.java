/*
 * Lists the user's red packet redemptions page by page, with pull-to-refresh. loadRecords fetches
 * the page in currentPage and appends it to records, which backs the adapter. onRefresh clears the
 * list and restarts at page 1, and onLoadMore advances while currentPage is below maxPage. maxPage
 * comes from the last reply that carried records, and the failure callback steps currentPage back
 * so a retry fetches the same page.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.RedPacketBean;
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

public class RedPacketRecordActivity extends BaseActivity {
    private ListView listView;
    RedPacketAdapter adapter;
    private List<RedPacketBean.DatasBean> records = new ArrayList<>();
    private PtrClassicFrameLayout refreshLayout;
    int currentPage = 1;
    /**
     * Stays 0 until a reply with records arrives, so a load-more before then only shows the
     * last-page toast. With maxPage 3 and currentPage 3, the toast shows as well.
     */
    int maxPage;

    @Override
    protected void initView() {
        setCenterText("红包领取记录");
        View v = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(v);
        listView = (ListView) v.findViewById(R.id.me_listview);
        View emptyView = v.findViewById(R.id.fragment_revoke_nodata);
        // The empty view shows whenever records is empty, including right after a refresh clears
        // it.
        listView.setEmptyView(emptyView);
        adapter = new RedPacketAdapter(this, records, R.layout.item_redpacketrecord);
        listView.setAdapter(adapter);
        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.payment_ptc);
        new PtrFrameLayoutUtils();
        PtrFrameLayoutUtils.init(this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // Advances the page only while more pages remain. The new page is appended, not
                // replaced. A failed request steps the page back.
                if (currentPage < maxPage) {
                    currentPage++;
                    initData();
                } else {
                    refreshLayout.refreshComplete();
                    Toast.makeText(RedPacketRecordActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRefresh() {
                // Clearing before reloading page 1 is required, because loadRecords always
                // appends. The adapter is told at once, so a failed or empty reload shows no rows.
                records.clear();
                adapter.notifyDataSetChanged();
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
        HttpUtils.get(this, "https://appapi.exchange.example/user_exchange/chongzhika/ajax/2?p=" + currentPage, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String json) {
                // The spinner stops before parsing, so it ends even when the reply is rejected or
                // fails to parse.
                refreshLayout.refreshComplete();
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray jsonArray = object.getJSONArray("datas");
                    int status = object.getInt("status");
                    // A status other than 1, or an empty datas array, changes neither the rows nor
                    // maxPage. A missing datas or status key throws JSONException, which is only
                    // printed.
                    if (status == 1 && jsonArray.length() != 0) {
                        Gson gson = new Gson();
                        RedPacketBean bean = gson.fromJson(json, RedPacketBean.class);
                        maxPage = bean.getPageinfo().getMPageMax();
                        records.addAll(bean.getDatas());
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
                // Undoes onLoadMore's increment. A failed page-1 refresh leaves currentPage at 1.
                if (currentPage > 1) currentPage--;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    class RedPacketAdapter extends ListAdapterBase<RedPacketBean.DatasBean> {

        public RedPacketAdapter(Context context, List<RedPacketBean.DatasBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, RedPacketBean.DatasBean item, int position) {
            holder.setText(R.id.time, TradeUtils.formatUnixDateTime(item.getUpdated()));
            String money = item.getMoney();
            // A money of 0 marks a coin reward, shown as count and coin. Any other value is shown
            // as an amount with a ¥ prefix.
            if (money.equals("0")) {
                holder.setText(R.id.content, item.getCoinnum() + " " + item.getCoin());
            } else {
                holder.setText(R.id.content, " ¥" + money);
            }
        }
    }
}
