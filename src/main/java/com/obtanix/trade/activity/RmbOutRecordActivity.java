/*
 * Shows the user's withdrawal records in a paged list with pull-to-refresh and load-more. Each
 * request fetches the page in `page` and appends it to `records`, which the adapter shares.
 * Refresh clears the list, and so does a successful cancel. Both then restart from page 1. Rows
 * mask the account number and colour the status. Pending rows get a cancel button, and after a
 * confirmed cancel the list reloads.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.RmbOutBean;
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

/**
 * 人民币出金
 */
public class RmbOutRecordActivity extends BaseActivity {
    private ListView listView;

    /**
     * The adapter is built on this same list, so any change here must be followed by
     * notifyDataSetChanged before the rows reflect it.
     */
    private List<RmbOutBean.DatasBean> records = new ArrayList<>();
    RecordAdapter adapter;
    PtrClassicFrameLayout refreshLayout;
    /**
     * `page` is 1-based and names the page to request next. `maxPage` stays 0 until a non-empty
     * page is parsed, so a load-more before then takes the last-page branch.
     */
    int page = 1;
    int maxPage;

    @Override
    protected void initView() {
        setCenterText("人民币提现记录");
        View view = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(view);

        listView = (ListView) view.findViewById(R.id.me_listview);
        View emptyView = view.findViewById(R.id.fragment_revoke_nodata);
        listView.setEmptyView(emptyView);

        adapter = new RecordAdapter(this, records, R.layout.item_rmb_out_record);
        listView.setAdapter(adapter);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.payment_ptc);
        new PtrFrameLayoutUtils();
        PtrFrameLayoutUtils.init(this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // For example, with page 2 and maxPage 3 the page moves to 3 and loads. At page 3
                // nothing is requested.
                if(page < maxPage){
                    page++;
                    initData();
                }else{
                    // No request is sent on this branch, so the spinner has to be stopped here or
                    // it would keep spinning.
                    refreshLayout.refreshComplete();
                    Toast.makeText(RmbOutRecordActivity.this,"已经是最后一页了",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onRefresh() {
                // The list is cleared (and the adapter told, so no stale rows stay if the reload
                // fails) and paging restarts, so the first page is not shown twice.
                records.clear();
                adapter.notifyDataSetChanged();
                page = 1;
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

    @Override
    public void onClick(View v) {
    }

    //人民币提现记录
    private void loadRecords() {
        // The page number goes in the query string, so each load fetches only the page held in
        // `page`.
        HttpUtils.get(this, "https://appapi.exchange.example/user_exchange/wm/ajax/1?p=" + page, true, false, new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // The spinner is stopped before parsing, so a malformed reply still ends
                        // the refresh.
                        refreshLayout.refreshComplete();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            // Only status 1 with a non-empty "datas" array changes the list or
                            // maxPage. Any other reply leaves both unchanged.
                            if (status == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                                if (jsonArray.length() != 0) {
                                    // The reply is parsed a second time, into the typed bean, once
                                    // the JSONObject checks above have passed.
                                    RmbOutBean rmbOutBean = new Gson().fromJson(s,RmbOutBean.class);
                                    maxPage = rmbOutBean.getPageinfo().getMPageMax();
                                    // The new rows are appended, not replaced. Each caller that
                                    // restarts at page 1 clears the list first so rows do not
                                    // repeat.
                                    records.addAll(rmbOutBean.getDatas());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new HttpUtils.StringCallback() {
                    @Override
                    public void onResult(String s) {
                        //请求失败
                        refreshLayout.refreshComplete();
                        // A failed page is stepped back, so the next load-more asks it again instead of the one after.
                        page--;

                    }
                }
        );
    }

    /**
     * This adapter binds one withdrawal record per row using the item_rmb_out_record layout.
     */
    class RecordAdapter extends ListAdapterBase<RmbOutBean.DatasBean> {


        public RecordAdapter(Context context, List<RmbOutBean.DatasBean> list, int layoutResId) {
            super(context, list, layoutResId);
        }

        @Override
        public void convert(ViewHolder holder, final RmbOutBean.DatasBean item, int position) {
            String account = item.getAccount();
            String last4Num;
            // Only the last four characters of the account are shown. For example, "6222021234"
            // gives "1234", while an account of four or fewer characters is shown whole.
            if (account.length() > 4) {
                last4Num = account.substring(account.length() - 4);
            } else {
                last4Num = account;
            }

            holder.setText(R.id.bank_name, item.getBank() + "（****" + last4Num + "）");
            holder.setText(R.id.time, TradeUtils.formatUnixDateTime(item.getCreated()));
            holder.setText(R.id.out_money_count, "¥" + item.getMoney());
            holder.setText(R.id.receive_money_count, "¥" + item.getPay());
            holder.getConvertView();
            String status = item.getStatus();
            // Each of the three known statuses gets its own colour: pending uses the theme colour,
            // cancelled is red and succeeded is green.
            if (status.equals("等待")) {
                holder.setTextColor(R.id.status, getResources().getColor(R.color.theme_color));
            }

            if (status.equals("已取消")) {
                holder.setTextColor(R.id.status, getResources().getColor(R.color.red));
            }

            if (status.equals("成功")) {
                holder.setTextColor(R.id.status, getResources().getColor(R.color.green));
            }
            // A pending row shows only the cancel button. Any other status shows its text, plus an
            // info icon only when the message is not empty.
            if (status.equals("等待")) {
                holder.setVisible(R.id.status_lin, false);
                holder.setVisible(R.id.status_iv, false);
                holder.setVisible(R.id.cancel, true);
            } else {
                holder.setVisible(R.id.status_lin, true);
                holder.setVisible(R.id.cancel, false);
                holder.setText(R.id.status, status);
                if (item.getMsg().equals(""))
                    holder.setVisible(R.id.status_iv, false);
                else
                    holder.setVisible(R.id.status_iv, true);
            }
            // Listeners are set on every bind, so a recycled row always acts on the item it is
            // showing now.
            holder.setOnClickListener(R.id.status_iv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is shown centred and for a long duration, so a longer
                    // explanation stays up long enough to be read.
                    Toast toast = Toast.makeText(RmbOutRecordActivity.this,item.getMsg(),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            // The id is captured as final so the click handler keeps this row's id.
            final String id = item.getId();
            holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRecord(id);
                }
            });
        }

        /**
         * The id is parsed as a decimal int for the URL path and is also sent in the body, so an
         * id that is not a number throws before any request goes out. Only a reply with status 1
         * shows the dialog, and no failure callback is passed.
         */
        private void cancelRecord(String id) {

            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("id", id);
            HttpUtils.post(RmbOutRecordActivity.this,String.format("https://appapi.exchange.example/ajax/wmcancel/id/%d/ajax/1", Integer.valueOf(Integer.parseInt(id))), requestMap, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        if (status == 1) {
                            CustomDialog.showWithCallback("提示", "取消成功", "知道了", RmbOutRecordActivity.this, new CustomDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick() {
                                    // reload from the first page so existing records are not appended twice;
                                    // the adapter is told of the clear in case the reload fails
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
}
