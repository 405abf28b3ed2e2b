/*
 * Adds an Alipay account for the logged-in user and hands it back to the activity that opened this
 * screen. initData shows the stored user name, which is displayed only and never sent.
 * submitAccount posts just the typed account as acnumber; on success it sets RESULT_OK with the
 * account in the "account" extra and then finishes. The top-right button opens
 * AlipayAccountListActivity.
 */
package com.obtanix.trade.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加支付宝账户
 */
public class AlipayAddAccountActivity extends BaseActivity {

    private EditText accountInput;
    private TextView accountNameView;
    private Button commitButton;

    @Override
    protected void initView() {
        setCenterText("添加支付宝");
        // The base layout's right area is shown with the record icon; its clicks are handled in
        // onClick under baseactivity_right.
        right.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.mipmap.record);
        rightIv.setVisibility(View.VISIBLE);
        scrollView.setBackgroundColor(getResources().getColor(R.color.page_bg));
        View contentView = inflateView(R.layout.activity_add_alipay_account);
        setBottomLineVisible(true);
        addViewInScroll(contentView);


        accountNameView = (TextView) contentView.findViewById(R.id.add_alipay_account_name);
        accountInput = (EditText) contentView.findViewById(R.id.add_alipay_account_account);
        commitButton = (Button) contentView.findViewById(R.id.add_alipay_account_commit);
    }

    @Override
    protected void initListener() {
        right.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String name = UserPrefs.getInstance().getName(activity);
        accountNameView.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_alipay_account_commit:
                submitAccount();
                break;

            case R.id.baseactivity_right:
                startActivity(new Intent(activity, AlipayAccountListActivity.class));
                break;
        }
    }

    private void submitAccount() {
        String name = accountNameView.getText().toString().trim();
        // Declared final so the success callback can put it into the result intent.
        final String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)){
            ToastUtils.show(activity, "请输入支付宝账号");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("acnumber", account);
        HttpUtils.post(activity, "https://appapi.exchange.example/user_exchange/addalipay/", map, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.show(activity, "支付宝账号添加成功");
                Intent intent = new Intent(activity, RmbRechargeActivity.class);
                intent.putExtra("account", account);
                // setResult is called before finish so the caller's onActivityResult receives
                // RESULT_OK together with the "account" extra.
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
}
