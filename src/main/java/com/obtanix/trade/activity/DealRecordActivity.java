/*
 * Shows a scrollable tab strip with one DealRecordFargment page per coin type from
 * CoinTypeManager. initView fetches the coin types and names and finds the tab layout and pager.
 * initData then builds the fragments and wires the adapter, pager and tabs together. Tab titles
 * are passed as the separate coinNames list, next to fragments built in coinTypes order.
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
import com.obtanix.trade.fragment.DealRecordFargment;
import com.obtanix.trade.utils.AppUiUtils;

import java.util.ArrayList;
import java.util.List;

public class DealRecordActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    List<Fragment> fragments = new ArrayList<>();
    List<CoinTypeBean> coinTypes;
    List<String> coinNames;


    @Override
    protected void initView() {
        coinTypes = CoinTypeManager.INSTANCE.getCoinTypes(this);
        coinNames = CoinTypeManager.INSTANCE.getCoinNames(this);
        setCenterText("成交记录");
        View coinTypeLayout = LayoutInflater.from(this).inflate(R.layout.coin_type_viewpager
                , null);
        addViewInNoScroll(coinTypeLayout);
        // Found through the activity rather than coinTypeLayout, so this relies on
        // addViewInNoScroll having attached that layout on the previous line.
        tabLayout = (TabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        //填充tablayout和viewpager
        for (int i = 0; i < coinTypes.size(); i++) {
            // One fragment per coin type, in the same order as coinTypes.
            fragments.add(DealRecordFargment.newInstance(coinTypes.get(i)));
        }
        TabViewPagerAdaper adapter = new TabViewPagerAdaper(getSupportFragmentManager(), fragments, coinNames);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode lets many coin tabs fit by scrolling instead of squeezing them.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabsFromPagerAdapter(adapter);
        AppUiUtils.adjustTabStrip(tabLayout,this);
    }

    @Override
    public void onClick(View v) {

    }
}
