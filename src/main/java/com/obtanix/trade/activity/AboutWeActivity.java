/*
 * Shows a non-scrolling about screen with a fixed title and fills one text view with the app's
 * version name; the listener, data and click hooks do nothing.
 */
package com.obtanix.trade.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppInfoUtil;

public class AboutWeActivity extends BaseActivity {

    @Override
    protected void initView() {
        setCenterText("关于我们");

        // Inflating with a null parent drops any layout parameters set on the layout's root
        // element.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_about_we, null);
        addViewInNoScroll(view);

        TextView appversion = (TextView) view.findViewById(R.id.version_tv);
        // The version name is read again on each initView call.
        appversion.setText(AppInfoUtil.getVersionName(activity));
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
