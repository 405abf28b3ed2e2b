/*
 * Shows the bank-transfer instructions after a bank recharge request. The amount and the remark
 * code arrive in the "money" and "msg" extras and are displayed as given, and the receiving bank
 * account is fetched from the server into four text fields. Each of the six values can be copied
 * with a long press.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.BackgroundUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RmbRechargeNextActivity extends BaseActivity {

    private TextView bankNameText;
    private TextView receiverNameText;
    private TextView cardNumText;
    private TextView subbankNameText;
    private TextView moneyText;
    private TextView remarkText;
    private TextView timeText;
    private TextView noteText;
    private LinearLayout receiveBankLayout;

    @Override
    protected void initView() {
        setCenterText("转账汇款");
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_rmb_recharge_next, null);
        addViewInNoScroll(rootView);
        bankNameText = (TextView) rootView.findViewById(R.id.bank_name);
        receiverNameText = (TextView) rootView.findViewById(R.id.get_name);
        cardNumText = (TextView) rootView.findViewById(R.id.card_num);
        subbankNameText = (TextView) rootView.findViewById(R.id.subbank_name);
        moneyText = (TextView) rootView.findViewById(R.id.no_pay_money);
        remarkText = (TextView) rootView.findViewById(R.id.beizhu);
        timeText = (TextView) rootView.findViewById(R.id.time);
        noteText = (TextView) rootView.findViewById(R.id.text);
        receiveBankLayout = (LinearLayout) rootView.findViewById(R.id.receive_money_bank);
        BackgroundUtils.setBackgroundImage(this, receiveBankLayout, R.mipmap.bank_bg);
        Intent intent = getIntent();
        moneyText.setText(intent.getStringExtra("money"));
        String msg = intent.getStringExtra("msg");
        remarkText.setText(msg);
        // The fixed prefix before msg is 23 characters long, so msg starts at index 23. The
        // colored range starts at 19 to cover the four-character code label before it and ends
        // after msg; for a four-character msg that is 19 to 27.
        TradeUtils.setColoredText(this, "请在汇款备注/附言/摘要中严格要求填写附言码："+msg+"不要填写除了数字以外的其他字符（比特币，莱特币等），否则不能正确入账!",
                R.color.red, 19, 23+msg.length(),noteText);

    }

    @Override
    protected void initListener() {
        // Long-press copy is set on the four bank fields loaded in initData and on the amount and
        // remark taken from the intent.
        AppUiUtils.setCopyOnLongClick(activity, bankNameText);
        AppUiUtils.setCopyOnLongClick(activity, receiverNameText);
        AppUiUtils.setCopyOnLongClick(activity, cardNumText);
        AppUiUtils.setCopyOnLongClick(activity, subbankNameText);
        AppUiUtils.setCopyOnLongClick(activity, moneyText);
        AppUiUtils.setCopyOnLongClick(activity, remarkText);

    }

    @Override
    protected void initData() {
        // On status 1 the bank, name, account number and sub-bank fields are filled from the data
        // object. Otherwise the server's msg is shown in a dialog. A JSON error is only printed,
        // and the four fields keep their layout defaults.
        HttpUtils.get(this, "https://appapi.exchange.example/index/acno", new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        bankNameText.setText(data.getString("bank"));
                        receiverNameText.setText(data.getString("name"));
                        cardNumText.setText(data.getString("acnumber"));
                        subbankNameText.setText(data.getString("subbank"));
                    } else {
                        CustomDialog.showSimple("提示", json.getString("msg"), "确认", RmbRechargeNextActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
