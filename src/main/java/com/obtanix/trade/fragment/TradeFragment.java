/*
 * Hosts the trading screen: a pager of four child pages (buy, sell, open orders, completed orders)
 * driven by a tab selector, plus a coin drop-down that sets coinIndex, which the children read
 * when building requests. switchTab() moves the pager and asks for login before the two order
 * tabs. For buy and sell it starts a polling loop: startRefreshLoop() runs refreshTask on a new
 * thread, and refreshTask fetches the current coin's order book, hands it to the buy and sell
 * pages, and is repeated through the handler while the fragment is visible. The first reply after
 * each loop start also calls loadBalance(). The chosen coin and tab are kept in pendingCoinIndex
 * and pendingTabIndex, saved with the instance state and re-applied in onVisible().
 */
package com.obtanix.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.obtanix.trade.R;
import com.obtanix.trade.activity.KLineActivity;
import com.obtanix.trade.activity.MarketActivity;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.BuySellBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.TabSelector;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.MyFragmentPageAdapter;
import com.obtanix.trade.wiget.NoScrollViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 交易页面
 */
public class TradeFragment extends BaseFragment {
    /**
     * Indexes in pager order; the comparisons below depend on this order, e.g. index < TAB_REVOKE
     * means buy or sell, the tabs that poll the order book.
     */
    public static final int TAB_BUY = 0, TAB_SELL = 1, TAB_REVOKE = 2, TAB_RECORD = 3;
    private final static int STATE_REFRESH = 1, STATE_LOAD_MORE = 2;
    private DropdownMenu coinPicker;
    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    public TabSelector tabIndicator;
    private View rootView;
    private Fragment[] pages;
    private LinearLayout tabContainer;
    private String[] tabTitles;
    private BuyFragment buyPage;
    private SellFragment sellPage;
    private RevokeFragment revokePage;
    private TransactionRecordFragment recordPage;
    /**
     * coinIndex is the coin in use and is read by the child pages for their URLs; pendingCoinIndex
     * is the value saved and restored, handed to the picker in onVisible when the two differ.
     */
    public int coinIndex = 0;
    public int pendingCoinIndex = 0;

    /**
     * Passed by RevokeFragment and TransactionRecordFragment to HttpUtils.get, which then set it
     * back to true; nothing in this class sets it to false.
     */
    private boolean autoRefresh = true;//是否自动刷新

