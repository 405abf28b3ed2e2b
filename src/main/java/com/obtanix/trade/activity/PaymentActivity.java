/*
 * Shows the user's loans for one coin under three tabs (unpaid, repaid, repayment records),
 * loading them page by page from the loan history endpoint into a pull-to-refresh list. The coin
 * comes from the picker under the title or the "coinName" extra, and the tab comes from
 * TabSelector or the "go" extra. Coin and tab changes reload through refreshLayout.autoRefresh.
 * The fields coinName, statusType and pageNumber build the request URL, while refreshing decides
 * whether a response replaces or extends the adapter's items. PaymentAdapter reads statusIndex and
 * coinName at bind time to choose which fields each row shows.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.PaymentListBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.TabSelector;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 还款
 */
public class PaymentActivity extends BaseActivity {
    //未还款、已还款、还款记录
    private ListView listView;
    private LinearLayout tabLayout;
    private PaymentAdapter adapter;
    private List<PaymentListBean.Datas> payments;
    /**
     * Tab titles in index order 0, 1, 2; onNewIntent also matches the "go" extra against these
     * exact strings, so changing a label changes which extra values select that tab.
     */
    private String[] statusLabels;
    private TabSelector tabBar;
    private DropdownMenu coinPicker;

    private ArrayList<String> coinNames;
    /**
     * Read by PaymentAdapter.convert to pick the row layout; selectStatus always sets it together
     * with statusType, so both hold the same tab index.
     */
    private int statusIndex;
    /**
     * Feeds the URL (through its coin id), the title, the adapter's currency sign and label, and
     * the extra passed to PaySecondActivity.
     */
    private String coinName;
    private int statusType = 0;//0.未还款，1.已还款，2.还款记录

    private PtrClassicFrameLayout refreshLayout;
    /**
     * True means the next response replaces the list (refresh); false means it is appended after
     * the current rows (load more).
     */
    private boolean refreshing = true;//是否刷新

    /**
     * One-based page sent in the URL; refresh resets it to 1, loadNextPage advances it.
     */
    private int pageNumber = 1;


