/*
 * Shows the current user's completed orders for the coin selected in the parent TradeFragment, in
 * the same paged pull-to-refresh list and RevokeAdapter that RevokeFragment uses, with "record" as
 * the adapter mode. refresh() and loadMore() set page and firstPage and call requestRecords(). On
 * success requestRecords() replaces the rows for page one and, for later pages, appends only the
 * rows past the last id shown. TradeFragment calls resetPaging() when this tab is chosen and
 * setCoinName() on a coin change, which starts the header refresh only while this tab is current.
 * initView() must run first, since it sets the parent, adapter and header that every request uses.
 */
package com.obtanix.trade.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.obtanix.trade.R;
import com.obtanix.trade.adapter.RevokeAdapter;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.RevokeBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 成交记录页面
 */
public class TransactionRecordFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private RevokeAdapter adapter;
    private TradeFragment tradeFragment;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Handed to the adapter in initView; responses then go through adapter.setItems and
     * adapter.getItems().
     */
    private List<RevokeBean.Datas> records = new ArrayList<>();
    /**
     * Changed with firstPage by refresh() and loadMore(); the failure callback steps it back on
     * later pages.
     */
    private int page = 1;
    /**
     * Stored by setCoinName only; the URL is built from tradeFragment.coinIndex.
     */
    public String coinName = "比特币";
    private Handler handler = new Handler();
    private boolean firstPage = true;//是否是第一页

    @Override
    public View createView() {
        rootView = View.inflate(activity, R.layout.fragment_transaction_record, null);
        return rootView;
    }

    @Override
    protected void initView() {
        // The parent must be a TradeFragment or this cast throws; it supplies coinIndex,
        // currentTab and the autoRefresh flag.
        tradeFragment = (TradeFragment) getParentFragment();
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fragment_record_ptr);
        listView = (ListView) rootView.findViewById(R.id.fragment_record_lv);
        // The empty view is found by the id fragment_revoke_nodata in this fragment's own layout.
        View emptyView = rootView.findViewById(R.id.fragment_revoke_nodata);
        listView.setEmptyView(emptyView);

        adapter = new RevokeAdapter(activity, records, R.layout.item_revoke,"record",this);
        listView.setAdapter(adapter);

        PtrFrameLayoutUtils preUtils = new PtrFrameLayoutUtils();
        // The onRefresh callback reloads page one and onLoadMore asks for the next page, both
        // through requestRecords().
        preUtils.init(activity, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }


    protected void requestRecords() {

        // Without a parent nothing is sent and neither callback runs, so page keeps the value the
        // caller set.
        if (tradeFragment != null) {
            // The id of the coin at the parent's coinIndex is used in the URL.
            int coinId = TradeUtils.getCoinId(AllCoinConfig.getCoinCodes().get(tradeFragment.coinIndex));
            // Example: coin id 3 and page 1 give ".../order/coin/3/ajax/1?p=1"; unlike the
            // open-orders URL there is no status segment and no slash before the query.
            String success_url = String.format("https://appapi.exchange.example/user_exchange/order/coin/%d/ajax/1?p=%d", coinId, page);

            // The parent's autoRefresh flag goes in as the fourth argument and is set back to true
            // right after the call is issued.
            HttpUtils.get(activity, success_url, false, tradeFragment.isAutoRefresh(), new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    // The header closes before parsing, so a parse error cannot leave it open.
                    refreshLayout.refreshComplete();//关闭头部刷新

                    try {
                        JSONObject object = new JSONObject(result);
                        // A JSON null total reads back from getString as the text "null" and marks
                        // an empty result; a missing total throws and the rows stay as they were.
                        if ("null".equals(object.getString("total"))) {
                            //总页数为空，就是当没有数据
                            if (firstPage) {//第一页返回空数据要弹出Toast
                                ToastUtils.show(activity, "暂无数据");
                                adapter.setItems(new ArrayList<RevokeBean.Datas>());//第一页如果空数据，清空之前的数据
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(activity, "没有更多数据");
                            }
                        } else {
                            // The whole reply maps to RevokeBean, so both pages share one row
                            // type.
                            RevokeBean revokeBean = new Gson().fromJson(result, RevokeBean.class);
                            if (firstPage) {
                                //如果是第一页
                                //datas为空或者datas.size()==0也是没有数据的
                                if (revokeBean.getDatas() == null || revokeBean.getDatas().size() == 0) {
                                    ToastUtils.show(activity, "暂无数据");
                                    adapter.setItems(new ArrayList<RevokeBean.Datas>());//第一页如果空数据，清空之前的数据
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.setItems(revokeBean.getDatas());
                                    adapter.notifyDataSetChanged();//刷新列表
                                }
                            } else {
                                //如果不是第一页
                                //datas为空或者datas.size()==0也是没有数据的
                                if (revokeBean.getDatas() == null || revokeBean.getDatas().size() == 0) {
                                    ToastUtils.show(activity, "没有更多数据");
                                } else {
                                    // If the list is empty when a later page arrives, its rows are
                                    // set directly.
                                    List<RevokeBean.Datas> items = adapter.getItems();
                                    if (items.size() == 0) {
                                        adapter.setItems(revokeBean.getDatas());
                                        adapter.notifyDataSetChanged();//刷新列表
                                    } else {
                                        RevokeBean.Datas lastData = items.get(items.size() - 1);
                                        String lastId = lastData.getId();

                                        List<RevokeBean.Datas> subList = new ArrayList<>();
                                        // Each match on the bottom id drops what was collected
                                        // before it. Example: rows end at id 12 and the reply has
                                        // 10,11,12,13, so only 13 is added; a reply without 12 is
                                        // appended whole, and one ending at 12 adds nothing.
                                        for (int i = 0; i < revokeBean.getDatas().size(); i++) {
                                            if (lastId.equals(revokeBean.getDatas().get(i).getId())) {
                                                //如果两个id相同说明返回的是同一个数据，就剔除掉
                                                subList = new ArrayList<>();
                                            } else {
                                                subList.add(revokeBean.getDatas().get(i));
                                            }
                                        }
                                        // When nothing is new the toast shows and page stays
                                        // advanced.
                                        if (subList.size() == 0) {
                                            ToastUtils.show(activity, "没有更多数据了");
                                        } else {
                                            adapter.getItems().addAll(subList);
                                            adapter.notifyDataSetChanged();//刷新列表
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Logged after parsing, whether or not a JSONException was caught.
                    LogUtil.e("成交记录=" + result);
                }
            }, new HttpUtils.StringCallback() {
                @Override
                public void onResult(String result) {
                    // Errors close the header too, and a failed load-more steps the page back.
                    refreshLayout.refreshComplete();//关闭头部刷新
                    if (!firstPage) page--;
                }
            });

            // Restores the flag so that only the request just sent used a false value.
            tradeFragment.setAutoRefresh(true);
        }

    }


    @Override
    public void onClick(View v) {

    }


    /**
     * The Bundle is empty and no argument is read back.
     */
    public static TransactionRecordFragment newInstance() {
        Bundle bundle = new Bundle();
        TransactionRecordFragment fragment = new TransactionRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Called by TradeFragment.switchTab when this tab is chosen; it only resets counters and sends
     * nothing.
     */
    public void resetPaging() {
        page = 1;
        firstPage = true;
    }

    /**
     * Before initView there is no parent, so not even the name is stored.
     */
    public void setCoinName(String name) {
        if (tradeFragment != null) {

            this.coinName = name;
            if (tradeFragment.currentTab == TradeFragment.TAB_RECORD) {
                //只有当前在成交记录的tab下才显示刷新界面
                refreshLayout.autoRefresh();
            }
        }

    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // page stays advanced when the response adds nothing; a failed request steps it back.
        firstPage = false;
        page++;
        requestRecords();

    }

    /**
     * 刷新
     */
    public void refresh() {
        //刷新数据，就是重新请求第一页数据
        firstPage = true;
        page = 1;
        requestRecords();
    }


    @Override
    protected void onVisible() {
        super.onVisible();
        // tradeFragment is used without a null check, so this relies on initView having run; the
        // header refresh starts only while the parent is visible.
        if (tradeFragment.isVisibleToUser()) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }
}
