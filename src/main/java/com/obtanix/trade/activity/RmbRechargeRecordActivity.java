/*
 * Shows the user's RMB recharge records as a paged list with pull-to-refresh and load-more.
 * initView builds the list, binds a RecordAdapter to the shared records list and installs the
 * refresh listener. initData requests the page in currentPage, appends the rows it gets and
 * updates pageMax. A refresh clears the list and restarts at page 1, and load-more asks for the
 * next page only while it is below pageMax. Each row shows amounts and a status that reads as
 * expired after 48 hours unless it succeeded, and tapping a row opens a next-step or success
 * screen chosen by bank and status.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.RmbRecordBean;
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

/**
 * 记录列表
 */
public class RmbRechargeRecordActivity extends BaseActivity {
    private ListView listView;
    /**
     * The one list the adapter reads; every change is followed by notifyDataSetChanged so the rows
     * match it.
     */
    private List<RmbRecordBean.DatasBean> records = new ArrayList<>();
    RecordAdapter recordAdapter;
    /**
     * Stays 0 until a page with rows arrives, so a load-more before that finds 1 < 0 false and
     * only shows the last-page toast.
     */
    int pageMax;
    int currentPage = 1;
    private PtrClassicFrameLayout refreshLayout;

    @Override
    protected void initView() {
        setCenterText("人民币充值记录");
        // Inflated without a parent and handed to the base screen's non-scrolling container.
        View view = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(view);
        listView = (ListView) view.findViewById(R.id.me_listview);
        View nodata = view.findViewById(R.id.fragment_revoke_nodata);
        // The no-data view is shown by the ListView whenever the adapter has no rows.
        listView.setEmptyView(nodata);
        recordAdapter= new RecordAdapter(this, records, R.layout.item_rmb_recharge_record);
        listView.setAdapter(recordAdapter);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.payment_ptc);
        PtrFrameLayoutUtils utils = new PtrFrameLayoutUtils();
        utils.init(this, refreshLayout, listView,  new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // Example: with pageMax 3 and currentPage 3 no request is sent; the spinner is
                // stopped and the last-page toast is shown.
                if(currentPage<pageMax){
                    currentPage++;
                    initData();
                }else{
                    refreshLayout.refreshComplete();
                    Toast.makeText(RmbRechargeRecordActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onRefresh() {
                // The list is cleared before reloading so that page 1 is not appended after the
                // pages already shown; the adapter is told, so no stale rows stay if the reload fails.
                records.clear();
                recordAdapter.notifyDataSetChanged();
                currentPage=1;
                initData();
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {


        HttpUtils.get(this,"https://appapi.exchange.example/user_exchange/cnyin/step/1/ajax/1?p="+currentPage,true,true, new HttpUtils.SimpleCallback() {

        @Override
        public void onSuccess(String response) {
            // Stopped first, so the spinner ends whatever the body turns out to hold.
            refreshLayout.refreshComplete();
            try {
                JSONObject jObject = new JSONObject(response);
                // A missing or non-array "datas" throws JSONException, which is only logged, so
                // the list stays as it was.
                JSONArray data = jObject.getJSONArray("datas");
                int status = jObject.getInt("status");

                // Rows are added only for status 1 with a non-empty array; an empty page leaves
                // both the list and pageMax unchanged.
                if (status == 1 && data.length() != 0) {
                    Gson gson = new Gson();
                    // The same body is parsed again with Gson to get typed rows and page info.
                    RmbRecordBean recordsBean= gson.fromJson(response,RmbRecordBean.class);
                    // Re-read on every page, so the last page number follows the server's latest
                    // answer.
                    pageMax = recordsBean.getPageinfo().getMPageMax();
                    List<RmbRecordBean.DatasBean> datas=recordsBean.getDatas();
                    // Appended, not replaced; a fresh start relies on onRefresh having cleared the
                    // list first.
                    records.addAll(datas);
                    recordAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }, new HttpUtils.StringCallback() {
        @Override
        public void onResult(String response) {
            // Failure path: the spinner is stopped here too, so it never hangs after an error.
            refreshLayout.refreshComplete();
            // A failed page is stepped back, so the next load-more asks it again instead of the one after.
            currentPage--;
        }
    });
}

    @Override
    public void onClick(View v) {
    }


    /**
     * Binds one record onto a row of item_rmb_recharge_record; ListAdapterBase calls convert for
     * each row it shows.
     */
    class RecordAdapter extends ListAdapterBase<RmbRecordBean.DatasBean> {


        public RecordAdapter(Context context, List<RmbRecordBean.DatasBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final RmbRecordBean.DatasBean record, final int position) {
            Log.e("position", position + "");
            holder.setText(R.id.time, TradeUtils.formatUnixDateTime(record.getCreated()));
            holder.setText(R.id.recharge_id, record.getId());
            holder.setText(R.id.recharge_money, "¥" + record.getMoney());
            //实收金额
            holder.setText(R.id.receive_money, "¥" + record.getPay());
            holder.setVisible(R.id.arrow, true);
            // Kept as a final local so the click listener can read the status text exactly as this
            // bind left it.
            final TextView statusText = (TextView) holder.getConvertView().findViewById(R.id.status);

            // 48 * 60 * 60 = 172800 seconds; a negative result is treated below as the record
            // being past that window.
            int timeDiff = TradeUtils.compareDateWithNow(record.getCreated(), 48 * 60 * 60);

            // An unsuccessful record past the window shows "已失效" in red; otherwise the server
            // status is shown, coloured only for "等待" and "成功", and any other status keeps the
            // view's current colour.
            if (timeDiff < 0 && !record.getStatus().equals("成功")) {
                holder.setText(R.id.status, "已失效");
                statusText.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.setText(R.id.status, record.getStatus());
                if (statusText.getText().toString().equals("等待")) {
                    statusText.setTextColor(getResources().getColor(R.color.theme_color));
                }
                if (statusText.getText().toString().equals("成功")) {
                    statusText.setTextColor(getResources().getColor(R.color.green));
                }
            }


            // The arrow is hidden exactly for rows whose tap does nothing: expired rows read
            // "已失效", matching neither click branch, and online payments are excluded by every
            // branch.
            if ((timeDiff < 0 && !record.getStatus().equals("成功")) || record.getAccounttype().equals("在线支付")) {
                holder.setVisible(R.id.arrow, false);
            } else {
                holder.setVisible(R.id.arrow, true);
            }

            holder.setOnClickListener(R.id.lin_item, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Alipay records go to the Alipay next-step screen, and their success screen
                    // gets IS_BANK_EXTRA "-1" so it shows Alipay payee details; other banks get no
                    // flag, so the success screen loads bank card details.
                    if("支付宝".equals(record.getBank())) {
                        // The check uses the text on screen, not the record's status, so an
                        // expired row opens nothing.
                        if (statusText.getText().toString().equals("等待") && !record.getAccounttype().equals("在线支付")) {
                            Intent intent = new Intent(RmbRechargeRecordActivity.this, AlipayRechargeNextActivity.class);
                            intent.putExtra("money", record.getMoney());
                            intent.putExtra("msg", record.getMsg());
                            startActivity(intent);
                        }
                        if (statusText.getText().toString().equals("成功") && !record.getAccounttype().equals("在线支付")) {
                            Intent intent = new Intent(RmbRechargeRecordActivity.this, RmbRechargeSuccessActivity.class);
                            intent.putExtra("money", record.getMoney());
                            intent.putExtra(RmbRechargeSuccessActivity.IS_BANK_EXTRA, "-1");
                            intent.putExtra("msg", record.getMsg());
                            startActivity(intent);
                        }
                    }else{
                    if (statusText.getText().toString().equals("等待") && !record.getAccounttype().equals("在线支付")) {
                        Intent intent = new Intent(RmbRechargeRecordActivity.this, RmbRechargeNextActivity.class);
                        intent.putExtra("money", record.getMoney());
                        intent.putExtra("msg", record.getMsg());
                        startActivity(intent);
                    }
                    if (statusText.getText().toString().equals("成功") && !record.getAccounttype().equals("在线支付")) {
                        Intent intent = new Intent(RmbRechargeRecordActivity.this, RmbRechargeSuccessActivity.class);
                        intent.putExtra("money", record.getMoney());
                        intent.putExtra("msg", record.getMsg());
                        startActivity(intent);
                    }
                }
                }
            });
        }
    }
}
