/*
 * Shows the details of one mining machine whose id comes from the launching intent. initView
 * inflates the layout and keeps references to its text views; initData then posts to the server
 * with that id and fills those views from the parsed CraneDetailBean. Totals come from the bean's
 * view section and yesterday's figures from its profits_count section.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CraneDetailBean;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;

public class CraneDetailActivity extends BaseActivity {

    private String craneId;
    private TextView titleView;
    private TextView profitView;
    private TextView timeView;
    private TextView totalProfitView;
    private TextView yesterdayProfitView;
    private TextView totalElecFeeView;
    private TextView yesterdayElecFeeView;
    private TextView totalFixFeeView;
    private TextView yesterdayFixFeeView;

    @Override
    protected void initView() {
        setCenterText("矿机详情");
        setBottomLineVisible(true);
        View view = inflateView(R.layout.activity_crane_detail);
        addViewInNoScroll(view);
        TextView profitNameView = (TextView) view.findViewById(R.id.item_crane_prifit_name);
        titleView = (TextView) view.findViewById(R.id.item_crane_title);
        profitView = (TextView) view.findViewById(R.id.item_crane_prifit);
        timeView = (TextView) view.findViewById(R.id.item_crane_time);


        totalProfitView = (TextView) view.findViewById(R.id.header_crane_total_profit);
        yesterdayProfitView = (TextView) view.findViewById(R.id.header_crane_yesterday_profit);
        totalElecFeeView = (TextView) view.findViewById(R.id.header_crane_total_elefee);
        yesterdayElecFeeView = (TextView) view.findViewById(R.id.header_crane_yesterday_elefee);
        totalFixFeeView = (TextView) view.findViewById(R.id.header_crane_total_fixfee);
        yesterdayFixFeeView = (TextView) view.findViewById(R.id.header_crane_yesterday_fixfee);

        // The label text is fixed here; only its value is filled when data arrives.
        profitNameView.setText("购买价格：");


    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without an intent craneId stays null, and String.format writes the text null into the
        // path.
        if (intent != null){
            craneId = intent.getStringExtra("id");
        }

        String url = String.format("https://appapi.exchange.example/user_mining/view/oid/%s/ajax/1",craneId);
        // The form is empty; the id travels only in the URL path.
        HttpUtils.post(activity, url, new HashMap<String, String>(), true, true, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String content) {
                // Gson builds the bean from the whole body; if data, view or profits_count is
                // missing, the getter chains below throw NullPointerException.
                CraneDetailBean craneDetailBean = new Gson().fromJson(content,CraneDetailBean.class);
                craneDetailBean.getData().getProfits_count();
                String title = craneDetailBean.getData().getView().getName();
                String dscrible = craneDetailBean.getData().getView().getModel();
                String buyMoney = craneDetailBean.getData().getView().getPrice();
                String buyDate = craneDetailBean.getData().getView().getCreated();
                String shutdataDate = craneDetailBean.getData().getView().getLock_time();
                String totalProfit = craneDetailBean.getData().getView().getTotal_profit();
                // Yesterday values are numbers turned into strings by concatenating with an empty
                // string, while the totals are already strings.
                String yesterdayProfit = craneDetailBean.getData().getProfits_count().getOyp_profit()+"";
                String totalPower = craneDetailBean.getData().getView().getTotal_power();
                String yesterdayTotalPower = craneDetailBean.getData().getProfits_count().getOyp_power()+"";
                String totalFix = craneDetailBean.getData().getView().getTotal_fix();
                String yesterdayFix = craneDetailBean.getData().getProfits_count().getOyp_fix()+"";


                // Name and model are joined with no separator between them.
                titleView.setText(title + dscrible);
                profitView.setText("¥"+ buyMoney);
                // Purchase time and lock time are both formatted as year/month/day and shown as a
                // start - end range.
                timeView.setText(TradeUtils.formatUnixWithPatternStrict(buyDate,"yyyy/MM/dd") + " - " + TradeUtils.formatUnixWithPatternStrict(shutdataDate,"yyyy/MM/dd"));

                // Profit values carry a BTC suffix and both fee kinds carry a CNY suffix.
                totalProfitView.setText(totalProfit+"BTC");
                yesterdayProfitView.setText(yesterdayProfit+"BTC");
                totalElecFeeView.setText(totalPower + "CNY");
                yesterdayElecFeeView.setText(yesterdayTotalPower + "CNY");
                totalFixFeeView.setText(totalFix + "CNY");
                yesterdayFixFeeView.setText(yesterdayFix + "CNY");
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