    /**
     * -1 matches no tab, so the first switchTab passes the change check for any index, including
     * TAB_BUY, and onVisible sees it differ from pendingTabIndex 0.
     */
    public int currentTab = -1;
    public int pendingTabIndex = 0;

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }


    @Override
    public View createView() {
        rootView = View.inflate(activity, R.layout.fragment_trade, null);
        return rootView;
    }

    @Override
    protected void initView() {
        // Each time the view is built the coin goes back to the first entry and "比特币" is stored as
        // its name; saved state sets only the pending index, applied later in onVisible.
        coinIndex = 0;
        UserPrefs.getInstance().setCoinName(activity, "比特币");
        tabTitles = new String[]{"买入", "卖出", "撤单", "成交记录"};
        tabContainer = (LinearLayout) rootView.findViewById(R.id.item_tab_container);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.fragment_trade_vp);

        fragmentManager = getChildFragmentManager();
        List<String> tagNames = new ArrayList<String>();//fragment的tag的集合
        tagNames.add("BuyFragment");
        tagNames.add("SellFragment");
        tagNames.add("RevokeFragment");
        tagNames.add("TransactionRecordFragment");


        // After recreation the child manager already holds pages under these tags; reusing them
        // keeps the references below pointing at the attached fragments instead of new, unattached
        // ones.
        Fragment fragment0 = fragmentManager.findFragmentByTag(tagNames.get(0));
        if (fragment0 == null) {
            buyPage = new BuyFragment();
        } else {
            buyPage = (BuyFragment) fragment0;
        }
        Fragment fragment1 = fragmentManager.findFragmentByTag(tagNames.get(1));
        if (fragment1 == null) {
            sellPage = new SellFragment();
        } else {
            sellPage = (SellFragment) fragment1;
        }
        Fragment fragment2 = fragmentManager.findFragmentByTag(tagNames.get(2));
        if (fragment2 == null) {
            revokePage = new RevokeFragment();
        } else {
            revokePage = (RevokeFragment) fragment2;
        }
        Fragment fragment3 = fragmentManager.findFragmentByTag(tagNames.get(3));
        if (fragment3 == null) {
            recordPage = new TransactionRecordFragment();
        } else {
            recordPage = (TransactionRecordFragment) fragment3;
        }

        // The order must match tagNames and the TAB_ constants, since the adapter serves pages by
        // position.
        pages = new Fragment[]{buyPage, sellPage, revokePage, recordPage};
        pagerAdapter = new TabPagerAdapter(fragmentManager);
        pagerAdapter.setTagName(tagNames);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with four pages keeps every page created while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        tabIndicator = new TabSelector();
        // Selecting a tab runs switchTab, which may refuse and select the previous tab again.
        tabIndicator.setup(activity, tabContainer, Arrays.asList(tabTitles), new TabSelector.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                switchTab(index);
                AppUiUtils.adjustTabStrip(tabContainer, activity);//调整tab滚动条的位置
            }
        });

        coinPicker = new DropdownMenu(activity, AllCoinConfig.getCoinNames(), activity.centerIv, new DropdownMenu.OnDropdownSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Choosing the coin already in use does nothing. For a new coin each child gets
                // the name before updateCoin runs, the old poll is cancelled, and a new loop
                // starts only for buy or sell, including while currentTab is still -1.
                if (coinIndex != position) {//切换不同的币种
                    coinIndex = position;
                    pendingCoinIndex = coinIndex;
                    buyPage.setCoinType(AllCoinConfig.getCoinNames().get(position));//设置买入页面币种的文字
                    sellPage.setCoinName(AllCoinConfig.getCoinNames().get(position));//设置卖出页面币种的文字
                    revokePage.setCoinName(AllCoinConfig.getCoinNames().get(position));
                    recordPage.setCoinName(AllCoinConfig.getCoinNames().get(position));
                    updateCoin(position);//更换币种更新界面
                    handler.removeCallbacks(refreshTask);
                    if (currentTab <= TAB_SELL) {
                        //只有买入、卖出页面进行刷新，切换币种后重新刷新
                        startRefreshLoop();
                    }
                }

            }
        });

        // savedState comes from BaseFragment; its values go only to the pending fields.
        if (savedState != null) {
            pendingCoinIndex = savedState.getInt("mTargetCoinPosition");
            pendingTabIndex = savedState.getInt("mTargetTabPosition");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read back in initView.
        outState.putInt("mTargetCoinPosition", pendingCoinIndex);
        outState.putInt("mTargetTabPosition", pendingTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    public void switchTab(int index) {
        // Example: on TAB_BUY while logged out, choosing TAB_REVOKE shows the login dialog,
        // selects TAB_BUY again and returns before the poll is cancelled, so buy keeps polling and
        // currentTab stays 0.
        if (currentTab != index) {
            if (index == TAB_BUY) {
                buyPage.resetPriceEdited();
            } else if (index == TAB_SELL) {
                // sellButton is null until the sell page has built its views, and then the loan
                // controls are left untouched.
                if (sellPage.sellButton != null) {
                    // The loan controls show only when loans are enabled and the current coin's
                    // name is in the loan coin list; updateCoin repeats this check when the coin
                    // changes on this tab.
                    if (AllCoinConfig.isLoanEnabled() && AllCoinConfig.getLoanCoinNames().contains(AllCoinConfig.getCoinNames().get(coinIndex))) {
                        //只针对币种在“可借币种”信息中的币种且loanEnabled返回为true
                        sellPage.loanButton.setVisibility(View.VISIBLE);
                        sellPage.loanItem.setVisibility(View.VISIBLE);
                        sellPage.dashLine.setVisibility(View.VISIBLE);
                    } else {
                        sellPage.loanButton.setVisibility(View.GONE);
                        sellPage.loanItem.setVisibility(View.GONE);
                        sellPage.dashLine.setVisibility(View.GONE);
                    }
                }

                sellPage.resetPriceChanged();
            } else if (index == TAB_REVOKE) {
                if (!UserPrefs.getInstance().isLoggedIn(activity)) {
                    AppUiUtils.showLoginRequiredDialog(activity);
                    tabIndicator.selectTab(currentTab);
                    return;
                }
                // This only resets the page counters; nothing is requested here for either order
                // tab.
                revokePage.resetPaging();
            } else {
                if (!UserPrefs.getInstance().isLoggedIn(activity)) {
                    AppUiUtils.showLoginRequiredDialog(activity);
                    tabIndicator.selectTab(currentTab);
                    return;
                }
                recordPage.resetPaging();
            }
            // Any running poll is cancelled before moving; buy and sell start it again, while the
            // order tabs leave it stopped.
            handler.removeCallbacks(refreshTask);
            viewPager.setCurrentItem(index);
            if (index < TAB_REVOKE)
                startRefreshLoop();
            currentTab = index;
            // pendingTabIndex follows currentTab, so the tab actually shown is what gets saved.
            pendingTabIndex = currentTab;
        }
    }


    @Override
    public void onClick(View view) {
        // The center title opens the coin picker; this listener is set in onVisible and cleared in
        // onInvisible.
        switch (view.getId()) {
            case R.id.baseactivity_center:
                coinPicker.show();
                break;
        }
    }

    /**
     * Called from the picker listener after coinIndex is already set to position, so the loan
     * check reads the new coin.
     */
    private void updateCoin(int position) {
        if (currentTab == TAB_SELL) {
            if (AllCoinConfig.isLoanEnabled() && AllCoinConfig.getLoanCoinNames().contains(AllCoinConfig.getCoinNames().get(coinIndex))) {
                sellPage.loanButton.setVisibility(View.VISIBLE);
                sellPage.loanItem.setVisibility(View.VISIBLE);
                sellPage.dashLine.setVisibility(View.VISIBLE);
            } else {
                sellPage.loanButton.setVisibility(View.GONE);
                sellPage.loanItem.setVisibility(View.GONE);
                sellPage.dashLine.setVisibility(View.GONE);
            }
        }
        LogUtil.e("position=" + position);
        coinIndex = position;
        buyPage.setCoinType(AllCoinConfig.getCoinNames().get(position));
        sellPage.setCoinName(AllCoinConfig.getCoinNames().get(position));
        activity.setCenterText(AllCoinConfig.getCoinNames().get(position) + "交易");
        // The new name is also stored in UserPrefs, as initView does for the first coin.
        UserPrefs.getInstance().setCoinName(activity, AllCoinConfig.getCoinNames().get(position));
    }


    @Override
    protected void onVisible() {
        super.onVisible();
        // The toolbar belongs to the activity, so its actions are bound again each time this page
        // becomes visible.
        activity.center.setOnClickListener(this);
        activity.setRightImage(R.drawable.icon_kline, new BaseActivity.ActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(activity, KLineActivity.class);
                intent.putExtra("title", AllCoinConfig.getCoinNames().get(coinIndex) + "K线");
                intent.putExtra("showheadermenu", true);
                // The code of the coin at coinIndex fills the %s of the K-line URL.
                intent.putExtra("url", String.format("https://appapi.exchange.example/kline/app/coin/%s/", AllCoinConfig.getCoinCodes().get(coinIndex)));
                startActivity(intent);
            }
        });
        activity.setLeftClickListener(new BaseActivity.ActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(activity, MarketActivity.class);
                intent.putExtra("coinName", AllCoinConfig.getCoinNames().get(coinIndex));
                startActivity(intent);
            }
        });
        activity.centerIv.setVisibility(View.VISIBLE);
        activity.setCenterText(AllCoinConfig.getCoinNames().get(coinIndex) + "交易");

        LogUtil.e("trade=" + AllCoinConfig.getCoinNames().get(coinIndex));
        // A saved tab that differs from the current one is handed to the selector; otherwise an
        // order tab seen while logged out shows the login dialog again.
        if (currentTab != pendingTabIndex) {
            tabIndicator.selectTab(pendingTabIndex);
        } else {
            if (currentTab >= TAB_REVOKE)
                if (!UserPrefs.getInstance().isLoggedIn(activity)) {
                    AppUiUtils.showLoginRequiredDialog(activity);
                }
        }

        // A saved coin that differs from the one in use is handed to the picker.
        if (coinIndex != pendingCoinIndex) {
            coinPicker.selectItem(pendingCoinIndex);
        }


        // currentTab -1 also passes this check, so the loop starts before any tab has been chosen.
        if (currentTab < TAB_REVOKE) {
            startRefreshLoop();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        activity.center.setOnClickListener(null);
        // The poll stops and buy and sell are told they are hidden; the two order pages are not
        // called.
        handler.removeCallbacks(refreshTask);
        buyPage.onInvisible();
        sellPage.onInvisible();

    }

    /**
     * Used only to schedule refreshTask; handleMessage adds nothing to the default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Serves the pages array by position, four pages in all.
     */
    class TabPagerAdapter extends MyFragmentPageAdapter {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }


        @Override
        public int getCount() {
            return pages.length;
        }
    }

    /**
     * On success the user is marked logged in and the reply, parsed into an untyped Map, goes to
     * both buy and sell; the failure callback clears both only when the reply text is "LOUT".
     */
    public void loadBalance() {
        String loan_url = "https://appapi.exchange.example/user_index/balance_v2/loan/1/ajax/1";
        HttpUtils.get(activity, loan_url, false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("用户资产=" + result);
                UserPrefs.getInstance().setLoggedIn(activity);//登录请求成功表示用户已登录
                Map balance = (Map) new Gson().fromJson(result, new TypeToken<Map>() {
                }.getType());
                TradeFragment.this.buyPage.updateAccount(balance);
                TradeFragment.this.sellPage.updateAssets(balance);
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                if ("LOUT".equals(result)) {//用户已退出
                    UserPrefs.getInstance().setLoggedOut(activity);
                    TradeFragment.this.buyPage.updateAccount(null);
                    TradeFragment.this.sellPage.updateAssets(null);
                }

            }
        });
    }

    /**
     * Set to true by startRefreshLoop; the first order-book reply passes true to the pages, then
     * clears it and loads balances, once per loop start.
     */
    public boolean firstLoad = true;
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // The first run happens on the thread started by startRefreshLoop, so the request is
            // posted to the UI thread; later runs come through the handler.
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // coinIndex is copied so the reply is parsed and labelled with the coin it
                        // was requested for, even if another coin is picked before it arrives.
                        final int currentCoinIndex = coinIndex;
                        String url = String.format("https://appapi.exchange.example/coin/rmb/%s/app.trusts.js", AllCoinConfig.getCoinCodes().get(currentCoinIndex));
                        HttpUtils.get(activity, url, false, false, new HttpUtils.SimpleCallback() {
                            @Override
                            public void onSuccess(String result) {
                                //买卖盘数量
                                LogUtil.e(AllCoinConfig.getCoinNames().get(currentCoinIndex) + "=" + result);
                                // The reply is an object keyed by coin code whose value is the
                                // order book; if parsing fails, result stays the whole reply text
                                // and Gson reads that instead.
                                try {
                                    JSONObject object = new JSONObject(result);
                                    result = object.getString(AllCoinConfig.getCoinCodes().get(currentCoinIndex));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                BuySellBean buySellBean = new Gson().fromJson(result, BuySellBean.class);
                                // The checks read pages while the calls go to buyPage and
                                // pages[1]; both refer to the same fragments set in initView.
                                if (pages[0] != null) {
                                    buyPage.updateOrderBook(buySellBean, AllCoinConfig.getCoinNames().get(currentCoinIndex), firstLoad);
                                }
                                if (pages[1] != null) {
                                    ((SellFragment) pages[1]).updateOrderBook(buySellBean, AllCoinConfig.getCoinNames().get(currentCoinIndex), firstLoad);
                                }
                                if (firstLoad) {
                                    firstLoad = false;
                                    loadBalance();
                                }


                            }
                        });
                    }
                });
            // It reschedules only while visible. The delay is refreshInterval seconds, so refreshInterval 5
            // gives 5000 ms.
            if (visible) {
                handler.postDelayed(this, AllCoinConfig.refreshInterval * 1000);
            }
        }
    };

    public void startRefreshLoop() {
        //防止重复刷新
        handler.removeCallbacks(refreshTask);
        // The first tick runs at once on a new thread and later ticks through the handler; a
        // request already in flight is not cancelled.
        firstLoad = true;
        new Thread(refreshTask).start();
    }

    /**
     * Returns BaseFragment's visible flag; both order pages check it in onVisible before
     * refreshing.
     */
    public boolean isVisibleToUser() {
        return visible;
    }


}
