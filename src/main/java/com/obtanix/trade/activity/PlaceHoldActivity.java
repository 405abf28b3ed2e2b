/*
 * Declares an activity whose view, listener, data and click hooks all have empty bodies.
 */
package com.obtanix.trade.activity;

import android.view.View;

import com.obtanix.trade.base.BaseActivity;

public class PlaceHoldActivity extends BaseActivity {


    @Override
    protected void initView() {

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
