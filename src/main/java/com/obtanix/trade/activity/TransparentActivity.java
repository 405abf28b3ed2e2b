/*
 * Acts as a trigger for the widget provider. A launch whose gowhere extra is UPDATESTRING calls
 * MyAppWidgitProvider.doUpdate and finishes at once. Any other launch only shows the layout, since
 * no listener or data is set up.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.wiget.appwidget.MyAppWidgitProvider;

import org.xutils.common.util.LogUtil;

public class TransparentActivity extends BaseActivity {

    private TextView titleText;
    private TextView subtitleText;
    private Button leftButton;
    private Button rightButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_transparent);
        final Intent intent = getIntent();
        if (intent != null) {
            String gowhere = intent.getStringExtra("gowhere");
            LogUtil.e("这是更新=" + gowhere);
            // Comparing from the constant means a missing extra, which reads as null, simply does
            // not match.
            if ("UPDATESTRING".equals(gowhere)) {
                MyAppWidgitProvider.doUpdate(activity);
                finish();
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
