/*
 * Lists the user's prizes in a pull-to-refresh list, fetching one page at a time from the prize
 * log endpoint and appending it to the prizes list that PrizeAdapter renders. A refresh clears
 * that list and restarts at page 1. Load more advances pageNumber only while it is below maxPage,
 * which each accepted response updates. PrizeAdapter maps each prize's status code to a label and
 * colour, and only status "1" rows react to a tap.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.WePrizeBean;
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

public class PrizeActivity extends BaseActivity{

    PrizeAdapter adapter ;
    private ListView listView ;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * This list backs the adapter directly; it is changed in place and then redrawn with
     * notifyDataSetChanged.
     */
    private List<WePrizeBean.DatasBean> prizes= new ArrayList<>();
    int pageNumber = 1 ;
    /**
     * Stays 0 until a response is accepted, so load more before that only reports the last page.
     */
    int maxPage ;



    @Override
    protected void initView() {
        setCenterText("我的奖品");
        setBottomLineVisible(false);
        View v = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(v);

        listView = (ListView) v.findViewById(R.id.me_listview) ;
        View nodata = v.findViewById(R.id.fragment_revoke_nodata);
        listView.setEmptyView(nodata);
        adapter = new PrizeAdapter(this , prizes , R.layout.item_prize_record);
        listView.setAdapter(adapter);

        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.payment_ptc);

        new PtrFrameLayoutUtils().init(this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The list is emptied and the page reset to 1 before the request is sent.
                        prizes.clear();
                        pageNumber = 1 ;
                        initData();
                    }

                    @Override
                    public void onLoadMore() {
                        // For example, with pageNumber 2 and maxPage 3, page 3 is requested; once
                        // pageNumber reaches 3, the toast is shown instead.
                        if (pageNumber < maxPage) {
                            // 当前页码小于总页数 ; 去往下一页
                            pageNumber++;
                            initData();
                        }else{
                            // No request is sent on this path, so the spinner has to be stopped
                            // here.
                            refreshLayout.refreshComplete();
                            Toast.makeText(PrizeActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
        );

    }

    @Override
    protected void initListener() {

    }


    @Override
    protected void initData() {
        // Serves as the first load and as the entry point for refresh and load more, always
        // fetching the current pageNumber.
        loadPrizes() ;
    }


    @Override
    public void onClick(View v) {

    }

    private void loadPrizes() {
        // The page number goes in the query string.
        String url = "https://appapi.exchange.example/user_exchange/rotatelog/ajax/1?p=" + pageNumber;
        HttpUtils.get(this, url, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                refreshLayout.refreshComplete();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray datas = jsonObject.getJSONArray("datas") ;
                    int status = jsonObject.getInt("status");
                    // Rows are added only when status is 1 and the page is non-empty. A missing
                    // "datas" or "status" key throws a JSONException, which is caught, leaving the
                    // list unchanged.
                    if (status == 1 && datas.length() != 0 ){
                        Gson gson = new Gson() ;
                        // Gson parses the body a second time into the bean only after the org.json
                        // checks pass.
                        WePrizeBean wePrizeBean = gson.fromJson(result , WePrizeBean.class) ;
                        // Each accepted page updates maxPage, so the load-more limit follows the
                        // server's latest count.
                        maxPage = wePrizeBean.getPageinfo().getMPageMax();
                        prizes.addAll(wePrizeBean.getDatas());
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                // A failed request only ends the spinner and leaves the list as it was.
                refreshLayout.refreshComplete();

            }
        });


    }





    class PrizeAdapter extends ListAdapterBase<WePrizeBean.DatasBean>{

        public PrizeAdapter(Context ctx, List<WePrizeBean.DatasBean> items, int layoutId) {
            super(ctx, items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, WePrizeBean.DatasBean item, int position) {



            holder.setText(R.id.name , item.getGname());
            holder.setText(R.id.time , TradeUtils.formatUnixDateTime(item.getCreated())) ;
            // An expiry of "0" is shown as "--"; any other value is formatted as a date.
            if (item.getExpdate().equals("0")){
                holder.setText(R.id.time_to , "有效期至：" + "--") ;
            }else{
                holder.setText(R.id.time_to , "有效期至："+ TradeUtils.formatUnixDate(item.getExpdate())) ;

            }

            // Codes 1, 2, 3, 4, 7 and 8 each set a label; colours are set only for 2, 3, 4, 7 and
            // 8, and other codes change neither text nor colour.
            String status = item.getStatus() ;
            if (status.equals("1")){
                holder.setText(R.id.status , "申请领奖") ;
            }
            if (status.equals("2")){
                holder.setText(R.id.status , "待发放") ;
                holder.setTextColor(R.id.status ,getResources().getColor(R.color.trade_orange));
            }
            if (status.equals("3")){
                holder.setText(R.id.status , "已发放") ;
                holder.setTextColor(R.id.status ,getResources().getColor(R.color.green));
            }
            if (status.equals("4")){
                holder.setText(R.id.status , "已过期") ;
                holder.setTextColor(R.id.status ,getResources().getColor(R.color.red_x));
            }
            if (status.equals("7")){
                holder.setText(R.id.status , "假的") ;
                holder.setTextColor(R.id.status ,getResources().getColor(R.color.red_x));
            }
            if (status.equals("8")){
                holder.setText(R.id.status , "已使用") ;
                holder.setTextColor(R.id.status ,getResources().getColor(R.color.red_x));
            }
            // Only status "1" rows get a tap handler, which tells the user to claim the prize on
            // the web.
            if (status.equals("1")){
                holder.setOnClickListener(R.id.status,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(PrizeActivity.this,"请您到网页端领取奖励",Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }
    }
}
