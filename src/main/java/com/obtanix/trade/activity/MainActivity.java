/*
 * Hosts the app's four-tab main screen (home, trade, loan, me) on a NoScrollViewPager whose pages
 * come from the fragments array. Tab taps, broadcasts and launch intents all go through selectTab,
 * which only moves the pager. The pager's page-change callback then runs onTabSelected, which
 * updates the shared header, the checked radio button and the red dot, and sends logged-out users
 * away from the loan and me tabs. On startup it also fetches a remote version file to offer an app
 * update, and a remote patch descriptor whose patch file is handed to Tinker. Two broadcast
 * receivers are registered in initView and unregistered in onDestroy.
 */
package com.obtanix.trade.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.PatchBean;
import com.obtanix.trade.fragment.HomeFragment;
import com.obtanix.trade.fragment.LoanFragment;
import com.obtanix.trade.fragment.MeFragment;
import com.obtanix.trade.fragment.TradeFragment;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppInfoUtil;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.utils.tinker.util.PatchSwitch;
import com.obtanix.trade.wiget.MyFragmentPageAdapter;
import com.obtanix.trade.wiget.NoScrollViewPager;
import com.obtanix.trade.wiget.appwidget.MyAppWidgitProvider;
import com.google.gson.Gson;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;

public class MainActivity extends BaseActivity {

    /**
     * Tab indices 0..3. The fragments, redDots and tabButtons arrays and the fragment tag list are
     * all indexed by these, so their orders must match.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_TRADE = TAB_HOME + 1;
    public static final int TAB_LOAN = TAB_TRADE + 1;
    public static final int TAB_ME = TAB_LOAN + 1;

    /**
     * Last index passed to selectTab. It is static, so it outlives this instance and can be read
     * without a MainActivity reference.
     */
    public static int currentTab = TAB_HOME;
    /**
     * True for two seconds after the first confirmExit call; a second call inside that window
     * kills the process.
     */
    boolean exitPending = false;

    /**
     * Tab whose UI onTabSelected last applied. It is the fallback target when a login-gated tab is
     * refused.
     */
    public int currentIndex = 0;

    /**
     * TabViews
     */
    private RadioButton[] tabButtons;
    private RadioGroup tabGroup;
    private RadioButton homeTab, tradeTab, loanTab, meTab;

    /**
     * TabRed Dots
     */
    private TextView homeRedDot, tradeRedDot, loanRedDot, meRedDot;
    /**
     * Indexed by tab constant; showRedDot and hideRedDot throw ArrayIndexOutOfBoundsException for
     * indexes outside 0..3.
     */
    private TextView[] redDots;

    /**
     * TabFragment
     */
    private Fragment[] fragments;
    /**
     * Each fragment is either recovered by tag from the FragmentManager or newly created in
     * initView.
     */
    private HomeFragment homeFragment;
    private TradeFragment tradeFragment;
    private LoanFragment loanFragment;
    private MeFragment meFragment;
    private FragmentManager fragmentManager;

    /**
     * Tab View Contents
     */
    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Tab Titles
     */
    private String[] tabTitles;

    /**
     * Both receivers are registered in initView and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    private ConnectionChangeReceiver connectionReceiver;
    private NavigationReceiver navigationReceiver;

    /**
     * Launch intent kept from readBundle until onResume handles it once and clears it.
     */
    private Intent pendingIntent;

    @Override
    protected void readBundle(Bundle bundle) {
        pendingIntent = getIntent();
        checkForPatch();
    }

