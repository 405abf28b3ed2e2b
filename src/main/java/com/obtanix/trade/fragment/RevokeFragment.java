/*
 * Shows the current user's open orders for the coin selected in the parent TradeFragment as a
 * paged pull-to-refresh list. refresh() and loadMore() set page and firstPage, then call
 * requestRevokes(). requestRevokes() builds the URL from the parent's coinIndex. On success it
 * either replaces the adapter's rows (first page) or appends only the rows after the last id
 * already shown (later pages). The parent calls resetPaging() when its revoke tab is chosen and
 * setCoinName() when the coin changes, and autoRefresh() is called on the header from
 * setCoinName() and onVisible(). initView() must run before any request, because tradeFragment,
 * adapter and refreshLayout are set there.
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
 * 撤单页面
 */
public class RevokeFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private RevokeAdapter adapter;
    private TradeFragment tradeFragment;
    private PtrClassicFrameLayout refreshLayout;
    private View emptyView;//无数据的提示布局
    /**
     * The list handed to the adapter in initView; responses afterwards go through adapter.setItems
     * and adapter.getItems() rather than this field.
     */
    private List<RevokeBean.Datas> records = new ArrayList<>();
    /**
     * page and firstPage move together: refresh() sets 1 and true, loadMore() increments and sets
     * false, and the failure callback reads firstPage to decide whether to step page back.
     */
    private int page = 1;//当前页数
    /**
     * Stored by setCoinName only; the request URL is built from tradeFragment.coinIndex, not from
     * this text.
     */
    public String coinName = "比特币";
    Handler handler = new Handler();
    private boolean firstPage = true;//是否是第一页

    @Override
    public View createView() {
        rootView = View.inflate(activity, R.layout.fragment_revoke, null);
        return rootView;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.fragment_revoke_lv);
        emptyView = rootView.findViewById(R.id.fragment_revoke_nodata);
        listView.setEmptyView(emptyView);

        // The shared RevokeAdapter gets the mode string "revoke" and this fragment;
        // TransactionRecordFragment passes "record" with the same row layout.
        adapter = new RevokeAdapter(activity, records, R.layout.item_revoke,"revoke",this);
        listView.setAdapter(adapter);
        // The parent must be a TradeFragment or this cast throws; it supplies coinIndex,
        // currentTab and the autoRefresh flag read by the request.
        tradeFragment = (TradeFragment) getParentFragment();


        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fragment_revoke_ptc);
        PtrFrameLayoutUtils preUtils = new PtrFrameLayoutUtils();
        // The onRefresh callback goes back to page one and onLoadMore advances a page; both end in
        // requestRevokes().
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

    /**
     * Without a parent nothing is sent and neither callback runs, so page keeps whatever value the
     * caller just set.
     */
    protected void requestRevokes() {

        if (tradeFragment != null) {
            String status = "now";
            // The id of the coin at the parent's coinIndex fills the coin segment of the URL.
            int coinId = TradeUtils.getCoinId(AllCoinConfig.getCoinCodes().get(tradeFragment.coinIndex));
            // Example: status "now", coin id 3 and page 2 give
            // ".../trust/status/now/coin/3/ajax/1/?p=2".
            String revoke_url = String.format("https://appapi.exchange.example/user_exchange/trust/status/%s/coin/%d/ajax/1/?p=%d", status, coinId, page);

            // The parent's autoRefresh flag is passed as the fourth argument of HttpUtils.get, and
            // it is set back to true right after the call is issued, so a false value covers only
            // this one request.
            HttpUtils.get(activity, revoke_url, false, tradeFragment.isAutoRefresh(), new HttpUtils.SimpleCallback() {
                // The header is closed before parsing, so it closes on every successful reply even
                // when parsing then throws.
                @Override
                public void onSuccess(String result) {
                    refreshLayout.refreshComplete();//关闭头部刷新
                    try {
                        JSONObject object = new JSONObject(result);
                        // org.json's getString gives the text "null" for a JSON null total, which
                        // marks an empty result; a missing total throws JSONException and the rows
                        // stay as they were.
                        if ("null".equals(object.getString("total"))) {
                            //总页数为空，就是当没有数据
                            if (firstPage) {//第一页返回空数据要弹出Toast
                                ToastUtils.show(activity, "暂无数据");
                                adapter.setItems(new ArrayList<RevokeBean.Datas>());//第一页如果空数据，清空之前的数据
                                notifyAdapter();
                            } else {
                                ToastUtils.show(activity, "没有更多数据");
                            }
                        } else {
                            // Gson maps the whole reply to RevokeBean; datas can come back null as
                            // well as empty, so both are checked.
                            RevokeBean revokeBean = new Gson().fromJson(result, RevokeBean.class);
                            if (firstPage) {
                                //如果是第一页
                                //datas为空或者datas.size()==0也是没有数据的
                                if (revokeBean.getDatas() == null || revokeBean.getDatas().size() == 0) {
                                    ToastUtils.show(activity, "暂无数据");
                                    adapter.setItems(new ArrayList<RevokeBean.Datas>());//第一页如果空数据，清空之前的数据
                                    notifyAdapter();
                                } else {
                                    adapter.setItems(revokeBean.getDatas());
                                    notifyAdapter();//刷新列表
                                }
                            } else {
                                //如果不是第一页
                                //datas为空或者datas.size()==0也是没有数据的
                                if (revokeBean.getDatas() == null || revokeBean.getDatas().size() == 0) {
                                    ToastUtils.show(activity, "没有更多数据");
                                } else {
                                    // A later page arriving while the list is empty, for example
                                    // after an empty first page, is set directly instead of
                                    // merged.
                                    List<RevokeBean.Datas> items = adapter.getItems();
                                    if (items.size() == 0) {
                                        adapter.setItems(revokeBean.getDatas());
                                        notifyAdapter();//刷新列表
                                    } else {
                                        // The id of the bottom row is the marker for separating
                                        // rows already shown from new ones.
                                        RevokeBean.Datas lastData = items.get(items.size() - 1);
                                        String lastId = lastData.getId();

                                        List<RevokeBean.Datas> subList = new ArrayList<>();
                                        // Each match on lastId throws away what was collected so
                                        // far, so only rows after the last match survive. Example:
                                        // rows end at id 7 and the reply has ids 5,6,7,8,9, giving
                                        // 8,9; a reply without id 7 is appended whole.
                                        for (int i = 0; i < revokeBean.getDatas().size(); i++) {
                                            if (lastId.equals(revokeBean.getDatas().get(i).getId())) {
                                                //如果两个id相同说明返回的是同一个数据，就剔除掉
                                                subList = new ArrayList<>();
                                            } else {
                                                subList.add(revokeBean.getDatas().get(i));
                                            }
                                        }
                                        // A reply holding nothing past the bottom row adds no
                                        // rows, and page stays advanced.
                                        if (subList.size() == 0) {
                                            ToastUtils.show(activity, "没有更多数据了");
                                        } else {
                                            // Appends to the adapter's own list, then notifies it.
                                            adapter.getItems().addAll(subList);
                                            notifyAdapter();//刷新列表
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Logged after parsing, whether or not a JSONException was caught.
                    LogUtil.e("撤单=" + result);
                }
            }, new HttpUtils.StringCallback() {
                @Override
                public void onResult(String result) {
                    // The failure callback closes the header as well, so it does not stay open
                    // after an error, and a failed load-more steps the page back.
                    refreshLayout.refreshComplete();//关闭头部刷新
                    if (!firstPage) page--;
                }
            });

             tradeFragment.setAutoRefresh(true);
        }


    }

    @Override
    public void onClick(View view) {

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


    /**
     * The Bundle is empty and no argument is read back.
     */
    public static RevokeFragment newInstance() {
        Bundle bundle = new Bundle();
        RevokeFragment fragment = new RevokeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Before initView there is no parent, so not even the name is stored.
     */
    public void setCoinName(String coinName) {
        if (tradeFragment != null) {
            this.coinName = coinName;
            // On other tabs only the stored name changes.
            if (tradeFragment.currentTab == TradeFragment.TAB_REVOKE) {
                refreshLayout.autoRefresh();
            }
        }

    }

    /**
     * 重置分页
     */
    public void resetPaging() {
        // Called by TradeFragment.switchTab when this tab is chosen; it only resets the counters
        // and sends nothing.
        page = 1;
        firstPage = true;
    }

    /**
     * 刷新
     */
    public void refresh() {
        page = 1;
        firstPage = true;
        requestRevokes();
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // page is advanced before the request and is not moved back when the response brings
        // nothing new; a failed request steps it back.
        page++;
        firstPage = false;
        requestRevokes();
    }

    /**
     * Every list change in this class is followed by this notify.
     */
    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }
}
