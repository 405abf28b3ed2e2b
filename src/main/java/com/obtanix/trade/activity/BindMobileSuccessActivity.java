package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.UserPrefs;

public class BindMobileSuccessActivity extends BaseActivity {

    private TextView bindMobileText;
    private TextView timeText;


    @Override
    protected void initView() {
        setCenterText("绑定手机");
        setRightText("解绑手机");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_bindmobile_success, null);
        addViewInNoScroll(view);

        timeText = (TextView) view.findViewById(R.id.time);
        bindMobileText = (TextView) view.findViewById(R.id.bind_mobile);
        String mobileNumber = UserPrefs.getInstance().getMobile(this);
        // Masks the middle of the stored number. A length of 1 to 4 keeps the first and last
        // digit, e.g. "1234" becomes "1****4". Otherwise the first three and last four are kept,
        // e.g. "13812345678" becomes "138****5678". An empty number shows nothing.
        String mobile = mobileNumber.isEmpty()?"":mobileNumber.length()<5?mobileNumber.substring(0,1)+"****"
                +mobileNumber.substring(mobileNumber.length()-1):mobileNumber.substring(0,3)+"****"+mobileNumber.substring(mobileNumber.length()-4);
        bindMobileText.setText(mobile);
    }

    @Override
    protected void initListener() {
        rightTv.setTextColor(getResources().getColor(R.color.red));
        rightTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.baseactivity_right_tv:
                startActivity(new Intent(this,UnBindMobileActivity.class));
                finish();
                break;

        }
    }
}
