/*
 * Shows one price-alert page per coin in a scrollable tab strip, with a ClockFragment per coin
 * built from AllCoinConfig's names and codes. Each fragment gets the coin name, its code and the
 * push registration id from PushAgent. ClockRemindDb is opened before any fragment is created.
 * initListener, initData and onClick are empty, so all setup runs in initView.
 */
package com.obtanix.trade.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.adapter.ClockListAdapter;
import com.obtanix.trade.adapter.TabViewPagerAdaper;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinListBean;
import com.obtanix.trade.fragment.ClockFragment;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.ClockRemindDb;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClockActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String pushToken;
    private ArrayList<String> coinNames;
    private ArrayList<String> coinCodes;
    private boolean[] selectedFlags;
    private List<Fragment> fragments = new ArrayList<>();
    private View contentView;
    private ClockListAdapter clockAdapter;
    private int currentTab = 0;
    private ListView listView;
    private View footerView;
    private LinearLayout container;
    private TextView statusText;
    private List<String> alertItems;
    private EditText thresholdInput;
    private ImageView clearButton;
    private Map<String, CoinListBean.Btc> coinBeans;
    private ImageView headerIcon;
    private TextView titleText;
    public Double latestPrice;
    private TextView emptyHint;
    private EditText searchInput;
    private List<String> priceList;

    @Override
    protected void initView() {
        coinNames = AllCoinConfig.getCoinNames();
        coinCodes = AllCoinConfig.getCoinCodes();

        // One flag per coin name, so its length follows coinNames; every entry starts false.
        selectedFlags = new boolean[coinNames.size()];
        setCenterText("Coinmart价格提醒");
        contentView = inflateView(R.layout.activity_clock);
        addViewInNoScroll(contentView);

        // The same registration id is handed to every coin's fragment.
        pushToken = PushAgent.getInstance(getApplicationContext()).getRegistrationId();

        ClockRemindDb.open(this);


        tabLayout = (TabLayout) contentView.findViewById(R.id.clock_tab);
        viewPager = (ViewPager) contentView.findViewById(R.id.clock_vp);
        // Index i pairs coinNames with coinCodes. Both lists must have the same length and order.
        for (int i = 0, len = coinNames.size(); i < len; i++) {
            ClockFragment clockFragment = ClockFragment.newInstance(coinNames.get(i), coinCodes.get(i), pushToken);
            fragments.add(clockFragment);
        }
        // The fragments and the name list go to the adapter together, in the same index order.
        TabViewPagerAdaper adapter = new TabViewPagerAdaper(getSupportFragmentManager(), fragments, coinNames);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode lets the tabs run wider than the screen when there are many coins.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabsFromPagerAdapter(adapter);
        // Applied last, after the tabs have been created from the adapter.
        AppUiUtils.adjustTabStrip(tabLayout, this);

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
