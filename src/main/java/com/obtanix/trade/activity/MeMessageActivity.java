/*
 * Shows the user's messages in a paged list with pull-to-refresh and load-more. loadMessages
 * requests the page in currentPage, appends the parsed items to messages, which MessageAdapter
 * displays, and stores the page count in maxPage. Pull-to-refresh clears the list and resets to
 * page 1, while load-more advances the page only while it is below maxPage.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.MeMessageBean;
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
 * 我的消息
 */

public class MeMessageActivity extends BaseActivity {


    private ListView listView;
    private List<MeMessageBean.DatasBean> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Page count from the last accepted response; it is 0 before any arrives, so load-more stays
     * on page 1 until then.
     */
    int maxPage;
    int currentPage = 1;

    @Override
    protected void initView() {

        setCenterText("我的消息");
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        addViewInNoScroll(contentView);
        listView = (ListView) contentView.findViewById(R.id.me_listview);
        View noDataView = contentView.findViewById(R.id.fragment_revoke_nodata);
        // The no-data view shows whenever the adapter is empty.
        listView.setEmptyView(noDataView);
        // The adapter wraps the messages list itself, so adding to or clearing that list and
        // notifying updates the screen.
        adapter = new MessageAdapter(this, messages, R.layout.activity_message);
        listView.setAdapter(adapter);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.payment_ptc);
        PtrFrameLayoutUtils frameLayoutUtils = new PtrFrameLayoutUtils();
        frameLayoutUtils.init(this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {

                if (currentPage < maxPage) {
                    currentPage = currentPage + 1;
                    initData();
                } else {
                    // Ends the load-more indicator, since no request is made here.
                    refreshLayout.refreshComplete();
                    Toast.makeText(MeMessageActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRefresh() {
                //刷新数据
                messages.clear();
                // The list is cleared before the reload, so page 1 replaces the old items instead
                // of being appended to them.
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

        loadMessages();
    }

    private void loadMessages() {
        String url = "https://api.coinexchange.example/user_exchange/message/ajax/1?p=" + currentPage;
        HttpUtils.get(this, url, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String content) {
                // The indicator stops before parsing, so it ends even when the response is then
                // rejected.
                refreshLayout.refreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray array = jsonObject.getJSONArray("datas");
                    int status = jsonObject.getInt("status");
                    // A status other than 1 or an empty datas array returns without touching
                    // messages or maxPage; JSON missing these keys throws and is only logged.
                    if (status != 1 || array.length() == 0) {
                        return;
                    }
                    MeMessageBean meMessageBean = new Gson().fromJson(content, MeMessageBean.class);
                    maxPage = meMessageBean.getPageinfo().getMPageMax();
                    // Pages are appended in the order their responses arrive.
                    messages.addAll(meMessageBean.getDatas());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                // Ends the refresh indicator on this second callback as well, independent of
                // onSuccess.
                refreshLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    class MessageAdapter extends ListAdapterBase<MeMessageBean.DatasBean> {

        public MessageAdapter(Context context, List<MeMessageBean.DatasBean> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MeMessageBean.DatasBean item, int position) {
            holder.setText(R.id.text_title, item.getTitle());
            holder.setText(R.id.text_time, TradeUtils.formatUnixDateTime(item.getCreated()));
            holder.setText(R.id.text_content, item.getBody());
        }
    }
}
