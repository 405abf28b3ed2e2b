/*
 * Shows where to send a transfer recharge: the amount and note come from the launching intent,
 * then the payee account is loaded from the server. initView reads the extras into the views and
 * keeps the IS_BANK_EXTRA value; initData, which relies on that value, picks the mode. "-1"
 * selects Alipay, which hides the bank row, retitles the labels and fetches Alipay account info.
 * Any other or missing value fetches bank card details instead. Both fetches write into the same
 * number and name views.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.AlipayInfoBean;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行转账与支付宝转账显示不同的收款信息
 */
public class RmbRechargeSuccessActivity extends BaseActivity {
    /**
     * Extra key; the value "-1" selects the Alipay layout, and RmbRechargeRecordActivity sets it
     * only for Alipay records.
     */
    public static final String IS_BANK_EXTRA = "isBank";
    private  TextView noteText;
    private TextView moneyText;
    private TextView cardNameText;
    private TextView cardNumText;
    private TextView bankNameText;
    /**
     * Raw extra value, null when the extra was not sent.
     */
    private String bankFlag;
    private View bankLayout;
    private TextView accountTitleText;
    private TextView nameTitleText;
    private TextView infoText;

    @Override
    protected void initView() {
        setCenterText("转账汇款");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_rmb_rechage_success, null);
        addViewInNoScroll(view);

        bankNameText = ((TextView) view.findViewById(R.id.bank_name));
        cardNumText = ((TextView) view.findViewById(R.id.bankcard_num));
        cardNameText = ((TextView) view.findViewById(R.id.card_name));
        moneyText = ((TextView) view.findViewById(R.id.rechage_money));
        noteText = ((TextView) view.findViewById(R.id.zhaiyao));
        bankLayout = view.findViewById(R.id.recharge_success_bank_item);
        accountTitleText = ((TextView) view.findViewById(R.id.recharge_success_account_title));
        nameTitleText = ((TextView) view.findViewById(R.id.recharge_success_name_title));
        infoText = ((TextView) view.findViewById(R.id.recharge_success_info));

        Intent intent = getIntent();
        moneyText.setText(intent.getStringExtra("money"));
        noteText.setText(intent.getStringExtra("msg"));
        bankFlag = intent.getStringExtra(IS_BANK_EXTRA);
    }

    @Override
    protected void initListener() {
    }


    @Override
    protected void initData() {
        // A switch on a null String throws NullPointerException, so a missing flag is turned into
        // "" and takes the default branch.
        if (TextUtils.isEmpty(bankFlag)) bankFlag = "";
        switch (bankFlag) {
            case "-1":
                bankLayout.setVisibility(View.GONE);
                accountTitleText.setText("支付宝账号");
                nameTitleText.setText("公司名称");
                infoText.setText("请通过支付宝向以下账户转账");
                setCenterText("支付宝充值");
                loadAlipayInfo();
                break;
            // Any value other than "-1", including the empty one, shows bank transfer details.
            default:
                loadCardInfo();
                break;
        }

    }

    @Override
    public void onClick(View v) {

    }

    private void loadAlipayInfo() {
            // The Alipay account goes into the card number view and the account name into the card
            // name view, under titles already relabelled in initData.
            HttpUtils.get(activity, "https://appapi.exchange.example/app_v2/alipayinfo", new HttpUtils.SimpleCallback() {

                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    AlipayInfoBean alipayInfoBean =gson.fromJson(response,AlipayInfoBean.class);
                        cardNumText.setText(alipayInfoBean.getData().getAccount());
                        cardNameText.setText(alipayInfoBean.getData().getName());

                }
            });
    }

    private void loadCardInfo() {
        HttpUtils.get(this, "https://appapi.exchange.example/index/acno", new HttpUtils.SimpleCallback() {

            @Override
            public void onSuccess(String response) {
                // Only status 1 fills the views; any other status shows the server's msg in a
                // dialog, and a malformed body is only logged.
                try {
                    JSONObject jObject = new JSONObject(response);
                    int status = jObject.getInt("status");
                    if (status == 1) {
                        JSONObject data = jObject.getJSONObject("data");
                        // Bank and branch are joined with two spaces into one line.
                        bankNameText.setText(data.getString("bank") + "  " + data.getString("subbank"));
                        cardNameText.setText(data.getString("name"));
                        cardNumText.setText(data.getString("acnumber"));

                    } else {
                        CustomDialog.showSimple("提示", jObject.getString("msg"), "确认", RmbRechargeSuccessActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
