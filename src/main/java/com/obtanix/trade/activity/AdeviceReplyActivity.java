/*
 * Shows the user's feedback messages and the replies to them, page by page, in a pull-to-refresh
 * list. initData fetches the page held in currentPage, appends its rows to replies and updates
 * maxPage from the server's page info. PtrFrameLayoutUtils calls back into onRefresh and
 * onLoadMore, which change currentPage before calling initData again. ReplyAdapter draws each row
 * from the shared replies list, and each change to that list is followed by notifyDataSetChanged.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.ReplyBean;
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

public class AdeviceReplyActivity extends BaseActivity {

    private ListView listView;
    ReplyAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Backing list handed to the adapter; rows from each fetched page are appended in page order.
     */
    private List<ReplyBean.DataBean.DatasBean> replies = new ArrayList<>();
    /**
     * Page numbers start at 1 and are sent as p; maxPage stays 0 until a page with rows arrives,
     * so a load-more before that only ends the spinner and shows the last-page toast.
     */
    int currentPage = 1;
    int maxPage;

    @Override
    protected void initView() {
        setCenterText("意见回复");

        View contentView = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(contentView);

        listView = (ListView) contentView.findViewById(R.id.me_listview);
        View emptyView = contentView.findViewById(R.id.fragment_revoke_nodata);
        listView.setEmptyView(emptyView);
        adapter = new ReplyAdapter(this, replies, R.layout.item_adevice_reply);
        listView.setAdapter(adapter);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.payment_ptc);
        PtrFrameLayoutUtils ptrFrameLayoutUtils = new PtrFrameLayoutUtils();
        ptrFrameLayoutUtils.init(this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                // For example, with maxPage 3, a load-more from page 3 shows the last-page toast
                // and stops the spinner without sending a request.
                if (currentPage < maxPage) {
                    currentPage = currentPage + 1;
                    initData();
                } else {
                    refreshLayout.refreshComplete();
                    Toast.makeText(AdeviceReplyActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRefresh() {
                // The list is cleared and the page reset before fetching, so page 1 is not
                // appended on top of old rows. The adapter is told at once.
                replies.clear();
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
        String url = "https://appapi.exchange.example/app_v2/suggestion";
        String param = "?p=" + currentPage;
        HttpUtils.get(AdeviceReplyActivity.this, url + param, true, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                // The spinner is ended first, so it stops even when the parsing below throws or
                // returns early.
                refreshLayout.refreshComplete();
                try {
                    Log.e("respone", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // data is read before status is checked, so a reply with no data object throws
                    // here and is only printed.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (jsonObject.getInt("status") == 1){
                        // An empty datas array leaves both maxPage and the list as they are.
                        if (data.getJSONArray("datas").length()==0){return;}
                        // The whole reply is parsed a second time with Gson to get typed rows and
                        // the page count.
                        ReplyBean replyBean = new Gson().fromJson(result, ReplyBean.class);
                        maxPage = replyBean.getData().getPageinfo().getMPageMax();
                        List<ReplyBean.DataBean.DatasBean> datas = replyBean.getData().getDatas();
                        replies.addAll(datas);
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
                // A failed next page steps the page back, so the next load-more asks for it again.
                if (currentPage > 1) currentPage--;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    class ReplyAdapter extends ListAdapterBase<ReplyBean.DataBean.DatasBean>{

        public ReplyAdapter(Context context, List<ReplyBean.DataBean.DatasBean> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ReplyBean.DataBean.DatasBean item, int position) {
            String content = item.getContent();
            // Cuts off the device block that AdviceActivity appends to every message. For example,
            // "好\n终端设备：安卓\n软件版本:1" is shown as "好\n". Content without a device block,
            // e.g. sent from another platform, is shown whole.
            holder.setText(R.id.content, content);
            if (content.contains("\n终端设备：安卓")){
                holder.setText(R.id.content, content.split("终端设备：安卓")[0]);//去除设备信息
            }
            // Text carrying the "\n iPhone" marker is cut at "iPhone", which keeps the newline and
            // space before it; for example "好\n iPhone 12" is shown as "好\n ".
            if (content.contains("\n iPhone")){
                holder.setText(R.id.content, content.split("iPhone")[0]);//去除设备信息
            }

            // An empty reply shows a waiting message instead of a blank field.
            if (TextUtils.isEmpty(item.getReply())){
                holder.setText(R.id.reply,"您的反馈已收到，请稍作等待");
            }else {
                holder.setText(R.id.reply, item.getReply());
            }
            // The created time is formatted once and reused; when updated is "0", both time fields
            // show the created time.
            String first = TradeUtils.formatUnixDateTime(item.getCreated());
            holder.setText(R.id.time_f, first);
            if (item.getUpdated().equals("0")){
                holder.setText(R.id.time_s, first);
            }else {
                holder.setText(R.id.time_s, TradeUtils.formatUnixDateTime(item.getUpdated()));
            }
        }
    }
}