    @Override
    protected void initView() {
        AppUiUtils.finishActivitiesOfClass(this);

        // The default coin is the first loan coin, so an empty list from AllCoinConfig makes
        // get(0) throw here.
        coinNames = AllCoinConfig.getLoanCoinNames();
        coinName = coinNames.get(0);

        statusLabels = new String[]{"未还款", "已还款", "还款记录"};

        centerIv.setVisibility(View.VISIBLE);
        View view = inflateView(R.layout.activity_payment);
        addViewInNoScroll(view);
        tabLayout = (LinearLayout) view.findViewById(R.id.payment_tab);
        listView = (ListView) view.findViewById(R.id.payment_lv);
        View nodata = view.findViewById(R.id.fragment_revoke_nodata);
        // The no-data view is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(nodata);


        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.payment_ptc);
        // Pulling down calls refresh() (page 1, replace); pulling up calls loadNextPage() (next
        // page, append).
        new PtrFrameLayoutUtils().init(activity, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        adapter = new PaymentAdapter(activity, payments, R.layout.item_payment_lv);
        listView.setAdapter(adapter);
        // The picker opens under centerIv and reports an index into coinNames, which selectCoin
        // uses for both the title and coinName.
        coinPicker = new DropdownMenu(activity, coinNames, centerIv, new DropdownMenu.OnDropdownSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectCoin(index);
            }
        });

        tabBar = new TabSelector();
        tabBar.setup(activity, tabLayout, Arrays.asList(statusLabels), new TabSelector.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                selectStatus(position);
            }
        });

        // 接受币种intent
        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra the first loan coin stays.
            String coin = intent.getStringExtra("coinName");
            if (!TextUtils.isEmpty(coin)) {
                coinName = coin;
            }

            String go = intent.getStringExtra("go");
            if (!TextUtils.isEmpty(go)) {
                // onNewIntent repeats the coin handling and additionally selects the tab whose
                // label equals "go"; without "go", no tab is selected here.
                onNewIntent(intent);
            }
        }
        // The title shows the coin from the intent if one was given, else the first loan coin.
        setCenterText(coinName + "还款");

    }

    /**
     * Resets to page 1 in replace mode, so the response clears the adapter before filling it.
     */
    private void refresh() {
        refreshing = true;
        pageNumber = 1;
        loadPaymentList();
    }

    /**
     * Marks the result to be appended. pageNumber is advanced before the request is sent, and a
     * failed request steps it back.
     */
    private void loadNextPage() {
        refreshing = false;
        pageNumber++;
        loadPaymentList();
    }

    private void selectStatus(int position) {
        // Any running refresh is ended first, and then autoRefresh starts a new one for the newly
        // chosen tab.
        refreshLayout.refreshComplete();
        statusIndex = position;
        statusType = position;
        refreshLayout.autoRefresh();
    }

    // 选择币别
    private void selectCoin(int index) {
        setCenterText(coinNames.get(index) + "还款");
        coinName = coinNames.get(index);
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initListener() {
        // A tap on the title area reaches onClick, which opens the coin picker.
        center.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // First load of the list; it relies on refreshLayout having been created in initView.
        refreshLayout.autoRefresh();
    }

    // 还款列表
    private void loadPaymentList() {
        // The form body stays empty; coin, type and page all travel in the URL path.
        HashMap<String, String> pairs = new HashMap<>();
        // For example, the repaid tab (statusType 1) on page 2 yields .../type/1/p/2?ajax=1 with
        // the chosen coin's id in the coin segment.
        String url = String.format("https://appapi.exchange.example/user_loan/history/coin/%d/type/%d/p/%d?ajax=1", TradeUtils.getCoinId(coinName), statusType, pageNumber);
        HttpUtils.post(activity, url, pairs, false, true, new HttpUtils.SimpleCallback() {

            @Override
            public void onSuccess(String s) {
                // Every success ends the spinner before any parsing, so a bad body cannot leave it
                // spinning.
                refreshLayout.refreshComplete();
                // In refresh mode the old rows are dropped up front, so they are gone even if
                // parsing below fails.
                if (refreshing) {
                    adapter.setItems(new ArrayList<PaymentListBean.Datas>());
                    adapter.notifyDataSetChanged();
                }

                try {
                    LogUtil.e("paymentlist = " + s);
                    PaymentListBean paymentListBean = new PaymentListBean();
                    // A Gson failure only logs and keeps the freshly built bean, so the code below
                    // still runs on it.
                    try {
                        paymentListBean = new Gson().fromJson(s, PaymentListBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (refreshing) {
                        // Any of a missing data object, missing list or empty list counts as no
                        // data for a refresh.
                        if (paymentListBean.getData() == null || paymentListBean.getData().getDatas() == null || paymentListBean.getData().getDatas().size() == 0) {
                            ToastUtils.show(activity, "暂无数据");
                            adapter.setItems(new ArrayList<PaymentListBean.Datas>());
                            refreshAdapter();
                        } else {
                            adapter.setItems(paymentListBean.getData().getDatas());
                            refreshAdapter();
                        }
                    } else if (paymentListBean.getData() == null || paymentListBean.getData().getDatas().size() == 0) {
                        ToastUtils.show(activity, "没有更多数据");
                    } else {
                        List<PaymentListBean.Datas> listItems = adapter.getItems();
                        // With no rows yet, the page is taken as-is instead of being checked for
                        // overlap.
                        if (listItems.size() == 0) {
                            adapter.setItems(paymentListBean.getData().getDatas());
                            refreshAdapter();
                        } else {
                            // 只追加列表最后一条之后的新数据
                            PaymentListBean.Datas datas = listItems.get(listItems.size() - 1);
                            List<PaymentListBean.Datas> datasList = new ArrayList<>();
                            for (int i = 0; i < paymentListBean.getData().getDatas().size(); i++) {
                                // The match uses Datas.equals, so overlap detection depends on how
                                // that class defines equality.
                                if (datas.equals(paymentListBean.getData().getDatas().get(i))) {
                                    datasList = new ArrayList<>();
                                } else {
                                    datasList.add(paymentListBean.getData().getDatas().get(i));
                                }
                            }
                            if (datasList.size() == 0) {
                                ToastUtils.show(activity, "没有更多数据了");
                            } else {
                                adapter.getItems().addAll(datasList);
                            }
                        }
                    }

                    // The adapter is redrawn after every branch, including the one that only
                    // showed a toast.
                    refreshAdapter();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                refreshLayout.refreshComplete();
                // On failure a load more undoes loadNextPage's increment so the same page is
                // requested next time; a refresh keeps page 1.
                if (!refreshing) pageNumber--;
            }
        });
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Only the title view is handled; other clicks routed here do nothing.
        switch (v.getId()) {
            case R.id.baseactivity_center:
                coinPicker.show();
                break;
        }
    }

    /**
     * The coin extra is applied only when non-empty, otherwise the current coin is kept. The "go"
     * extra is mapped to a tab index and handed to tabBar.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 接受币种intent
        String coin = intent.getStringExtra("coinName");
        String type = intent.getStringExtra("go");
        // Without the extra the coin shown stays.
        if (!TextUtils.isEmpty(coin)) {
            coinName = coin;
        }

        setCenterText(coinName + "还款");

        // Falls back to tab 0 when "go" is null or matches no label; for example "已还款" gives 1 and
        // "还款记录" gives 2.
        int typeIndex = 0;
        for (int i = 0; i < statusLabels.length; i++) {
            if (statusLabels[i].equals(type)) {
                typeIndex = i;
                break;
            }
        }
        tabBar.selectTab(typeIndex);
    }

    class PaymentAdapter extends ListAdapterBase<PaymentListBean.Datas> {

        public PaymentAdapter(Context ctx, List<PaymentListBean.Datas> items, int layoutId) {
            super(ctx, items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final PaymentListBean.Datas item, int position) {


            try {
                // The coin's currency sign is followed by two spaces and put in front of the
                // amount fields.
                String currencySign = TradeUtils.getCurrencySign(coinName) + "  ";
                Button paymentButton = (Button) holder.getView(R.id.item_payment_payment);
                TextView paymentStatus = (TextView) holder.getView(R.id.payment_status);
                View nodataItem = holder.getView(R.id.item_payment_item);
                View recordItem = holder.getView(R.id.item_payment_record);
                // Amounts are labelled "金额" for 人民币 and "数量" for every other coin.
                String jiekuanjine = "人民币".equals(coinName) ? "金额" : "数量";
                TextView jiekuanjineTitle = (TextView) holder.getView(R.id.item_payment_jiekuanjine_title);
                TextView huankuanCapitaTitle = (TextView) holder.getView(R.id.item_payment_huankuanzongjine_title);
                jiekuanjineTitle.setText("借款" + jiekuanjine + "：");
                huankuanCapitaTitle.setText("还款总" + jiekuanjine + "：");
                View loadlessEnough = holder.getView(R.id.item_payment_pament_no);

                // The pay button passes the current coin and this row's loan to PaySecondActivity;
                // it is shown only on the unpaid tab.
                paymentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PaySecondActivity.class);
                        intent.putExtra("coinName", coinName);
                        intent.putExtra("datas", item);
                        startActivity(intent);

                    }
                });


                // Each tab index shows a different set of views: 0 the pay button and outstanding
                // amounts, 1 a fixed "已还款" status, 2 the record layout with its own status.
                switch (statusIndex) {
                    case 0://未还款
                        paymentButton.setVisibility(View.VISIBLE);
                        paymentStatus.setVisibility(View.GONE);
                        loadlessEnough.setVisibility(View.VISIBLE);
                        recordItem.setVisibility(View.GONE);
                        nodataItem.setVisibility(View.VISIBLE);
                        holder.setText(R.id.item_payment_jiekuandanhao, "借款单号［" + item.getId() + "］");
                        holder.setText(R.id.item_payment_jiekuanjine, currencySign + TradeUtils.formatStringTrimmed(item.getAmount()));
                        // The repaid amount is derived as amount + fee_total − fee_over −
                        // amount_over; for example 100 + 5 − 2 − 40 gives 63.
                        holder.setText(R.id.item_payment_yihuankuan, currencySign + TradeUtils.formatDoubleTrimmed(Double.parseDouble(item.getAmount()) + Double.parseDouble(item.getFee_total()) - Double.parseDouble(item.getFee_over()) - Double.parseDouble(item.getAmount_over())));
                        holder.setText(R.id.item_payment_zongshouxufei, currencySign + TradeUtils.formatStringTrimmed(item.getFee_total()));
                        holder.setText(R.id.item_payment_rifeilv, TradeUtils.trimTrailingZeros(item.getFee()) + "%");
                        holder.setText(R.id.item_payment_weihuanbenjin, currencySign + TradeUtils.formatStringTrimmed(item.getAmount_over()));
                        holder.setText(R.id.item_payment_weihuanshouxufei, currencySign + TradeUtils.formatStringTrimmed(item.getFee_over()));


                        break;
                    case 1://已还款
                        paymentButton.setVisibility(View.GONE);
                        paymentStatus.setVisibility(View.VISIBLE);
                        paymentStatus.setText("已还款");
                        loadlessEnough.setVisibility(View.GONE);
                        recordItem.setVisibility(View.GONE);
                        nodataItem.setVisibility(View.VISIBLE);
                        holder.setText(R.id.item_payment_jiekuandanhao, "借款单号［" + item.getId() + "］");
                        holder.setText(R.id.item_payment_jiekuanjine, currencySign + TradeUtils.formatStringTrimmed(item.getAmount()));
                        holder.setText(R.id.item_payment_yihuankuan, TradeUtils.formatDoubleTrimmed(Double.parseDouble(item.getAmount()) + Double.parseDouble(item.getFee_total()) - Double.parseDouble(item.getFee_over()) - Double.parseDouble(item.getAmount_over())));
                        holder.setText(R.id.item_payment_zongshouxufei, currencySign + TradeUtils.formatStringTrimmed(item.getFee_total()));
                        holder.setText(R.id.item_payment_rifeilv, TradeUtils.trimTrailingZeros(item.getFee()) + "%");


                        break;
                    case 2://还款记录
                        paymentButton.setVisibility(View.GONE);
                        paymentStatus.setVisibility(View.VISIBLE);
                        loadlessEnough.setVisibility(View.GONE);
                        recordItem.setVisibility(View.VISIBLE);
                        nodataItem.setVisibility(View.GONE);
                        holder.setText(R.id.item_payment_jiekuandanhao, "还款单号［" + item.getId() + "］");
                        // Status "1" shows green "正常还款"; any other value shows red "系统平仓".
                        if ("1".equals(item.getStatus())) {
                            paymentStatus.setTextColor(getResources().getColor(R.color.green));
                            paymentStatus.setText("正常还款");
                        } else {
                            paymentStatus.setTextColor(getResources().getColor(R.color.red));
                            paymentStatus.setText("系统平仓");
                        }
                        // The total is capital plus fee, for example 50 + 1.5 gives 51.5, with the
                        // two parts listed in the line below.
                        holder.setText(R.id.item_payment_huankuanzongjine, currencySign + TradeUtils.formatDoubleTrimmed((Double.parseDouble(item.getCapital()) + Double.parseDouble(item.getFee()))));
                        holder.setText(R.id.item_payment_huankuan_info, "（" + TradeUtils.formatStringTrimmed(item.getCapital()) + "+" + TradeUtils.formatStringTrimmed(item.getFee()) + "）");
                        holder.setText(R.id.item_payment_duiyingjiekuandanhao, item.getOid());
                        break;

                }

                // The creation time is filled for every tab after the switch.
                holder.setText(R.id.item_payment_shijian, TradeUtils.formatUnixDateTime(item.getCreated()));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

}