    /**
     * Compares the version of the currently loaded Tinker patch with the remote descriptor. It
     * downloads only when the patch URL is non-empty, the remote versionCode equals the installed
     * version code, and the patch versions differ. Example: installed code 42, remote "42", loaded
     * patch "3", remote "4" gives a download; remote "43" or patch "3" gives none.
     */
    private void checkForPatch() {
        final Tinker tinker = Tinker.with(getApplicationContext());
        // With no patch loaded the local version is empty, so any non-empty remote patchVersion
        // counts as different.
        final String currentPatchVersion = tinker.isTinkerLoaded() ?
                tinker.getTinkerLoadResultIfPresent()
                        .getPackageConfigByName("patchVersion") : "";
        HttpUtils.get(activity, "https://appapi.exchange.example/upload/app/androidpath.json", false, false,
                new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String result) {
                        PatchBean bean = new Gson().fromJson(result, PatchBean.class);
                        String versionCode = bean.getData().getVersionCode();
                        String patchVersion = bean.getData().getPatchVersion();
                        String patchUrl = bean.getData().getPatchUrl();
                        String effectNow = bean.getData().getEffectNow();
                        int localVersionCode = AppInfoUtil.getVersionCode(activity);

                        // Integer.parseInt requires versionCode to be a decimal integer string and
                        // throws NumberFormatException otherwise.
                        if (!TextUtils.isEmpty(patchUrl) && (Integer.parseInt(versionCode) == localVersionCode) && !currentPatchVersion.equals(patchVersion)) {
                            //立即生效
                            if ("true".equals(effectNow)) {
                                // Only the exact string "true" sets the flag; any other value
                                // leaves PatchSwitch as it was.
                                PatchSwitch.setEffectNow(true);
                            }
                            //下载补丁
                            HttpUtils.download(patchUrl, new File(getApplicationContext().getFilesDir(), "trade.apatch").getAbsolutePath(), new CommonCallback<File>() {
                                @Override
                                public void onSuccess(File result) {
                                    // Hands the downloaded file's path to Tinker for installation.
                                    TinkerInstaller.onReceiveUpgradePatch(getApplicationContext(), result.getAbsolutePath());
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        }
                    }
                });
    }


    @Override
    protected void initView() {
        swipeBackHelper.lock();
        setBottomLineVisible(false);

        // Connectivity changes are forwarded to AppUiUtils for as long as this activity lives.
        connectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        navigationReceiver = new NavigationReceiver();
        registerReceiver(navigationReceiver, new IntentFilter("https://appapi.exchange.examplecom.obtanix.trade.MainActivity"));

        View contentView = inflateView(R.layout.activity_main);
        addViewInNoScroll(contentView);
        left.setVisibility(View.GONE);
        setEnabledFlag(false);

        // Indexed by tab constant. The trade tab's header ignores its entry and shows the selected
        // coin name instead.
        tabTitles = new String[]{"首页", "交易", "借贷", "我的"};
        setCenterText(tabTitles[TAB_HOME]);
        viewPager = (NoScrollViewPager) contentView.findViewById(R.id.main_vp);
        // Current page plus three offscreen pages covers all four, so no tab fragment's view is
        // torn down when switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setNoScroll(false);
        tabGroup = (RadioGroup) contentView.findViewById(R.id.main_rg);
        homeRedDot = (TextView) contentView.findViewById(R.id.main_tab_home_reddot);
        tradeRedDot = (TextView) contentView.findViewById(R.id.main_tab_trade_reddot);
        loanRedDot = (TextView) contentView.findViewById(R.id.main_tab_loan_reddot);
        meRedDot = (TextView) contentView.findViewById(R.id.main_tab_me_reddot);
        redDots = new TextView[]{homeRedDot, tradeRedDot, loanRedDot, meRedDot};

        homeTab = (RadioButton) contentView.findViewById(R.id.main_tab_home);
        tradeTab = (RadioButton) contentView.findViewById(R.id.main_tab_trade);
        loanTab = (RadioButton) contentView.findViewById(R.id.main_tab_loan);
        // The loan page still sits at pager index 2 when the loan tab is disabled. Its button is
        // hidden and the pager is put into no-scroll mode.
        if (!AllCoinConfig.isLoanEnabled()) {
            loanTab.setVisibility(View.GONE);
            viewPager.setNoScroll(true);
        }
        meTab = (RadioButton) contentView.findViewById(R.id.main_tab_me);
        tabButtons = new RadioButton[]{homeTab, tradeTab, loanTab, meTab};

        fragmentManager = getSupportFragmentManager();
        // Tag order must match the tab constants; the same list is given to the adapter through
        // setTagName.
        List<String> tags = new ArrayList<>();
        tags.add("HomeFragment");
        tags.add("TradeFragment");
        tags.add("LoanFragment");
        tags.add("MeFragment");
        // Reusing a fragment the FragmentManager already holds under this tag avoids adding a
        // duplicate instance after the activity is recreated.
        Fragment f = fragmentManager.findFragmentByTag(tags.get(TAB_HOME));
        if (null == f) {
            homeFragment = new HomeFragment();
        } else {
            homeFragment = (HomeFragment) f;
        }

        f = fragmentManager.findFragmentByTag(tags.get(TAB_TRADE));
        if (null == f) {
            tradeFragment = new TradeFragment();
        } else {
            tradeFragment = (TradeFragment) f;
        }

        f = fragmentManager.findFragmentByTag(tags.get(TAB_LOAN));
        if (null == f) {
            loanFragment = new LoanFragment();
        } else {
            loanFragment = (LoanFragment) f;
        }

        f = fragmentManager.findFragmentByTag(tags.get(TAB_ME));
        if (null == f) {
            meFragment = new MeFragment();
        } else {
            meFragment = (MeFragment) f;
        }

        fragments = new Fragment[]{homeFragment, tradeFragment, loanFragment, meFragment};
        pagerAdapter = new TabPagerAdapter(fragmentManager);
        pagerAdapter.setTagName(tags);

        left.setVisibility(View.GONE);
        MyAppWidgitProvider.doService(activity, null, true);
    }

    private void setupPatchButton() {
        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TinkerInstaller.onReceiveUpgradePatch(getApplicationContext(), "/sdcard/patch_signed_7zip.apk");
            }
        });
    }

    private void autoLogin() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", "user@mail.example");
        params.put("pwd", "PASSWORD_PLACEHOLDER");
        HttpUtils.post(activity, "https://appapi.exchange.example/user/ajaxlogin", params, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                UserPrefs.getInstance().setNumber(activity, "user@mail.example");
            }
        });
    }

    /**
     * Shows a count badge on a tab, e.g. showRedDot(TAB_TRADE, 3) shows "3" on the trade tab.
     * onTabSelected hides it again when that tab is opened.
     */
    public void showRedDot(int index, int number) {
        redDots[index].setVisibility(View.VISIBLE);
        redDots[index].setText(number + "");
    }

    public void hideRedDot(int index) {
        redDots[index].setVisibility(View.GONE);
    }


    @Override
    protected void initListener() {
        // The page-change listener is added after the adapter, so the initial page 0 does not go
        // through onTabSelected. The home title is set in initView instead.
        viewPager.setAdapter(pagerAdapter);

        homeTab.setOnClickListener(this);
        tradeTab.setOnClickListener(this);
        loanTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        right.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {

        // The timestamp query parameter makes every request URL different, which keeps cached
        // copies of the version file from being reused.
        HttpUtils.get(activity, "https://appapi.exchange.example/upload/app/android.json?t=" + new Date().getTime(), false, false,
                new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e("updata=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String version = jsonObject.getString("version");
                            String isUpdate = jsonObject.getString("update");
                            // notice and appUrl are stored in fields as well as passed to the
                            // update dialog.
                            notice = jsonObject.getString("notice");
                            int versionCode = AppInfoUtil.getVersionCode(activity);
                            appUrl = jsonObject.getString("appurl");
                            // The integer version code is compared with "version" parsed as a
                            // double. Example: local 41 with remote "42" shows the dialog; remote
                            // "41" does not.
                            if (versionCode < Double.parseDouble(version)) {
                                AppUiUtils.showUpdateDialog(notice, appUrl, activity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private String notice;
    private String appUrl;


    @Override
    protected void onResume() {
        super.onResume();
        // pendingIntent is cleared after the first resume, so later resumes pass null and
        // handleIntent does nothing.
        handleIntent(pendingIntent);
        pendingIntent = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks only request a page change; the checked state and header are set by onTabSelected
        // once the pager reports the page.
        switch (v.getId()) {
            case R.id.main_tab_home:
                selectTab(TAB_HOME);
                break;

            case R.id.main_tab_trade:
                selectTab(TAB_TRADE);
                break;

            case R.id.main_tab_loan:
                selectTab(TAB_LOAN);
                break;

            case R.id.main_tab_me:
                selectTab(TAB_ME);
                break;

            default:
                break;
        }
    }

    public Fragment getFragment(int index) {
        return fragments[index];
    }


    /**
     * ViewPager clamps the item to the adapter's range, but currentTab keeps the unclamped value.
     */
    public void selectTab(int tabIndex) {
        currentTab = tabIndex;
        viewPager.setCurrentItem(tabIndex);
    }

    /**
     * Serves the same fragment instances from the activity's array, so the page count is always
     * four.
     */
    class TabPagerAdapter extends MyFragmentPageAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    /**
     * Reads the "go" extra and an optional "coinName". Values that match no case are ignored.
     */
    class NavigationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String go = intent.getStringExtra("go");
            String coinName = intent.getStringExtra("coinName");
            // A switch on a null String would throw NullPointerException, so intents without "go"
            // return here.
            if (go == null) {
                return;
            }
            switch (go) {
                /**@formatter:off*/
                case "HOME": selectTab(TAB_HOME); break;
                case "me": selectTab(TAB_ME); break;
                // The pending fields are set before the tab switch so the trade fragment can pick
                // them up when shown. Index 0 is the buy side, 1 the sell side.
                case "buy":
                    if (!TextUtils.isEmpty(coinName)){
                        // The coin name is turned into a code and then into an index in the coin
                        // list.
                        int index = TradeUtils.getCoinIndex(TradeUtils.getCoinCodeByName(coinName));
                        tradeFragment.pendingCoinIndex = index;
                    }
                    tradeFragment.pendingTabIndex = 0;
                    selectTab(TAB_TRADE);
                    break;
                case "sell":
                    if (!TextUtils.isEmpty(coinName)){
                        int index = TradeUtils.getCoinIndex(TradeUtils.getCoinCodeByName(coinName));
                        tradeFragment.pendingCoinIndex = index;
                    }
                    tradeFragment.pendingTabIndex = 1;
                    selectTab(TAB_TRADE);
                    break;
                case "logout"://退出登录
                    selectTab(TAB_HOME);
                    // The fragment's own tab is reset only when it is above 1, i.e. not the buy
                    // (0) or sell (1) index used above; auto refresh is also turned off.
                    if (tradeFragment.currentTab > 1) {
                        tradeFragment.pendingTabIndex = 0;
                        tradeFragment.setAutoRefresh(false);
                    }
                    break;
                /**@formatter:on*/
            }
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every CONNECTIVITY_ACTION broadcast while registered.
            AppUiUtils.updateNetworkState(context);
        }
    }


    /**
     * The header widgets are shared by all tabs, so each branch sets the widgets it needs.
     * Anything a branch leaves untouched keeps the state the previous tab gave it.
     */
    private void onTabSelected(int position) {
        switch (position) {
            case TAB_HOME:
                header.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                setCenterText(tabTitles[TAB_HOME]);

                homeTab.setChecked(true);
                currentIndex = TAB_HOME;
                hideRedDot(TAB_HOME);
                rightIv.setImageResource(R.drawable.clock_icon);
                centerIv.setVisibility(View.GONE);
                left.setVisibility(View.GONE);

                break;
            case TAB_TRADE:
                header.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                // Title is the name at tradeFragment.coinIndex plus "交易"; that index must be
                // within AllCoinConfig.getCoinNames().
                setCenterText(AllCoinConfig.getCoinNames().get(tradeFragment.coinIndex) + "交易");

                tradeTab.setChecked(true);
                currentIndex = TAB_TRADE;
                hideRedDot(TAB_TRADE);
                rightIv.setImageResource(R.drawable.icon_kline);
                centerIv.setVisibility(View.VISIBLE);
                left.setVisibility(View.VISIBLE);
                leftIv.setVisibility(View.GONE);
                leftTv.setVisibility(View.GONE);
                leftSiv.setVisibility(View.VISIBLE);
                leftSiv.setImageResource(R.drawable.market_icon);

                break;
            case TAB_LOAN:
                header.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                // When logged out, the tab is unchecked and the login dialog shown. The pager is
                // then sent back to the previous tab, or to home if that was a gated tab. Example:
                // from trade (1), a loan tap moves the pager to 2, then selectTab(1) returns it
                // and onTabSelected runs again for page 1.
                if (!UserPrefs.getInstance().isLoggedIn(activity)) {

                    loanTab.setChecked(false);
                    AppUiUtils.showLoginRequiredDialog(activity);
                    if (currentIndex == TAB_ME || currentIndex == TAB_LOAN) {
                        currentIndex = TAB_HOME;
                    }
                    selectTab(currentIndex);

                } else {
                    setCenterText(tabTitles[TAB_LOAN]);
                    loanTab.setChecked(true);
                    currentIndex = TAB_LOAN;
                    hideRedDot(TAB_LOAN);
                    rightIv.setImageResource(R.mipmap.record);
                    centerIv.setVisibility(View.GONE);
                    left.setVisibility(View.GONE);

                }
                break;

            case TAB_ME:
                // Same logged-out fallback as the loan branch.
                if (!UserPrefs.getInstance().isLoggedIn(activity)) {

                    meTab.setChecked(false);
                    AppUiUtils.showLoginRequiredDialog(activity);
                    if (currentIndex == TAB_ME || currentIndex == TAB_LOAN) {
                        currentIndex = TAB_HOME;
                    }
                    selectTab(currentIndex);

                } else {
                    // The me tab hides the whole header, unlike the other three tabs.
                    left.setVisibility(View.GONE);
                    header.setVisibility(View.GONE);
                    setCenterText(tabTitles[TAB_ME]);
                    meTab.setChecked(true);
                    currentIndex = TAB_ME;
                    hideRedDot(TAB_ME);
                    left.setVisibility(View.GONE);
                }
                break;

            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers registered in initView.
        unregisterReceiver(navigationReceiver);
        unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance are handled at once, not stored like the
        // launch intent.
        handleIntent(intent);
    }

    /**
     * Handles two independent extras, so one intent can do both. "coinName" opens the trade tab on
     * the buy side for that coin. "url" opens WebViewActivity, with "示例平台" as the title when
     * "title" is empty.
     */
    private void handleIntent(Intent intent) {
        if (null != intent) {
            //选择交易币种，直接跳转到交易界面
            String coinName = intent.getStringExtra("coinName");
            if (!TextUtils.isEmpty(coinName)) {
                //定位到指定币种
                if (!TextUtils.isEmpty(coinName)) {
                    int index = TradeUtils.getCoinIndex(TradeUtils.getCoinCodeByName(coinName));
                    tradeFragment.pendingCoinIndex = index;
                }
                tradeFragment.pendingTabIndex = 0;//默认交易，跳转到买区
                selectTab(TAB_TRADE);
            }

            //跳转到指定页面
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                Intent actIntent = new Intent(activity, WebViewActivity.class);
                actIntent.putExtra("url", url);
                String title = !TextUtils.isEmpty(intent.getStringExtra("title")) ? intent.getStringExtra("title") : "示例平台";
                actIntent.putExtra("title", title);
                startActivity(actIntent);
            }
        }

    }

    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * Touches are passed to the listener only while the me tab is checked. Every event is still
     * dispatched normally, so the listener only observes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            if (meTab.isChecked()) {
                touchListener.onTouch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private TouchListener touchListener;


    /**
     * Holds a single listener; a new call replaces the previous one and null stops forwarding.
     */
    public void setTouchListener(TouchListener l) {
        this.touchListener = l;
    }

    @Override
    public void back() {
        finish();

    }

    /**
     * The first call shows a toast and starts a two-second timer that clears the flag on the
     * Timer's thread. Example: calls at 0 s and 1.5 s kill the process; calls at 0 s and 2.5 s
     * each just show the toast.
     */
    public void confirmExit(Activity activity) {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

}
