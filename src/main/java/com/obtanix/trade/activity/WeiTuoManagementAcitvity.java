/*
 * Shows one WeiTuoFragment per coin type in a scrollable tab strip above a ViewPager. initView
 * loads the coin types and their names from CoinTypeManager and finds the views. initData must run
 * after it: it builds the fragments in coin-type order, so tab i shows name i over fragment i.
 */
package com.obtanix.trade.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.obtanix.trade.R;
import com.obtanix.trade.adapter.TabViewPagerAdaper;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.coin.CoinTypeManager;
import com.obtanix.trade.fragment.WeiTuoFragment;
import com.obtanix.trade.utils.AppUiUtils;

import java.util.ArrayList;
import java.util.List;

public class WeiTuoManagementAcitvity extends BaseActivity {

    /**
     * initData fills this list in coinTypes order, and the adapter pairs index i here with index i
     * of coinTypeNames.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<CoinTypeBean> coinTypes;
    List<String> coinTypeNames;

    TabLayout tabLayout;

    ViewPager viewPager;
    @Override
    protected void initView() {
        coinTypes = CoinTypeManager.INSTANCE.getCoinTypes(this);
        coinTypeNames = CoinTypeManager.INSTANCE.getCoinNames(this);
        setCenterText("委托管理");
        View root = LayoutInflater.from(this).inflate(R.layout.coin_type_viewpager, null);
        addViewInNoScroll(root);
        // These views are found on the activity rather than on root, so root must already be
        // attached by addViewInNoScroll.
        tabLayout = (TabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        for (int i = 0; i < coinTypes.size(); i++) {
            fragments.add(WeiTuoFragment.newInstance(coinTypes.get(i)));

        }
        TabViewPagerAdaper tabViewPagerAdaper = new TabViewPagerAdaper(getSupportFragmentManager(), fragments, coinTypeNames);
        viewPager.setAdapter(tabViewPagerAdaper);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode and the AppUiUtils strip adjustment are applied after setupWithViewPager
        // has created the tabs from the adapter.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabsFromPagerAdapter(tabViewPagerAdaper);
        AppUiUtils.adjustTabStrip(tabLayout, this);
    }

    @Override
    public void onClick(View v) {

    }
}
